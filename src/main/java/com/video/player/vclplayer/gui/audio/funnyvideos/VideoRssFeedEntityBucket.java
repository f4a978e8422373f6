package com.video.player.vclplayer.gui.audio.funnyvideos;

import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.util.ArrayList;

/**
 * The videos of one playlist, with the kind of list they form.
 */
public class VideoRssFeedEntityBucket {
    private int type;
    private ArrayList<VideoRssFeedEntity> mList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<VideoRssFeedEntity> getmList() {
        return mList;
    }

    public void setmList(ArrayList<VideoRssFeedEntity> mList) {
        this.mList = mList;
    }
}
