package com.video.player.vclplayer.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos table: which local path went to which Drive file, and in what state. A row is
 * known by its id (the time it was recorded) and its path.
 */
public class PhotoDao extends SQLiteOpenHelper {
    private static final String TABLE = "photos";

    public PhotoDao(Context context) {
        super(context, "photo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE
                + " (id INTEGER, url TEXT, is_uploaded TEXT, drive_id TEXT, PRIMARY KEY (id, url))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insert(PhotoTableItem item) {
        getWritableDatabase().insert(TABLE, null, toValues(item));
    }

    /**
     * Updates the row of the item's id and path: callers take ids from the clock, so two photos
     * handled in the same millisecond share one.
     */
    public synchronized void update(PhotoTableItem item) {
        getWritableDatabase().update(TABLE, toValues(item), "id = ? AND url = ?",
                new String[]{String.valueOf(item.id), item.URL});
    }

    public synchronized List<PhotoTableItem> findByUrl(String url) {
        return query("url = ?", url);
    }

    public synchronized List<PhotoTableItem> getItemsByUploadState(String state) {
        return query("is_uploaded = ?", state);
    }

    private List<PhotoTableItem> query(String selection, String arg) {
        List<PhotoTableItem> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, new String[]{arg},
                null, null, "id");
        try {
            while (cursor.moveToNext()) {
                PhotoTableItem item = new PhotoTableItem();
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                item.URL = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                item.isUploaded = cursor.getString(cursor.getColumnIndexOrThrow("is_uploaded"));
                item.driveId = cursor.getString(cursor.getColumnIndexOrThrow("drive_id"));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ContentValues toValues(PhotoTableItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("url", item.URL);
        values.put("is_uploaded", item.isUploaded);
        values.put("drive_id", item.driveId);
        return values;
    }
}
