/*
 * Reads an XML feed from a stream with Android's pull parser and turns each entry element into a
 * VideoRssFeedEntity. Fields are gathered into local variables as their tags are met, cleared when
 * an entry opens, and handed to VideoRssFeedEntity.create when that entry closes. Any exception
 * ends parsing and is printed, and whatever was collected so far is returned.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.util.Xml;

import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parse Rss Feed
 */
public class FeedParser {

    /**
     * Parse Rss Feed
     *
     * @param is stream
     * @return Rss Feed List
     */
    public ArrayList<VideoRssFeedEntity> parseFeed(InputStream is) {
        // Stays null unless the parser reaches START_DOCUMENT, so a failure before that point
        // makes the method return null rather than an empty list.
        ArrayList<VideoRssFeedEntity> entities = null;
        try {
            String title = null;
            String contentUrl = null;
            String thumbnailUrl = null;
            String videoUrl = null;
            String description = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        entities = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names are lower-cased before matching, so Title and TITLE are
                        // handled like title. A title met outside any entry is also stored, but
                        // the next entry start clears it.
                        switch (parser.getName().toLowerCase()) {
                            case "entry":
                                title = null;
                                contentUrl = null;
                                thumbnailUrl = null;
                                description = null;
                                videoUrl = null;
                                break;
                            case "title":
                                // nextText reads the element's text and leaves the parser on its
                                // end tag. The parser.next() at the bottom then moves past that
                                // tag, so it never reaches the END_TAG branch.
                                title = parser.nextText();
                                break;
                            case "content":
                                contentUrl = parser.getAttributeValue(null, "url");
                                break;
                            case "thumbnail":
                                thumbnailUrl = parser.getAttributeValue(null, "url");
                                break;
                            case "description":
                                description = parser.nextText();
                                break;
                            case "link":
                                // The video link comes from the href attribute, while content and
                                // thumbnail take their value from url.
                                videoUrl = parser.getAttributeValue(null, "href");
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName().toLowerCase()) {
                            case "entry":
                                VideoRssFeedEntity entity =
                                        VideoRssFeedEntity.create(title
                                                , contentUrl
                                                , thumbnailUrl
                                                , description
                                                , videoUrl);
                                // One entity is added per closing entry tag, built from whatever
                                // fields were seen since that entry opened; fields that were not
                                // seen stay null.
                                entities.add(entity);
                                break;

                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entities;
    }

}
