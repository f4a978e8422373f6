package com.video.player.vclplayer.Dao;

/**
 * One stored photo: its path, upload state ("Y" sent, "S" confirmed by Drive, "N" failed) and the
 * encoded Drive id of the uploaded file.
 */
public class PhotoTableItem {
    public long id;
    public String URL;
    public String isUploaded;
    public String driveId;
}
