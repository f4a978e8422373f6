/*
 * Sorts photos by their Long date with the larger, newer value first, by comparing rhs against
 * lhs.
 */
package com.video.player.vclplayer.gui.audio.photo;

import java.util.Comparator;

/**
 * Orders photos by date, newest first.
 */
public class PhotoCompare implements Comparator<PhotoUpImageItem> {
    @Override
    public int compare(PhotoUpImageItem lhs, PhotoUpImageItem rhs) {
        return rhs.getDate().compareTo(lhs.getDate());
    }
}
