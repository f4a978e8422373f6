/*
 * Checks that the compression-finished screen shows the saved-space text and count from its intent
 * extras, reveals its animation panel only after a delay of up to a second, and on Back opens
 * MainActivity and finishes.
 */
package com.video.player.vclplayer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.video.player.vclplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProgrssFinishActivityTest {

    @Test
    public void showsSavedSpaceAndCountThenBackOpensMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgrssFinishActivity.class)
                .putExtra("saveSpace", "12 MB").putExtra("num", 3);
        ProgrssFinishActivity activity = Robolectric.buildActivity(ProgrssFinishActivity.class, intent).setup().get();

        assertEquals("12 MB", ((TextView) activity.findViewById(R.id.tv_save_space)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_num)).getText().toString());
        View panel = activity.findViewById(R.id.anim_compression);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel starts hidden. Advancing the main looper clock by one second runs the delayed
        // task that shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());

        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
