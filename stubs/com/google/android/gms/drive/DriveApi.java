// Stand-in for Google Play services' DriveApi: new contents, queries over the whole Drive and its
// root folder, for the Drive kept in <context.getFilesDir()>/drive (see DriveStore).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

public final class DriveApi {
    static final DriveId ROOT = new DriveId("");

    public static final class DriveContentsResult {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    public static final class MetadataBufferResult {
        private final MetadataBuffer buffer;

        MetadataBufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        /** The items found, null when the query failed. */
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    DriveApi() {
    }

    /** New, empty contents for a file to be created. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        boolean connected = client.isConnected();
        return new PendingResult<DriveContentsResult>(new DriveContentsResult(DriveStore.status(connected),
                connected ? new DriveContents() : null), null);
    }

    /** Items anywhere in the Drive that match the query. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        return DriveStore.query(client, ROOT, query, true);
    }

    /** The root folder. */
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(ROOT);
    }
}
