// Internal to the stand-in for Google Play services' Drive API. The Drive is kept in the folder
// <context.getFilesDir()>/drive of the app's own storage (/data/data/<package>/files/drive):
// folders are directories and files are files, named by their titles; a DriveId is the path
// relative to that folder.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DriveStore {
    static final String ROOT_FOLDER = "drive";

    private DriveStore() {
    }

    /** The file or directory an id stands for; null while the client is not connected or for an id outside the Drive. */
    static File locate(GoogleApiClient client, DriveId id) {
        if (!client.isConnected()) {
            return null;
        }
        File file = new File(client.getContext().getFilesDir(), ROOT_FOLDER);
        if (!file.isDirectory() && !file.mkdirs()) {
            return null;
        }
        if (id.path.isEmpty()) {
            return file;
        }
        for (String title : id.path.split("/", -1)) {
            if (!isTitle(title)) {
                return null;
            }
            file = new File(file, title);
        }
        return file;
    }

    /** Whether a title can name an item: one path segment. */
    static boolean isTitle(String title) {
        return title != null && !title.isEmpty() && !title.equals(".") && !title.equals("..")
                && title.indexOf('/') < 0;
    }

    static DriveId child(DriveId folder, String title) {
        return new DriveId(folder.path.isEmpty() ? title : folder.path + "/" + title);
    }

    static Status status(boolean success) {
        return new Status(success ? Status.SUCCESS : Status.INTERNAL_ERROR);
    }

    /** Runs a query over the items in a folder, or over all below it when deep. */
    static PendingResult<DriveApi.MetadataBufferResult> query(GoogleApiClient client, DriveId folder,
                                                              Query query, boolean deep) {
        File dir = locate(client, folder);
        MetadataBuffer buffer = null;
        if (dir != null && dir.isDirectory()) {
            List<Metadata> items = new ArrayList<Metadata>();
            collect(dir, folder, deep, items);
            buffer = new MetadataBuffer(query.select(items));
        }
        return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(buffer), null);
    }

    private static void collect(File dir, DriveId dirId, boolean deep, List<Metadata> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            DriveId id = child(dirId, child.getName());
            out.add(new Metadata(id, child.getName(), child.lastModified()));
            if (deep && child.isDirectory()) {
                collect(child, id, true, out);
            }
        }
    }

    /** Hands a completion event to the app's service that handles Drive events. */
    static void notifyCompletion(Context context, DriveId id, boolean success) {
        Intent intent = new Intent(DriveEventService.ACTION_HANDLE_EVENT)
                .setPackage(context.getPackageName())
                .putExtra(DriveEventService.EXTRA_DRIVE_ID, id.encodeToString())
                .putExtra(DriveEventService.EXTRA_STATUS,
                        success ? CompletionEvent.STATUS_SUCCESS : CompletionEvent.STATUS_FAILURE);
        context.startService(intent);
    }
}
