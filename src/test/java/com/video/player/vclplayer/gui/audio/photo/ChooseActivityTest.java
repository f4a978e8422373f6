/*
 * Tests the backup-destination chooser: Google Drive moves on to UploadActivity and finishes,
 * while Facebook only shows a toast and starts nothing.
 */
package com.video.player.vclplayer.gui.audio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.video.player.vclplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {
    @Test
    public void googleDriveConnectsAndOpensUpload() {
        ChooseActivity activity = Robolectric.setupActivity(ChooseActivity.class);
        activity.findViewById(R.id.go_google).performClick();
        // The Drive choice finishes its work through posted tasks, so the looper runs before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookShowsToast() {
        ChooseActivity activity = Robolectric.setupActivity(ChooseActivity.class);
        activity.findViewById(R.id.go_facebook).performClick();
        // Lets ButterKnife's click debouncer, shared by every view, take clicks again.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text must match exactly, including the space before the period.
        assertEquals("facebook is being developed .", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
