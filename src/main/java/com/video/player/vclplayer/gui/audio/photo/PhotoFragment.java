/*
 * Lists the device's photos for upload. onCreateView binds the views, sets up a three-column grid,
 * and loads photos once read-storage permission is held or granted. loadPhotos queries MediaStore,
 * sorts newest first, and mixes day headers into the list it shares with PhotoAdapter. The adapter
 * drives setSelectMode and setSelectedSize. The upload button copies the selected photos into
 * PhotoUploadList and opens the progress screen.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.video.player.vclplayer.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The device's photos grouped by day under type-5 headers, newest first, three to a row.
 * PhotoAdapter drives the selection; the upload bar shows while a group is open.
 */
public class PhotoFragment extends Fragment {
    /**
     * The request code is matched in onRequestPermissionsResult, so only this request triggers a
     * load.
     */
    private static final int REQUEST_READ_STORAGE = 1;

    @BindView(R.id.photo_recycler)
    RecyclerView recyclerView;
    @BindView(R.id.select_bar)
    View selectBar;
    @BindView(R.id.selected_size)
    TextView sizeText;
    /**
     * This list is shared with the adapter by reference. loadPhotos therefore refills it in place
     * and only notifies the adapter, rather than handing it a new list.
     */
    private final ArrayList<PhotoUpImageItem> items = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        ButterKnife.bind(this, view);
        adapter = new PhotoAdapter(this, items);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        // Headers (type 5) take all three spans, so each day starts on its own full-width row.
        // Photos take one span each.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 5 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult. Until permission is granted, the grid stays empty.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result such as a cancelled dialog, leaves the list empty, and
        // nothing asks again.
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        }
    }

    private void loadPhotos() {
        ArrayList<PhotoUpImageItem> photos = new ArrayList<>();
        // Columns are read by index, so this order fixes index 0 as path, 1 as title, 2 as date
        // taken and 3 as date added.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // The resolver can return null. In that case the grid stays as it was.
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a file path are skipped, since the path is what the grid and the
                // upload use.
                if (path == null)
                    continue;
                // Date taken is in milliseconds; date added (the fallback) in seconds.
                long date = cursor.getLong(2);
                // A photo with no date taken falls back to date added, scaled to milliseconds. For
                // example, 1000 seconds becomes 1000000 ms, so both sources compare on one scale.
                if (date <= 0)
                    date = cursor.getLong(3) * 1000;
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setImagePath(path);
                item.setTitle(cursor.getString(1));
                item.setDate(date);
                photos.add(item);
            }
        } finally {
            cursor.close();
        }
        // Sorting must come before grouping, because a header is added only when the day differs
        // from the previous photo's day.
        Collections.sort(photos, new PhotoCompare());

        // A header goes before the first photo of each day, as PhotoAdapter groups them.
        items.clear();
        String lastDay = null;
        for (PhotoUpImageItem photo : photos) {
            // Days are compared as locale-formatted date strings. Two photos share one header when
            // they print as the same calendar day in the default time zone.
            String day = DateFormat.getDateInstance().format(new Date(photo.getDate()));
            if (!day.equals(lastDay)) {
                PhotoUpImageItem header = new PhotoUpImageItem();
                header.setType(5);
                header.setDate(photo.getDate());
                // Only the header at the top of the list is flagged as first.
                header.setFirst(lastDay == null);
                items.add(header);
                lastDay = day;
            }
            items.add(photo);
        }
        // A full refresh is used because the whole list was rebuilt.
        adapter.notifyDataSetChanged();
    }

    public void setSelectedSize(String size) {
        sizeText.setText(getString(R.string.photo_selected_size, size));
    }

    public void setSelectMode(boolean selectMode) {
        selectBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.upload_button)
    void upload() {
        // The shared selection is rebuilt from scratch on each press, so photos from an earlier
        // press are dropped.
        PhotoUploadList.getInstance().clearSelectedItems();
        ArrayList<PhotoUpImageItem> selected = PhotoUploadList.getInstance().getSelectedItems();
        for (PhotoUpImageItem item : items) {
            // Headers are skipped even when marked selected, so only photo rows are sent.
            if (item.isSelected() && item.getType() != 5)
                selected.add(item);
        }
        // With nothing selected, the press does nothing and the progress screen is not opened.
        if (selected.isEmpty())
            return;
        startActivity(new Intent(getActivity(), UploadProgressActivity1.class));
    }
}
