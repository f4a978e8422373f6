/*
 * Carries one feed video between screens as a Parcelable. The five strings are set at
 * construction. View type and category are set afterwards through setViewType and setFeedType, and
 * both travel in the parcel after the strings. The parcel constructor must therefore read fields
 * in exactly the order writeToParcel writes them.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of an RSS feed. The view type tells the feed lists which row an entry is
 * (0 video, 1 title, 2 ad); the category tells where it came from (4 funny, 5 news).
 */
public class VideoRssFeedEntity implements Parcelable {
    public String title;
    public String contentUrl;
    public String thumbnailUrl;
    public String description;
    public String link;
    /**
     * This is the row kind for the feed lists. It is 0 until set, so a fresh entry counts as a
     * video row.
     */
    private int viewType;
    /**
     * Set only through setFeedType, and 0 until then.
     */
    private int category;

    public VideoRssFeedEntity(String title, String contentUrl, String thumbnailUrl, String description, String link) {
        this.title = title;
        this.contentUrl = contentUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.description = description;
        this.link = link;
    }

    /**
     * A factory that does no more than call the public constructor.
     */
    public static VideoRssFeedEntity create(String title, String contentUrl, String thumbnailUrl, String description, String link) {
        return new VideoRssFeedEntity(title, contentUrl, thumbnailUrl, description, link);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getCategory() {
        return category;
    }

    public void setFeedType(int category) {
        this.category = category;
    }

    /**
     * Passes the five strings to the main constructor in write order, then reads the two ints. A
     * change to this constructor or to writeToParcel must be mirrored in the other, or later
     * fields are read shifted.
     */
    protected VideoRssFeedEntity(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        viewType = in.readInt();
        category = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(contentUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(description);
        dest.writeString(link);
        dest.writeInt(viewType);
        dest.writeInt(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Intent.getParcelableExtra uses CREATOR to rebuild the entity in FunnyVideoActivity and
     * RelatedVideoActivity.
     */
    public static final Creator<VideoRssFeedEntity> CREATOR = new Creator<VideoRssFeedEntity>() {
        @Override
        public VideoRssFeedEntity createFromParcel(Parcel in) {
            return new VideoRssFeedEntity(in);
        }

        @Override
        public VideoRssFeedEntity[] newArray(int size) {
            return new VideoRssFeedEntity[size];
        }
    };
}
