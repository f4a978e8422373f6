/*
 * A video from a YouTube result, passed between screens as a Serializable extra. Its videoId is
 * used as it stands, so there is no link to parse.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos2;

import java.io.Serializable;

/**
 * A video known by its YouTube id.
 */
public class YouTubeAPIResultItem implements Serializable {
    public String videoId;
    public String title;
    public String thumbnailUrl;
    public String description;

    public YouTubeAPIResultItem(String videoId, String title, String thumbnailUrl, String description) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
    }
}
