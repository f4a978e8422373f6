package com.video.player.vclplayer.gui.audio.photo;

import java.util.ArrayList;

/**
 * A batch of photos handed to the upload service at one time.
 */
public class PhotoUpImageBucket {
    private long date;
    private ArrayList<PhotoUpImageItem> imageList;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public ArrayList<PhotoUpImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<PhotoUpImageItem> imageList) {
        this.imageList = imageList;
    }
}
