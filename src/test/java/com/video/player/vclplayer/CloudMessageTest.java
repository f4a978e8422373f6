package com.video.player.vclplayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.video.player.vclplayer.gui.MainActivity;
import com.video.player.vclplayer.gui.RemindActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.YouTubeAPIResultItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {
    private Application app;
    private String image;
    private ServiceController<MyFirebaseMessagingService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LocalWeb.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        image = LocalWeb.serve("/img.png", png.toByteArray());
    }

    private void send(String from, String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        if (from != null) {
            intent.putExtra("from", from);
        }
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        if (service == null) {
            service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** Runs the main looper until the condition holds, failing after 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Notification notification787() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(787);
    }

    private View content(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static int iconWidth(View content) {
        return ((BitmapDrawable) ((ImageView) content.findViewById(R.id.iv_icon_cloud)).getDrawable()).getBitmap().getWidth();
    }

    /** Whether the analytics stand-in logged this event or property. */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Firebase")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void plainMessagePostsNotificationWithImageOpeningHot() throws Exception {
        send(null, "notificationTitle", "Big news", "notificationMessage", "Read it", "notificationUrl", image);
        waitFor(() -> notification787() != null && logged("property|user_id|" + FirebaseInstanceId.getInstance().getToken()));
        View content = content(notification787());
        assertEquals("Big news", ((TextView) content.findViewById(R.id.tv_name_cloud)).getText().toString());
        assertEquals("Read it", ((TextView) content.findViewById(R.id.tv_message_cloud)).getText().toString());
        assertEquals(500, iconWidth(content));
        Intent open = shadowOf(notification787().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hot", open.getStringExtra("Which"));
    }

    @Test
    public void newsMessageNotificationOpensVideoScreenWithTime() throws Exception {
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(app.getPackageManager()).installPackage(youtube);
        send("/topics/news2", "notificationTitle", "Cats", "notificationMessage", "Funny cats", "notificationUrl", image,
                "notificationContent", "https://www.youtube.com/watch?v=cat1", "flag", "n");
        waitFor(() -> notification787() != null);
        Intent open = shadowOf(notification787().contentIntent).getSavedIntent();
        assertEquals(RelatedVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(22, open.getIntExtra("time", -1));
        YouTubeAPIResultItem item = (YouTubeAPIResultItem) open.getSerializableExtra("entity");
        assertEquals("cat1", item.videoId);
        assertEquals(image, item.thumbnailUrl);
        assertEquals("Funny cats", item.description);

        // A second news message while the first is shown: its notification opens its own video
        send("/topics/news2", "notificationTitle", "Skate", "notificationMessage", "Skate tricks", "notificationUrl", image,
                "notificationContent", "https://www.youtube.com/watch?v=skate77", "flag", "a");
        waitFor(() -> ((TextView) content(notification787()).findViewById(R.id.tv_name_cloud)).getText().toString().equals("Skate"));
        open = shadowOf(notification787().contentIntent).getSavedIntent();
        assertEquals(33, open.getIntExtra("time", -1));
        assertEquals("skate77", ((YouTubeAPIResultItem) open.getSerializableExtra("entity")).videoId);

        // YouTube app absent, no flag, an image that can't load: a placeholder, the web player, time 0
        shadowOf(app.getPackageManager()).removePackage("com.google.android.youtube");
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        send("/topics/news2", "notificationTitle", "Dogs", "notificationMessage", "Dogs too",
                "notificationUrl", LocalWeb.url("/missing.png"), "notificationContent", "dog1");
        waitFor(() -> notification787() != null);
        assertEquals(64, iconWidth(content(notification787())));
        open = shadowOf(notification787().contentIntent).getSavedIntent();
        assertEquals(FunnyVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("time", -1));
        assertEquals("notification", open.getStringExtra("where"));
        assertEquals("Dogs", ((VideoRssFeedEntity) open.getParcelableExtra("entity")).title);
        Robolectric.buildActivity(FunnyVideoActivity.class, open).setup();
        assertTrue(logged("FunnyVideoActivity|从云通知进入|0"));
    }

    @Test
    public void hotsMessageOpensReminderOnlyWithItsImage() throws Exception {
        send("/topics/hots2", "notificationTitle", "Nope", "notificationUrl", LocalWeb.url("/missing.png"),
                "notificationContent", "v0");
        // messages are handled one at a time in order: only the second one opens the reminder
        send("/topics/hots2", "notificationTitle", "Watch this", "notificationMessage", "Now",
                "notificationUrl", image, "notificationContent", "https://www.youtube.com/watch?v=hot1");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), remind.getComponent().getClassName());
        assertNotNull(remind.getParcelableExtra("image"));
        VideoRssFeedEntity entity = remind.getParcelableExtra("entity");
        assertEquals("Watch this", entity.title);
        assertEquals(5, entity.getCategory());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
