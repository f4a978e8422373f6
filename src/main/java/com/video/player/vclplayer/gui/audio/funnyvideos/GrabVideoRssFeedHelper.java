/*
 * Fetches a video feed in two network steps on one background thread and hands the parsed entities
 * to a callback on the handler's thread. fetchFeed queues a FetchRssFeed task on a single-thread
 * executor and wraps the callback, so the results are posted through the handler. The task scans a
 * fixed channel page for a playlist id, requests that playlist's RSS feed, parses it with
 * FeedParser, stores the list and reports success. A missing id, a non-200 status or an exception
 * reports failure instead. loading and feedEntities are written by the task and read by callers
 * under the helper's monitor.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;

import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrabVideoRssFeedHelper {
    /**
     * volatile makes the double-checked locking in getInstance see a fully built helper.
     */
    private static volatile GrabVideoRssFeedHelper instance;
    private ExecutorService executor;
    /**
     * null while a fetch runs and after a failed one; it holds a list only after a successful
     * parse.
     */
    private volatile ArrayList<VideoRssFeedEntity> feedEntities;
    private volatile boolean loading;
    /**
     * With no arguments, new Handler() uses the Looper of the thread that first calls getInstance.
     * That thread must have a Looper, and every wrapped callback is posted to it.
     */
    private volatile Handler handler;

    private GrabVideoRssFeedHelper() {
        // One worker thread runs the fetches one at a time, in the order fetchFeed queued them.
        this.executor = Executors.newSingleThreadExecutor();
        this.handler = new Handler();
    }

    public void fetchFeed(GrabVideoRssFeedResultCallback callback) {
        GrabVideoRssFeedResultCallbackThreadWrapper wrapper = null;
        // A null callback queues a fetch that only updates feedEntities and loading.
        if (callback != null) {
            wrapper = new GrabVideoRssFeedResultCallbackThreadWrapper(handler, callback);
        }

        executor.execute(new FetchRssFeed(this, "https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?ajax=1&layout=mobile&tsp=1&utcoffset=480", wrapper));
    }

    public static final GrabVideoRssFeedHelper getInstance() {
        // The lock is taken only while no instance exists, and the second check stops two racing
        // callers from each creating a helper and its executor.
        if (instance == null) {
            synchronized (GrabVideoRssFeedResultCallback.class) {
                if (instance == null) {
                    instance = new GrabVideoRssFeedHelper();
                }
            }
        }
        return instance;
    }

    public ArrayList<VideoRssFeedEntity> getFeedEntities() {
        synchronized (this) {
            return feedEntities;
        }
    }

    public boolean isLoading() {
        synchronized (this) {
            return loading;
        }
    }

    private static class FetchRssFeed implements Runnable {
        private GrabVideoRssFeedResultCallback callback;
        private String url;
        private GrabVideoRssFeedHelper helper;

        FetchRssFeed(GrabVideoRssFeedHelper helper, String url,
                     GrabVideoRssFeedResultCallback callback) {
            this.url = url;
            this.callback = callback;
            this.helper = helper;
        }

        // Finds the playlist id on the channel page, then loads that playlist's RSS feed
        @Override
        public void run() {
            // Each run starts by marking the helper busy and clearing any earlier result, so
            // readers never see stale entities while a fetch is underway.
            synchronized (helper) {
                helper.loading = true;
                helper.feedEntities = null;
            }
            String playlistId = null;
            try {
                String playlisturl;
                // Captures everything after "list=" up to the next double quote, and the first
                // line that matches supplies the playlist id.
                Pattern pattern = Pattern.compile("list=([^\"]+)");
                HttpURLConnection conn = openConnection(url);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    try {
                        String line = bufferedReader.readLine();
                        while (line != null) {
                            Log.e("AAA", "Result :" + line);
                            Matcher m = pattern.matcher(line);
                            if (m.find())
                            {
                                playlistId = m.group(1);
                                Log.e("AAA，", "RssFeed ：" + playlistId);
                                break;
                            }
                            line = bufferedReader.readLine();
                        }
                    } finally {
                        // Closes the reader and drops the first connection whether or not an id
                        // was found or reading failed.
                        bufferedReader.close();
                        conn.disconnect();
                    }

                    if (playlistId != null) {
                        playlisturl = "https://www.youtube.com/feeds/videos.xml?playlist_id=" + playlistId;
                        Log.e("AAA",   "playlisturl: " +playlisturl);
                        conn = openConnection(playlisturl);
                        // getResponseCode sends the request on the new connection; only a 200
                        // status goes on to parsing.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = conn.getInputStream();
                            FeedParser parser = new FeedParser();
                            ArrayList<VideoRssFeedEntity> entities = parser.parseFeed(is);
                            conn.disconnect();
                            // The result is stored before the callback runs, so getFeedEntities
                            // already returns it when the caller is notified.
                            synchronized (helper) {
                                helper.feedEntities = entities;
                            }
                            if (callback != null) {
                                callback.onRssFeedSuccess(entities);
                            }
                        } else {
                            if (callback != null) {
                                callback.onRssFeedFailed();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onRssFeedFailed();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onRssFeedFailed();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onRssFeedFailed();
                }
            }

            // Reached after success, failure and caught exceptions alike, so loading is cleared
            // once each run finishes.
            synchronized (helper) {
                helper.loading = false;
            }
        }

        @NonNull
        private HttpURLConnection openConnection(String url) throws IOException {
            URL feedUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) feedUrl.openConnection();
            // Connect waits up to 5 seconds and each read up to 10 seconds; a timeout throws
            // IOException, which run reports as a failure.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            return conn;
        }
    }

    /**
     * Called on the worker thread, it stores the outcome and posts itself to the handler, so the
     * real callback runs on the handler's thread. fetchFeed creates one wrapper per call, so the
     * stored fields belong to a single request.
     */
    private static class GrabVideoRssFeedResultCallbackThreadWrapper
            implements GrabVideoRssFeedResultCallback, Runnable {

        private volatile ArrayList<VideoRssFeedEntity> pendingEntities;
        private volatile boolean success;
        private volatile GrabVideoRssFeedResultCallback callback;
        private volatile Handler handler;

        GrabVideoRssFeedResultCallbackThreadWrapper(Handler handler,
                                                    GrabVideoRssFeedResultCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void onRssFeedSuccess(ArrayList<VideoRssFeedEntity> feedEntities) {
            // Keeps the list for run to pass on after the post.
            pendingEntities = feedEntities;
            success = true;
            handler.post(this);
        }

        @Override
        public void onRssFeedFailed() {
            success = false;
            handler.post(this);
        }

        @Override
        public void run() {
            // Picks the real callback method from the outcome stored by the most recent
            // notification.
            if (success) {
                callback.onRssFeedSuccess(pendingEntities);
            } else {
                callback.onRssFeedFailed();
            }
        }
    }

    public interface GrabVideoRssFeedResultCallback {
        void onRssFeedSuccess(ArrayList<VideoRssFeedEntity> feedEntities);

        void onRssFeedFailed();
    }
}
