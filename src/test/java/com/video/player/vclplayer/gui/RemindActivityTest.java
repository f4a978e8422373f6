/*
 * Tests the reminder popup that opens from a notification with a feed entity and an image bitmap.
 * The "more" and "got it" buttons both open MainActivity on its Hot page, set the
 * opened_from_remind flag in the "remind" preferences, and log a line. The big image instead opens
 * FunnyVideoActivity with a YouTubeAPIResultItem built from the entity.
 */
package com.video.player.vclplayer.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.video.player.vclplayer.CloudMessageTest;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.YouTubeAPIResultItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {

    private ActivityController<RemindActivity> open() {
        // Title, thumbnail URL and description are later copied into the item sent to the video
        // screen. The watch link supplies the video id.
        VideoRssFeedEntity entity = new VideoRssFeedEntity("Cats", "", "http://127.0.0.1:1/c.jpg", "Funny cats",
                "https://www.youtube.com/watch?v=cat1");
        entity.setFeedType(5);
        // The activity reads these three extras: the serialized entity, where it was opened from,
        // and a Bitmap for the picture.
        Intent intent = new Intent().putExtra("entity", entity).putExtra("from", "notification")
                .putExtra("image", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        return Robolectric.buildActivity(RemindActivity.class, intent).setup();
    }

    /** ButterKnife ignores clicks until the main looper runs the one it posts after each click. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean openedFromRemind() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("remind", Context.MODE_PRIVATE)
                .getBoolean("opened_from_remind", false);
    }

    @Test
    public void moreAndGotItOpenHotAndRecordOpenedFromRemind() {
        // Runs the same checks for each button in turn.
        for (int button : new int[]{R.id.more_remind, R.id.got_it_remind}) {
            // Clears the flag first, so each pass shows that this button set it.
            RuntimeEnvironment.getApplication().getSharedPreferences("remind", Context.MODE_PRIVATE).edit().clear().commit();
            ActivityController<RemindActivity> controller = open();
            RemindActivity activity = controller.get();
            click(activity.findViewById(button));
            Intent hot = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), hot.getComponent().getClassName());
            assertEquals("Hot", hot.getStringExtra("Which"));
            assertTrue(openedFromRemind());
            assertTrue(activity.isFinishing());
            // Destroys this activity before the next pass opens a fresh one.
            controller.pause().stop().destroy();
        }
        // Each button leaves its own log line, so both lines must be present after the two passes.
        assertTrue(CloudMessageTest.logged("弹窗消失|点击more按钮"));
        assertTrue(CloudMessageTest.logged("弹窗消失|点击gotIt按钮"));
    }

    @Test
    public void imageOpensVideoScreenWithIdAfterLastEquals() {
        RemindActivity activity = open().get();
        click(activity.findViewById(R.id.iv_remind_big));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunnyVideoActivity.class.getName(), video.getComponent().getClassName());
        YouTubeAPIResultItem item = (YouTubeAPIResultItem) video.getSerializableExtra("entity");
        assertEquals("cat1", item.videoId);
        assertEquals("Cats", item.title);
        assertEquals("http://127.0.0.1:1/c.jpg", item.thumbnailUrl);
        assertTrue(activity.isFinishing());
    }
}
