/*
 * Downloads video feeds on a background thread and keeps the parsed results on a single shared
 * instance. fetchFeed queues a FetchRssFeed task, which reads a channel page, takes the first
 * playlist key it finds, and parses that playlist's feed into one bucket. It then parses a second,
 * fixed playlist feed into a second bucket. The outcome goes to the caller through a wrapper that
 * posts it to a Handler, so callback methods never run on the worker thread. The worker and the
 * readers share buckets and loading under the helper's monitor, and getBuckets and isLoading read
 * them.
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

public class GrabVideoRssFeedHelper1 {

    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile GrabVideoRssFeedHelper1 instance;

    private GrabVideoRssFeedHelper1() {
    }

    /**
     * onSuccess receives one bucket when only the first playlist was read, or two when the second
     * fixed playlist also answered 200.
     */
    public interface GrabVideoRssFeedResultCallback {

        void onSuccess(ArrayList<VideoRssFeedEntityBucket> buckets);

        void onFailure();

    }

    /**
     * The worker calls onSuccess or onFailure on this wrapper, which records the outcome in
     * volatile fields and posts itself. run then forwards that outcome on the Handler's thread.
     * Each fetchFeed call builds a new wrapper, so two fetches never share these fields.
     */
    private static class GrabVideoRssFeedResultCallbackThreadWrapper implements GrabVideoRssFeedResultCallback, Runnable {

        private volatile Handler handler;
        private volatile GrabVideoRssFeedResultCallback callback;
        private volatile ArrayList<VideoRssFeedEntityBucket> buckets;
        private volatile boolean succeeded;

        GrabVideoRssFeedResultCallbackThreadWrapper(Handler handler, GrabVideoRssFeedResultCallback callback) {
            this.handler = handler;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ArrayList<VideoRssFeedEntityBucket> buckets) {
            this.buckets = buckets;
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
                callback.onSuccess(buckets);
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * A single thread runs the tasks in the order they are queued, so a second fetchFeed waits
     * until the first has finished and two fetches never change buckets at the same time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * new Handler() binds to the Looper of the thread that constructs the helper, which is the
     * thread of the first getInstance call. Callbacks are delivered on that thread.
     */
    private volatile Handler handler = new Handler();

    /**
     * Null before any fetch and at the start of each one. It holds one bucket after the first
     * playlist is parsed and two after the second.
     */
    private volatile ArrayList<VideoRssFeedEntityBucket> buckets;
    private volatile boolean loading;


    /**
     * Returns at once. With a null callback the fetch still runs and updates buckets, but no one
     * is notified.
     */
    public void fetchFeed(GrabVideoRssFeedResultCallback callback) {

        GrabVideoRssFeedResultCallbackThreadWrapper wrapper = null;
        if (callback != null) {
            wrapper = new GrabVideoRssFeedResultCallbackThreadWrapper(handler, callback);
        }

        executor.execute(new FetchRssFeed(this,"https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?ajax=1&layout=mobile&tsp=1&utcoffset=480", wrapper));
    }

    private static class FetchRssFeed implements Runnable {

        private String url;
        private GrabVideoRssFeedResultCallback callback;
        private GrabVideoRssFeedHelper1 helper;

        FetchRssFeed(GrabVideoRssFeedHelper1 helper,String url, GrabVideoRssFeedResultCallback callback) {
            this.url = url;
            this.callback = callback;
            this.helper = helper;
        }

        @Override
        public void run() {

            // Until this run finishes, readers see loading true, and buckets stays null until the
            // first playlist is read.
            synchronized (helper) {
                helper.loading = true;
                helper.buckets = null;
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
                        // Stops at the first line that matches. If no line matches, playListKey
                        // stays null and the task reports failure.
                        while ((line = reader.readLine()) != null) {
                            Log.e("AAA", "Result :"+line);
                            Matcher matcher  = pattern.matcher(line);
                            if (matcher.find()){
                                playListKey = matcher.group(1);
                                Log.e("AAA，", "RssFeed ："+playListKey);
                                break;
                            }
                        }
                    } finally {
                        reader.close();
                        httpURLConnection.disconnect();
                    }
                    // Both playlist downloads run outside the helper lock; only the changes to
                    // buckets take it, so getBuckets and isLoading never wait on the network.
                    if(playListKey!=null) {

                        String playlisturl = "https://www.youtube.com/feeds/videos.xml?playlist_id=" + playListKey;
                        Log.e("AAA", "playlisturl: "+playlisturl);
                        httpURLConnection = openConnection(playlisturl);
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // buckets is created only after the first playlist answers 200 and is
                            // read. On any earlier failure it stays null.
                            inputStream = httpURLConnection.getInputStream();
                            FeedParser fp = new FeedParser();
                            ArrayList<VideoRssFeedEntity> list = fp.parseFeed(inputStream);
                            httpURLConnection.disconnect();
                            VideoRssFeedEntityBucket bucket = new VideoRssFeedEntityBucket();
                            // Both buckets use type 0.
                            bucket.setType(0);
                            bucket.setmList(list);
                            synchronized (helper) {
                                helper.buckets = new ArrayList<>();
                                helper.buckets.add(bucket);
                            }

                            //读取funny分类
                            httpURLConnection = openConnection("https://www.youtube.com/feeds/videos.xml?playlist_id=PLnL3vh6Iyz_4-3sMOAb4VZEx9-1FZOShz");
                            // If the second playlist does not answer 200, the fetch still counts
                            // as a success, carrying only the first bucket.
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                inputStream = httpURLConnection.getInputStream();
                                fp = new FeedParser();
                                list = fp.parseFeed(inputStream);
                                httpURLConnection.disconnect();
                                synchronized (helper) {
                                    bucket = new VideoRssFeedEntityBucket();
                                    bucket.setType(0);
                                    bucket.setmList(list);

                                    helper.buckets.add(bucket);
                                    Log.e("AAA", "funny: "+list.toString());
                                }

                                if (callback != null) {
                                    // The callback gets the same list object that getBuckets
                                    // returns, not a separate one.
                                    callback.onSuccess(helper.buckets);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(helper.buckets);
                                }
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
     * Double-checked locking on the callback interface's Class object. Only the first caller
     * constructs the instance, and later calls skip the lock.
     */
    public static final GrabVideoRssFeedHelper1 getInstance() {
        if (instance == null) {
            synchronized (GrabVideoRssFeedHelper1.GrabVideoRssFeedResultCallback.class) {
                if (instance == null) {
                    instance = new GrabVideoRssFeedHelper1();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before any fetch, while a fetch waits on its first playlist, or after that
     * playlist fails.
     */
    public ArrayList<VideoRssFeedEntityBucket> getBuckets() {
        synchronized (this) {
            return buckets;
        }
    }

    /**
     * True from the start of a FetchRssFeed run until all of its callbacks have been handed to the
     * wrapper.
     */
    public boolean isLoading() {
        synchronized (this) {
            return loading;
        }
    }

}
