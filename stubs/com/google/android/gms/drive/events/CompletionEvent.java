// Stand-in for Google Play services' Drive CompletionEvent: tells whether a file created with
// notify-on-completion was written into the Drive kept in <context.getFilesDir()>/drive.
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

public final class CompletionEvent {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    private final DriveId driveId;
    private final int status;
    private Runnable onDismiss;

    CompletionEvent(DriveId driveId, int status, Runnable onDismiss) {
        this.driveId = driveId;
        this.status = status;
        this.onDismiss = onDismiss;
    }

    /** The id of the file. */
    public DriveId getDriveId() {
        return driveId;
    }

    /** STATUS_SUCCESS or STATUS_FAILURE. */
    public int getStatus() {
        return status;
    }

    /** Dismisses the event: the service may stop once all its events are dismissed. */
    public void dismiss() {
        Runnable dismiss;
        synchronized (this) {
            dismiss = onDismiss;
            onDismiss = null;
        }
        if (dismiss != null) {
            dismiss.run();
        }
    }

    @Override
    public String toString() {
        return "CompletionEvent{" + driveId + ", status=" + status + "}";
    }
}
