// Stand-in for Google Play services' DriveFolder: a directory of the Drive kept in
// <context.getFilesDir()>/drive (see DriveStore); creates folders and files in it and queries it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public final class DriveFolder {
    public static final class DriveFolderResult {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        /** The folder, null when it could not be created. */
        public DriveFolder getDriveFolder() {
            return folder;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static final class DriveFileResult {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        /** The file, null when it could not be created. */
        public DriveFile getDriveFile() {
            return file;
        }

        public Status getStatus() {
            return status;
        }
    }

    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    /** Creates a folder titled as the change set says; a folder of that title already here is the one. */
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changes) {
        File dir = DriveStore.locate(client, id);
        DriveFolder folder = null;
        if (dir != null && dir.isDirectory() && DriveStore.isTitle(changes.title)) {
            File child = new File(dir, changes.title);
            if (child.isDirectory() || child.mkdir()) {
                folder = new DriveFolder(DriveStore.child(id, changes.title));
            }
        }
        return new PendingResult<DriveFolderResult>(new DriveFolderResult(DriveStore.status(folder != null), folder), null);
    }

    /** The items in this folder that match the query. */
    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return DriveStore.query(client, id, query, false);
    }

    /**
     * Creates a file titled as the change set says (replacing one of that title) from the contents.
     * With notify-on-completion, a completion event follows the delivery of the result.
     */
    public PendingResult<DriveFileResult> createFile(final GoogleApiClient client, MetadataChangeSet changes,
                                                     final DriveContents contents, ExecutionOptions options) {
        File dir = DriveStore.locate(client, id);
        DriveFile file = null;
        if (dir != null && dir.isDirectory() && DriveStore.isTitle(changes.title)) {
            DriveId fileId = DriveStore.child(id, changes.title);
            if (contents.commit(new File(dir, changes.title), fileId)) {
                file = new DriveFile(fileId);
            }
        }
        final boolean written = file != null;
        Runnable notify = null;
        if (options.notifyOnCompletion) {
            notify = new Runnable() {
                @Override
                public void run() {
                    DriveStore.notifyCompletion(client.getContext(), contents.getDriveId(), written);
                }
            };
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(DriveStore.status(written), file), notify);
    }
}
