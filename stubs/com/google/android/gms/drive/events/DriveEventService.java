// Stand-in for Google Play services' DriveEventService: the Drive stand-in starts this service
// (declared with action HANDLE_EVENT) with a completion event as extras; onCompletion gets it.
package com.google.android.gms.drive.events;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.drive.DriveId;

public abstract class DriveEventService extends Service {
    public static final String ACTION_HANDLE_EVENT = "com.google.android.gms.drive.events.HANDLE_EVENT";
    /** Extra: the file's DriveId, encoded. */
    public static final String EXTRA_DRIVE_ID = "driveId";
    /** Extra: CompletionEvent.STATUS_SUCCESS or STATUS_FAILURE. */
    public static final String EXTRA_STATUS = "status";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_HANDLE_EVENT.equals(intent.getAction())
                && intent.getStringExtra(EXTRA_DRIVE_ID) != null) {
            DriveId id = DriveId.decodeFromString(intent.getStringExtra(EXTRA_DRIVE_ID));
            int status = intent.getIntExtra(EXTRA_STATUS, CompletionEvent.STATUS_FAILURE);
            onCompletion(new CompletionEvent(id, status, new Runnable() {
                @Override
                public void run() {
                    stopSelf(startId);
                }
            }));
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    public void onCompletion(CompletionEvent event) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
