/*
 * Checks UploadService's handling of a photo selection and ResultService's handling of Drive
 * completion events, both under Robolectric. The first test fills the shared PhotoUploadList,
 * starts the service and reads back the upload list it builds. The second test seeds PhotoDao
 * rows, feeds one success and one failure event through deliver, and checks both the rows and the
 * local broadcasts. Both tests go through shared singletons, so each test sets the state it needs
 * before starting a service.
 */
package com.video.player.vclplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;
import com.video.player.vclplayer.Dao.PhotoDao;
import com.video.player.vclplayer.Dao.PhotoTableItem;
import com.video.player.vclplayer.gui.audio.photo.PhotoUpImageItem;
import com.video.player.vclplayer.gui.audio.photo.PhotoUploadList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void startSortsTheSelectionNewestFirstUnderOneHeaderPerDay() {
        // Set before the service is created, since the service starts while the test runs.
        VLCApplication.uploadIdle = true;
        PhotoUploadList list = PhotoUploadList.getInstance();
        // PhotoUploadList is a process-wide instance, so leftovers from another test would change
        // the counts asserted below.
        list.clearBuckets();
        list.clearUploadItems();
        list.clearSelectedItems();
        long march10Morning = at(10, 9), march10Noon = at(10, 12), march11 = at(11, 23), march12 = at(12, 8);
        // The photos go in out of date order, so the asserted order can only come from the service
        // sorting them.
        for (long date : new long[]{march10Morning, march12, march10Noon, march11}) {
            PhotoUpImageItem item = new PhotoUpImageItem();
            item.setImagePath("/photos/" + date + ".jpg");
            item.setDate(date);
            list.getSelectedItems().add(item);
        }
        ServiceController<UploadService> service =
                Robolectric.buildService(UploadService.class).create().startCommand(0, 1);

        List<PhotoUpImageItem> items = list.getUploadItems();
        // Four photos over three days give seven entries: each day opens with a type 5 header
        // carrying the date of that day's newest photo, followed by its photos as type 0, newest
        // first.
        long[] dates = {march12, march12, march11, march11, march10Noon, march10Noon, march10Morning};
        int[] types = {5, 0, 5, 0, 5, 0, 0};
        assertEquals(dates.length, items.size());
        for (int i = 0; i < dates.length; i++) {
            assertEquals(dates[i], items.get(i).getDate().longValue());
            assertEquals(types[i], items.get(i).getType());
            // Only the first entry of the whole list is flagged first, not the first entry of each
            // day.
            assertEquals(i == 0, items.get(i).isFirst());
        }
        service.destroy();
    }

    @Test
    public void completionEventConfirmsTheMatchingSentPhotoOrMarksItFailed() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        PhotoDao dao = new PhotoDao(app);
        // Both rows start as "Y", so the "S" and "N" asserted later can only come from the events.
        dao.insert(row(1, "/photos/a.jpg", "DriveId:Video Player Backup/2024-03/a.jpg"));
        dao.insert(row(2, "/photos/b.jpg", "DriveId:Video Player Backup/2024-03/b.jpg"));
        final List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
                new IntentFilter("update.from.statue.google.drive"));

        // The expected counts are cumulative: the broadcast from the first event is already in the
        // list when the second arrives.
        deliver(app, "DriveId:Video Player Backup/2024-03/a.jpg", CompletionEvent.STATUS_SUCCESS, broadcasts, 1);
        deliver(app, "DriveId:Video Player Backup/2024-03/b.jpg", CompletionEvent.STATUS_FAILURE, broadcasts, 2);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);

        // The row is found by its local path, while the event named it by its Drive id.
        assertEquals("S", dao.findByUrl("/photos/a.jpg").get(0).isUploaded);
        assertEquals("N", dao.findByUrl("/photos/b.jpg").get(0).isUploaded);
        // Each broadcast carries a status code that depends on the event's outcome, along with the
        // photo's local path.
        assertEquals(66, broadcasts.get(0).getIntExtra("statusCode", 0));
        assertEquals("/photos/a.jpg", broadcasts.get(0).getStringExtra("imageurl"));
        assertEquals(77, broadcasts.get(1).getIntExtra("statusCode", 0));
        assertEquals("/photos/b.jpg", broadcasts.get(1).getStringExtra("imageurl"));
    }

    /** Starts ResultService with a completion event as the Drive stand-in does, and waits for its broadcast. */
    private static void deliver(Context app, String driveId, int status, List<Intent> broadcasts, int expected)
            throws InterruptedException {
        Intent event = new Intent(DriveEventService.ACTION_HANDLE_EVENT)
                .putExtra(DriveEventService.EXTRA_DRIVE_ID, driveId)
                .putExtra(DriveEventService.EXTRA_STATUS, status);
        Robolectric.buildService(ResultService.class, event).create().startCommand(0, 1);
        // The broadcast may come only after work off the main thread, so the main looper is
        // drained and polled for up to 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && broadcasts.size() < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, broadcasts.size());
    }

    private static PhotoTableItem row(long id, String url, String driveId) {
        PhotoTableItem item = new PhotoTableItem();
        item.id = id;
        item.URL = url;
        // "Y" is the state both rows hold before any event arrives.
        item.isUploaded = "Y";
        item.driveId = driveId;
        return item;
    }

    private static long at(int dayOfMarch, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the minutes, seconds and milliseconds, so equal arguments give equal
        // instants in the default time zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMarch, hour, 0);
        return calendar.getTimeInMillis();
    }
}
