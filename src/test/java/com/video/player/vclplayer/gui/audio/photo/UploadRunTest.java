/*
 * Runs whole backup flows: the selected PhotoUpImageItems go into PhotoUploadList, and
 * UploadProgressActivity1 asks for UploadService. runUntil drains each started-service intent. It
 * builds an UploadService for each UploadService intent and keeps DriveEventService handle-event
 * intents in driveEvents. A test can later deliver those to ResultService, which marks the uploads
 * confirmed. Uploaded copies appear under filesDir/drive/Video Player Backup/<year-month>, and
 * PhotoDao records each photo's upload state. The singleton lists and VLCApplication.uploadIdle
 * are reset before each test, and every service and screen made in a test is destroyed after it.
 */
package com.video.player.vclplayer.gui.audio.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.drive.events.DriveEventService;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.ResultService;
import com.video.player.vclplayer.UploadService;
import com.video.player.vclplayer.VLCApplication;
import com.video.player.vclplayer.Dao.PhotoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A backup run from the progress screen through UploadService, the Drive stand-in and ResultService. */
@RunWith(RobolectricTestRunner.class)
public class UploadRunTest {
    private Application app;
    private ActivityController<UploadProgressActivity1> screen;
    /**
     * Every service controller built in a test, kept so tearDown can destroy them.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * Drive event intents caught by runUntil, in the order they were started.
     */
    private final List<Intent> driveEvents = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As on a device, a file that is no image does not decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A static flag. It is reset so a run left unfinished by an earlier test does not carry
        // over. The toast test waits for it to be true again.
        VLCApplication.uploadIdle = true;
        // These lists live in a singleton and would otherwise keep items from earlier tests.
        PhotoUploadList.getInstance().clearSelectedItems();
        PhotoUploadList.getInstance().clearBuckets();
        PhotoUploadList.getInstance().clearUploadItems();
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: drop the receivers registered here.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        // Null when no screen was opened, or when a test has already destroyed it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void runBacksUpPhotosRecordsThemAndCountsTheFailure() throws Exception {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        long day = 24 * 3600 * 1000L;
        PhotoUpImageItem bad = photo("bad.jpg", 3 * day, false);
        PhotoUpImageItem a = photo("a.png", 2 * day, true);
        PhotoUpImageItem b = photo("b.png", day, true);
        // The run order is a, bad, b, so a failure in the middle must not stop b.
        final UploadProgressActivity1 activity = start(a, bad, b);

        File backup = new File(app.getFilesDir(), "drive/Video Player Backup");
        // Exactly one month folder is expected, named as four digits, a dash and two digits.
        String[] months = backup.list();
        assertEquals(1, months.length);
        assertTrue(months[0].matches("\\d{4}-\\d{2}"));
        String[] files = new File(backup, months[0]).list();
        Arrays.sort(files);
        // Only the two images are copied, because bad.jpg never decoded.
        assertEquals(Arrays.asList("a.png", "b.png"), Arrays.asList(files));
        final PhotoDao dao = new PhotoDao(app);
        assertEquals("Y", dao.findByUrl(a.getImagePath()).get(0).isUploaded);
        // The drive id joins "DriveId:", the backup folder, the month folder and the file name
        // with '/'.
        assertEquals("DriveId:Video Player Backup/" + months[0] + "/b.png",
                dao.findByUrl(b.getImagePath()).get(0).driveId);
        assertEquals("N", dao.findByUrl(bad.getImagePath()).get(0).isUploaded);
        assertEquals(R.drawable.upload_failed, markOf(activity, bad));
        assertEquals(R.drawable.upload_sent, markOf(activity, a));
        // The failure line must start with "1 ", since only one photo failed.
        assertFailureLine(activity, "1 ");

        // Drive confirms both files through ResultService.
        assertEquals(2, driveEvents.size());
        for (Intent event : driveEvents) {
            services.add(Robolectric.buildService(ResultService.class, event).create().startCommand(0, 1));
        }
        // Waits until the DAO lists both photos in state "S" and both items report status code 66.
        // Only then is b's mark checked.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dao.getItemsByUploadState("S").size() == 2 && a.getStatusCode() == 66
                        && b.getStatusCode() == 66;
            }
        });
        assertEquals(R.drawable.upload_confirmed, markOf(activity, b));

        // A tap on the failed photo uploads it again: it fails again, counted once.
        rowOf(activity, bad).performClick();
        // While the retry runs, the content area is hidden. It is shown again when the run ends.
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout_content).getVisibility());
        runUntil(contentShown(activity));
        // The count stays at 1, so the repeat failure is not added to the earlier one.
        assertFailureLine(activity, "1 ");
        assertEquals("N", dao.findByUrl(bad.getImagePath()).get(0).isUploaded);
    }

    @Test
    public void runWithoutFailuresHidesTheFailureLine() throws Exception {
        UploadProgressActivity1 activity = start(photo("a.png", 0, true));
        assertEquals(View.GONE, activity.findViewById(R.id.textview_failure).getVisibility());
    }

    @Test
    public void tapsAndNewPicksDuringARunJoinThatRun() throws Exception {
        PhotoUpImageItem a = photo("a.png", 2, true), b = photo("b.png", 1, true), c = photo("c.png", 0, true);
        PhotoUploadList.getInstance().getSelectedItems().addAll(Arrays.asList(a, b));
        // Opening the screen asks for UploadService. The test takes that intent and builds the
        // service with create() only, then calls onStartCommand itself, so it controls when the
        // looper runs.
        screen = Robolectric.buildActivity(UploadProgressActivity1.class).setup();
        // The service is called as Android calls it; its controller would run the looper.
        ServiceController<UploadService> service =
                Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create();
        services.add(service);
        // A click that names no photo changes nothing.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("photo.get.from.adapter.item.click"));
        shadowOf(Looper.getMainLooper()).idle();
        service.get().onStartCommand(null, 0, 1);
        // Runs exactly one queued task, which starts a's upload. The taps and picks that follow
        // arrive while the run is still going.
        shadowOf(Looper.getMainLooper()).runOneTask(); // connected: a is on its way
        // A tap on b while the run goes on queues b again in the same run.
        screen.get().onPhotoItemClick(b);
        // c is picked while the run goes on; its progress screen starts the service again.
        PhotoUploadList.getInstance().clearSelectedItems();
        PhotoUploadList.getInstance().getSelectedItems().add(c);
        // startId 2 stands for the second start from c's progress screen. c must join the run that
        // is already going, not start a new one.
        service.get().onStartCommand(null, 0, 2);
        runUntil(contentShown(screen.get()));
        List<String> sent = new ArrayList<>();
        for (Intent event : driveEvents) {
            String id = event.getStringExtra(DriveEventService.EXTRA_DRIVE_ID);
            // The file name is the text after the last '/'. For example, "DriveId:Video Player
            // Backup/m/b.png" gives "b.png".
            sent.add(id.substring(id.lastIndexOf('/') + 1));
        }
        // The run sends a and b, then c, which was picked during the run, and finally sends the
        // tapped b once more.
        assertEquals(Arrays.asList("a.png", "b.png", "c.png", "b.png"), sent);
    }

    @Test
    public void aBackupFolderThatTakesNoFolderEndsTheRunWithAToast() throws Exception {
        File drive = new File(app.getFilesDir(), "drive");
        assertTrue(drive.mkdirs());
        // A backup folder where no month folder can be made: a read-only one.
        Files.createSymbolicLink(new File(drive, "Video Player Backup").toPath(), Paths.get("/proc/self/fdinfo"));
        PhotoUploadList.getInstance().getSelectedItems().add(photo("a.png", 0, true));
        screen = Robolectric.buildActivity(UploadProgressActivity1.class).setup();
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the run has gone idle and a toast has been shown.
                return VLCApplication.uploadIdle && ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(" can not create DriveFolder !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenOpensWhenEveryPhotoIsAlreadyUploaded() throws Exception {
        PhotoUpImageItem a = photo("a.png", 0, true);
        // Marked as already done, so the screen opens with nothing left to send.
        a.setSuccess(true);
        PhotoUploadList.getInstance().getSelectedItems().add(a);
        screen = Robolectric.buildActivity(UploadProgressActivity1.class).setup();
        TextView remaining = (TextView) screen.get().findViewById(R.id.textView_progress_remaining);
        assertEquals("There are 0 photos left", remaining.getText().toString());
    }

    @Test
    public void leavingMidPhotoStopsTheProgressTicker() throws Exception {
        PhotoUpImageItem a = photo("a.png", 0, true);
        PhotoUploadList.getInstance().getSelectedItems().add(a);
        screen = Robolectric.buildActivity(UploadProgressActivity1.class).setup();
        // A progress update for a, as UploadService would broadcast it, which starts the screen's
        // progress ticker.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("update.from.upload.service")
                .putExtra("flag", 0).putExtra("sum", 1).putExtra("path", a.getImagePath()));
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        screen = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After destroy and two seconds of idling, getNextScheduledTaskTime is zero, meaning no
        // task is left queued on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Selects the items, opens the progress screen and runs until its content is shown, which
     * marks the end of the run.
     */
    private UploadProgressActivity1 start(PhotoUpImageItem... items) throws Exception {
        PhotoUploadList.getInstance().getSelectedItems().addAll(Arrays.asList(items));
        screen = Robolectric.buildActivity(UploadProgressActivity1.class).setup();
        runUntil(contentShown(screen.get()));
        return screen.get();
    }

    /**
     * Writes the file into filesDir as an 8 by 8 PNG, or as plain text when image is false. The
     * date is stored exactly as passed.
     */
    private PhotoUpImageItem photo(String name, long date, boolean image) throws Exception {
        File file = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        if (image) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            out.write("not an image".getBytes("UTF-8"));
        }
        out.close();
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setImagePath(file.getPath());
        item.setTitle(name);
        item.setDate(date);
        return item;
    }

    private static Callable<Boolean> contentShown(final UploadProgressActivity1 activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.linear_layout_content).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Runs the main looper, starting the services asked for, until done (20 s at most). */
    private void runUntil(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds, each advancing the looper clock 10 ms and sleeping 10 ms in real
        // time, about 20 s in all. Started services are drained before the check, so the intents
        // from the last step are handled first.
        for (int i = 0; i < 1000; i++) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Handle-event intents are not started as services here. They are kept for the
                // test to deliver to ResultService.
                if (DriveEventService.ACTION_HANDLE_EVENT.equals(intent.getAction())) {
                    driveEvents.add(intent);
                } else {
                    // Any other started service must be UploadService. Each one gets a new
                    // controller that runs create and startCommand.
                    assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
                    services.add(Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1));
                }
            }
            if (done.call()) {
                break;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static View rowOf(UploadProgressActivity1 activity, PhotoUpImageItem item) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // Finds the position in the upload list by the item itself. An item missing from that list
        // gives -1.
        int position = PhotoUploadList.getInstance().getUploadItems().indexOf(item);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the list lay out
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int markOf(UploadProgressActivity1 activity, PhotoUpImageItem item) {
        ImageView mark = (ImageView) rowOf(activity, item).findViewById(R.id.iv_upload_status);
        // The status mark must be visible before its drawable resource is compared.
        assertEquals(View.VISIBLE, mark.getVisibility());
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    private static void assertFailureLine(UploadProgressActivity1 activity, String count) {
        TextView failure = (TextView) activity.findViewById(R.id.textview_failure);
        assertEquals(View.VISIBLE, failure.getVisibility());
        // Uses the full text as the failure message, so a mismatch shows what the line said.
        assertTrue(failure.getText().toString(), failure.getText().toString().startsWith(count));
    }
}
