/*
 * Runs two separate kinds of video feed download on one background thread and caches each result
 * on a shared instance. fetchChannelFeed reads a channel page and takes the first playlist key it
 * finds. It parses that playlist's feed, tags each entry with feed type 5, and stores the list in
 * channelEntities while the loading flag is set. fetchRandomFeed picks one of several fixed
 * playlist feeds, tags its entries with type 4, and stores them in randomEntities while the
 * refreshing flag is set. Both tasks share one single-thread executor, so a queued task waits for
 * the one ahead of it. Results are posted to the main thread through a wrapper.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GrabVideoRssFeedHelper2 {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile GrabVideoRssFeedHelper2 instance;

    private GrabVideoRssFeedHelper2() {
    }

    /**
     * Both fetch kinds report through this interface. onSuccess receives the flat list of parsed
     * entries.
     */
    public interface GrabVideoRssFeedResultCallback {

        void onSuccess(ArrayList<VideoRssFeedEntity> entities);

        void onFailure();

    }

    /**
     * The worker thread calls onSuccess or onFailure on this wrapper. It stores the outcome in
     * volatile fields and posts itself, so that run forwards that outcome on the Handler's thread.
     * Each fetch call makes a new wrapper.
     */
    private static class GrabVideoRssFeedResultCallbackThreadWrapper implements GrabVideoRssFeedResultCallback, Runnable {

        private volatile Handler handler;
        private volatile GrabVideoRssFeedResultCallback callback;
        private volatile ArrayList<VideoRssFeedEntity> entities;
        private volatile boolean succeeded;

        GrabVideoRssFeedResultCallbackThreadWrapper(Handler handler, GrabVideoRssFeedResultCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ArrayList<VideoRssFeedEntity> entities) {
            this.entities = entities;
            succeeded = true;
            handler.post(this);
        }

        @Override
        public void onFailure() {
            succeeded = false;
            handler.post(this);
        }

        @Override
        public void run() {
            if (succeeded) {
                callback.onSuccess(entities);
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Shared by both fetch kinds, so a random fetch queued after a channel fetch does not start
     * until the channel fetch ends.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main Looper, so callbacks reach the main thread whichever thread called the
     * fetch method.
     */
    private volatile Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null before the first channel fetch, while one runs, and after one fails. Otherwise it holds
     * the last successful result.
     */
    private volatile ArrayList<VideoRssFeedEntity> channelEntities;
    /**
     * Null before the first random fetch, while one runs, and after one fails.
     */
    private volatile ArrayList<VideoRssFeedEntity> randomEntities;
    /**
     * loading tracks FetchRssFeed runs and refreshing tracks FetchRssFeed2 runs. Each is set at
     * the start of its task and cleared at the end.
     */
    private volatile boolean loading;
    private volatile boolean refreshing;


    /**
     * Returns at once. A null callback still runs the fetch and updates channelEntities.
     */
    public void fetchChannelFeed(GrabVideoRssFeedResultCallback callback) {

        GrabVideoRssFeedResultCallbackThreadWrapper wrapper = null;
        if (callback != null) {
            wrapper = new GrabVideoRssFeedResultCallbackThreadWrapper(handler, callback);
        }

        executor.execute(new FetchRssFeed(this,"https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?ajax=1&layout=mobile&tsp=1&utcoffset=480", wrapper));
    }

    /**
     * FetchRssFeed2.run never reads its url field. It chooses the feed from its own list.
     */
    public void fetchRandomFeed(GrabVideoRssFeedResultCallback callback) {

        GrabVideoRssFeedResultCallbackThreadWrapper wrapper = null;
        if (callback != null) {
            wrapper = new GrabVideoRssFeedResultCallbackThreadWrapper(handler, callback);
        }

        executor.execute(new FetchRssFeed2(this,"", wrapper));
    }


    /**
     * Performs the channel fetch on the executor thread and updates channelEntities and loading.
     */
    private static class FetchRssFeed implements Runnable {

        private String url;
        private GrabVideoRssFeedResultCallback callback;
        private GrabVideoRssFeedHelper2 helper;

        FetchRssFeed(GrabVideoRssFeedHelper2 helper,String url, GrabVideoRssFeedResultCallback callback) {
            this.url = url;
            this.callback = callback;
            this.helper = helper;
        }

        @Override
        public void run() {

            // Clearing the old result first makes getChannelEntities return null until this run
            // succeeds.
            synchronized (helper) {
                helper.loading = true;
                helper.channelEntities = null;
            }

            try {
                // Captures everything after "list=" up to the next double quote, so a line holding
                // list=ABC" gives ABC.
                Pattern pattern = Pattern.compile("list=([^\"]+)");
                HttpURLConnection httpURLConnection = openConnection(url);
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();

                    String playListKey = null;
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    String line;
                    try {
                        // Stops at the first matching line. If nothing matches, playListKey stays
                        // null and failure is reported.
                        while ((line = reader.readLine()) != null) {
                            Matcher matcher  = pattern.matcher(line);
                            if (matcher.find()){
                                playListKey = matcher.group(1);
                                break;
                            }
                        }
                    } finally {
                        reader.close();
                        httpURLConnection.disconnect();
                    }

                    if(playListKey!=null) {
                        String playlisturl = "https://www.youtube.com/feeds/videos.xml?playlist_id=" + playListKey;
                        httpURLConnection = openConnection(playlisturl);
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            inputStream = httpURLConnection.getInputStream();
                            FeedParser fp = new FeedParser();
                            ArrayList<VideoRssFeedEntity> entities = fp.parseFeed(inputStream);
                            httpURLConnection.disconnect();
                            // Entries from this path carry feed type 5, while FetchRssFeed2 marks
                            // its entries 4.
                            for (VideoRssFeedEntity entity : entities) {
                                entity.setFeedType(5);
                            }
                            synchronized (helper) {
                                helper.channelEntities = entities;
                            }
                            // The callback receives the same list that getChannelEntities now
                            // returns.
                            if (callback != null) {
                                callback.onSuccess(entities);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // The catch does not rethrow, so loading is cleared after every outcome.
            synchronized (helper) {
                helper.loading = false;
            }

        }

        @NonNull
        private HttpURLConnection openConnection(String url) throws IOException {
            URL fetchUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) fetchUrl.openConnection();

            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);

            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            return httpURLConnection;
        }

    }

    /**
     * Performs the random-playlist fetch on the executor thread and updates randomEntities and
     * refreshing.
     */
    private static class FetchRssFeed2 implements Runnable {

        private String url;
        private GrabVideoRssFeedResultCallback callback;
        private GrabVideoRssFeedHelper2 helper;

        FetchRssFeed2(GrabVideoRssFeedHelper2 helper,String url, GrabVideoRssFeedResultCallback callback) {
            this.url = url;
            this.callback = callback;
            this.helper = helper;
        }

        @Override
        public void run() {

            // Clearing the old result first makes getRandomEntities return null until this run
            // succeeds.
            synchronized (helper) {
                helper.refreshing = true;
                helper.randomEntities = null;
            }

            try {
                // one of these playlists is picked at random
                String[] paths = new String[]{
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PLnL3vh6Iyz_4-3sMOAb4VZEx9-1FZOShz",
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PL6Jgg90XH4UUd3Q04Ra_QVSWadqTllcnP",
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PL12qeUdVceZjE0tWbl1GG9f9S7wgJ52T8",
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PLbvcaptmWTR8LPlerlPvvqlZGiLX3zBlY",
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PLNOsTCN6cWe5KD4psevwgVt8rKVQ95n6r",
                        "https://www.youtube.com/feeds/videos.xml?playlist_id=PL12qeUdVceZjE0tWbl1GG9f9S7wgJ52T8"
                };
                Random random = new Random();
                // nextInt(6) yields 0 to 5, which covers every index of the six-entry array. For
                // example, 2 picks the third URL.
                int index = random.nextInt(6);
                String path = paths[index];

                HttpURLConnection httpURLConnection = openConnection(path);
                // Any status other than 200 reports failure and leaves randomEntities null.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = httpURLConnection.getInputStream();
                    FeedParser fp = new FeedParser();
                    ArrayList<VideoRssFeedEntity> entities = fp.parseFeed(inputStream);
                    httpURLConnection.disconnect();
                    for (VideoRssFeedEntity entity : entities) {
                        entity.setFeedType(4);
                    }
                    synchronized (helper) {
                        helper.randomEntities = entities;
                    }
                    // The callback receives the same list that getRandomEntities now returns.
                    if (callback != null) {
                        callback.onSuccess(entities);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // Cleared after every outcome, because the catch does not rethrow.
            synchronized (helper) {
                helper.refreshing = false;
            }

        }

        @NonNull
        private HttpURLConnection openConnection(String url) throws IOException {
            URL fetchUrl = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) fetchUrl.openConnection();

            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);

            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            return httpURLConnection;
        }

    }

    /**
     * Double-checked locking on the callback interface's Class object. Only the first caller
     * constructs the instance.
     */
    public static final GrabVideoRssFeedHelper2 getInstance() {
        if (instance == null) {
            synchronized (GrabVideoRssFeedHelper2.GrabVideoRssFeedResultCallback.class) {
                if (instance == null) {
                    instance = new GrabVideoRssFeedHelper2();
                }
            }
        }
        return instance;
    }

    /**
     * Taking the helper's monitor orders this read with the worker's writes. The list returned is
     * the same one passed to the last successful channel callback.
     */
    public ArrayList<VideoRssFeedEntity> getChannelEntities() {
        synchronized (this) {
            return channelEntities;
        }
    }

    public ArrayList<VideoRssFeedEntity> getRandomEntities() {
        synchronized (this) {
            return randomEntities;
        }
    }

    /**
     * True from the start of a channel fetch until its callbacks have been handed to the wrapper.
     */
    public boolean isLoading() {
        synchronized (this) {
            return loading;
        }
    }

    /**
     * True from the start of a random fetch until its callbacks have been handed to the wrapper.
     */
    public boolean isRefreshing() {
        synchronized (this) {
            return refreshing;
        }
    }
}
