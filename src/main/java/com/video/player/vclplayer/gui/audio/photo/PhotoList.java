/*
 * A process-wide holder of the photo list that PhotoItemActivity pages through. Callers fill and
 * clear the same ArrayList through getList and clearList.
 */
package com.video.player.vclplayer.gui.audio.photo;

import java.util.ArrayList;

/**
 * The photos the viewer pages through.
 */
public class PhotoList {
    private static final PhotoList instance = new PhotoList();
    private final ArrayList<PhotoUpImageItem> list = new ArrayList<>();

    public static PhotoList getInstance() {
        return instance;
    }

    public ArrayList<PhotoUpImageItem> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
    }
}
