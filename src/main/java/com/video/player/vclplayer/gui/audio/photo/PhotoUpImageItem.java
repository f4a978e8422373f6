/*
 * A Serializable row model shared by the picker grid, the viewer and the upload screens. Being
 * Serializable lets it travel in intent extras and be saved by PhotoUploadList.saveState. Headers
 * reuse the class with type 5, a date and the first flag. Photos carry a path, title and date, and
 * the screens set their selection and upload state.
 */
package com.video.player.vclplayer.gui.audio.photo;

import java.io.Serializable;

/**
 * One row of the photo lists: a photo, or a day header (type 5). Type 6 marks an item added by a
 * click on the progress screen.
 */
public class PhotoUpImageItem implements Serializable {
    public String imagePath;
    private String title;
    /**
     * This is a boxed Long, so it stays null until set. PhotoCompare and the header date
     * formatting both need it set.
     */
    private Long date;
    private int type;
    private boolean first;
    private boolean selected;
    private boolean show;
    private boolean isAD;
    /**
     * This is the upload state as the progress adapter reads it. The values 55, 66 and 77 pick a
     * mark; 0 or any other value shows none.
     */
    private int statusCode;
    private boolean success;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isAD() {
        return isAD;
    }

    public void setAD(boolean isAD) {
        this.isAD = isAD;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccessed() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
