/*
 * A process-wide store for the upload flow. PhotoFragment fills the selected list before opening
 * the progress screen, batches go into the bucket list, and the upload list feeds the progress
 * adapter. The getters return the live lists, so callers add and remove in place rather than
 * replacing them.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.content.Context;
import android.util.Base64;

import com.video.player.vclplayer.VLCApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The photos chosen to upload, the batches handed to UploadService and the sorted upload list
 * (with day headers) that the progress screen shows.
 */
public class PhotoUploadList {
    private static final PhotoUploadList instance = new PhotoUploadList();
    private final ArrayList<PhotoUpImageItem> selectedItems = new ArrayList<>();
    private final ArrayList<PhotoUpImageBucket> buckets = new ArrayList<>();
    private final ArrayList<PhotoUpImageItem> uploadItems = new ArrayList<>();

    public static PhotoUploadList getInstance() {
        return instance;
    }

    public ArrayList<PhotoUpImageItem> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelectedItems() {
        selectedItems.clear();
    }

    public ArrayList<PhotoUpImageBucket> getBuckets() {
        return buckets;
    }

    public void clearBuckets() {
        buckets.clear();
    }

    public ArrayList<PhotoUpImageItem> getUploadItems() {
        return uploadItems;
    }

    public void clearUploadItems() {
        uploadItems.clear();
    }

    /**
     * Keeps the upload list, serialized, in the app's preferences under "upload_items".
     */
    public void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The upload list is copied into a plain ArrayList before writing. Every item must be
            // Serializable, as PhotoUpImageItem is.
            out.writeObject(new ArrayList<>(uploadItems));
            out.close();
            // The bytes are Base64 encoded without line breaks because preferences store strings.
            // apply() writes them in the background.
            VLCApplication.getAppContext().getSharedPreferences("photo_upload", Context.MODE_PRIVATE)
                    .edit()
                    .putString("upload_items", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (IOException e) {
            // On failure, any list saved earlier stays in the preferences.
            e.printStackTrace();
        }
    }
}
