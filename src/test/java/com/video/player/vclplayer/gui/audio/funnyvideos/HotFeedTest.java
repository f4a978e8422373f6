/*
 * Tests the Hot video feed against LocalWeb, a local HTTP server whose paths the tests fill in.
 * The app first fetches the channel page, follows its playlist link, then fetches that playlist's
 * Atom feed, which feed builds. Fetching runs off the main thread, so waitFor polls a condition
 * while draining the main looper until the results are posted to the list. The tests cover row
 * layout with title and ad rows, load-more, the empty view on failure, tap routing with and
 * without the YouTube app, the loading state read during a download, refresh, connection closing
 * and the feed parser.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.video.player.vclplayer.LocalWeb;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.MainActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.FunnyVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.RelatedVideoActivity;
import com.video.player.vclplayer.gui.audio.funnyvideos2.VideoRssFeedEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotFeedTest {
    /**
     * Channel page path the helpers request. setUp answers it with a link to list PLhot, which
     * leads the app to the PLAYLIST path.
     */
    private static final String CHANNEL = "/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?ajax=1&layout=mobile&tsp=1&utcoffset=480";
    private static final String PLAYLIST = "/feeds/videos.xml?playlist_id=PLhot";

    static String feed(String... ids) {
        StringBuilder xml = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><title>Channel</title>");
        for (String id : ids) {
            xml.append("<entry><title>Video ").append(id).append("</title>")
                    .append("<link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=").append(id).append("\"/>")
                    .append("<media:group><media:content url=\"https://www.youtube.com/v/").append(id).append("\"/>")
                    .append("<media:thumbnail url=\"http://127.0.0.1:1/").append(id).append(".jpg\"/>")
                    .append("<media:description>About ").append(id).append("</media:description></media:group></entry>");
        }
        return xml.append("</feed>").toString();
    }

    /**
     * Polls for up to 10 s. Each round runs pending main-looper tasks and then sleeps 20 ms, so
     * results posted from background threads reach the views. The condition is checked before the
     * deadline, so a condition that is true at once never sleeps. One that stays false fails with
     * "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Drops routes and holds that an earlier test set on the shared server.
        LocalWeb.clear();
        LocalWeb.serve(CHANNEL, "<a href=\"/playlist?list=PLhot\">Hot</a>".getBytes(StandardCharsets.UTF_8));
    }

    private void openHot(int rows) throws Exception {
        // The "Which" extra set to "Hot" opens MainActivity on the Hot page.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("Which", "Hot")).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view_funny_videos);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // Lays the list out at a fixed 480 by 4000 px, so every row is bound.
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private String rowTitle(int position) {
        // Only valid after openHot's layout, or after a new layout call once rows are added.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.title_item_hot)).getText().toString();
    }

    @Test
    public void hotPageShowsTitleVideosAndAdRowsThenLoadsMore() throws Exception {
        LocalWeb.serve(PLAYLIST, feed("a", "b", "c", "d", "e", "f", "g").getBytes(StandardCharsets.UTF_8));
        // Seven videos give 1 title row, 7 video rows and 2 ad rows, which makes 10.
        openHot(10);
        // title row, then an ad row before the third video and every fourth one after it
        int[] types = {1, 0, 0, 2, 0, 0, 0, 0, 2, 0};
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], list.getAdapter().getItemViewType(i));
        }
        // Position 1 is video a. Position 4 is video c, because the ad at position 3 pushes it
        // down.
        assertEquals("Video a", rowTitle(1));
        assertEquals("Video c", rowTitle(4));
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("About b", ((TextView) row.findViewById(R.id.message_item_hot)).getText().toString());

        // Load-more fetches the playlist again and appends what it returns. x and y become rows 10
        // and 11, and no ad row comes before them, so the total is 12.
        LocalWeb.serve(PLAYLIST, feed("x", "y").getBytes(StandardCharsets.UTF_8));
        ((BGARefreshLayout) activity.findViewById(R.id.refreshLayout_hot)).beginLoadingMore();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // The list is laid out again so the two new rows get view holders.
        list.layout(0, 0, 480, 4000);
        assertEquals("Video a", rowTitle(1));
        assertEquals("Video x", rowTitle(10));
        assertEquals("Video y", rowTitle(11));
    }

    @Test
    public void failedFetchShowsEmptyView() throws Exception {
        // The playlist path is not served in this test, so the feed fetch fails. The empty view
        // must then replace both the list and the loading view.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_hot);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.refreshLayout_hot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_hot).getVisibility());
    }

    @Test
    public void tapOpensWebPlayerOrHandsVideoToYouTubeApp() throws Exception {
        LocalWeb.serve(PLAYLIST, feed("a", "b").getBytes(StandardCharsets.UTF_8));
        // Two videos give a title row and rows a and b. The first ad would only come before a
        // third video.
        openHot(3);
        // Row 2 is video b. With no YouTube app installed, the tap opens the in-app player, which
        // loads the m.youtube.com watch URL.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunnyVideoActivity.class.getName(), web.getComponent().getClassName());
        FunnyVideoActivity player = Robolectric.buildActivity(FunnyVideoActivity.class, web).setup().get();
        assertEquals("Video b", ((TextView) player.findViewById(R.id.tv_title_funny_video)).getText().toString());
        WebView webView = (WebView) player.findViewById(R.id.web_funny_video);
        assertEquals("https://m.youtube.com/watch?v=b", shadowOf(webView).getLastLoadedUrl());

        // Registers a package under YouTube's name. A tap on row 1, video a, then goes through
        // RelatedVideoActivity. That activity sends an ACTION_VIEW intent for the watch URL to
        // that package and finishes.
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youtube);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelatedVideoActivity.class.getName(), related.getComponent().getClassName());
        RelatedVideoActivity handOver = Robolectric.buildActivity(RelatedVideoActivity.class, related).setup().get();
        Intent view = shadowOf(handOver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.google.android.youtube", view.getPackage());
        assertEquals("https://m.youtube.com/watch?v=a", view.getDataString());
        assertTrue(handOver.isFinishing());
    }

    @Test
    public void bucketPageAnswersWhileDownloadingAndRefreshReplacesRows() throws Exception {
        LocalWeb.serve(PLAYLIST, feed("a", "b").getBytes(StandardCharsets.UTF_8));
        // hold returns a latch tied to the playlist path. Counting it down in the finally block
        // releases the path even if the assertion fails, so the fetch is not left waiting.
        CountDownLatch held = LocalWeb.hold(PLAYLIST);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FunnyVideosFragment3 fragment = new FunnyVideosFragment3();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> held.getCount() == 1);
        // the playlist is downloading: the helper's state can still be read at once
        FutureTask<Boolean> loading = new FutureTask<>(GrabVideoRssFeedHelper1.getInstance()::isLoading);
        new Thread(loading).start();
        try {
            assertTrue(loading.get(2, TimeUnit.SECONDS));
        } finally {
            held.countDown();
        }
        RecyclerView rows = (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_funny_videos);
        // Two videos again give 3 rows once the held response is let through.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        LocalWeb.serve(PLAYLIST, feed("c").getBytes(StandardCharsets.UTF_8));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refreshLayout_hot);
        // The refresh serves a feed with only c. The rows are replaced, not appended: title plus c
        // makes 2.
        fragment.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void channelFetchLeavesNoConnectionOpen() throws Exception {
        // Pads the channel page to at least 20000 characters, so the response body is much larger
        // than the link alone.
        StringBuilder page = new StringBuilder("<a href=\"/playlist?list=PLhot\">Hot</a>\n");
        while (page.length() < 20000) {
            page.append("<p>More videos</p>\n");
        }
        LocalWeb.serve(CHANNEL, page.toString().getBytes(StandardCharsets.UTF_8));
        LocalWeb.serve(PLAYLIST, feed("a").getBytes(StandardCharsets.UTF_8));
        // The test drives GrabVideoRssFeedHelper2 directly and compares open connections before
        // and after one channel fetch.
        GrabVideoRssFeedHelper2 helper = GrabVideoRssFeedHelper2.getInstance();
        long before = openConnections();
        helper.fetchChannelFeed(null);
        waitFor(() -> helper.getChannelEntities() != null && !helper.isLoading());
        assertTrue(openConnections() <= before);
    }

    /** Established connections to LocalWeb, read from Linux's socket tables. */
    private static long openConnections() throws Exception {
        // /proc/net/tcp writes ports as four upper-case hex digits after a colon. For example,
        // port 8080 becomes ":1F90".
        String port = String.format(":%04X", new URL(LocalWeb.url("/")).getPort());
        long open = 0;
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(Paths.get(table))) {
                // After splitting, field 2 is the remote address and field 3 the socket state, in
                // which 01 means ESTABLISHED. The header line never matches, because its field 2
                // is the column name.
                String[] field = line.trim().split("\\s+");
                // Only sockets whose remote end is LocalWeb's port count, that is, client
                // connections the app opened. The reads need Linux's /proc files and throw where
                // they are missing.
                if (field[2].endsWith(port) && field[3].equals("01")) {
                    open++;
                }
            }
        }
        return open;
    }

    @Test
    public void feedParserReadsEntryFieldsAndDropsEntryCutOff() {
        String xml = feed("a", "b");
        // Cuts the XML just before b's description, so b's entry never closes. The parser must
        // keep the complete entry a and drop b.
        String cut = xml.substring(0, xml.indexOf("<media:description>About b"));
        ArrayList<VideoRssFeedEntity> entries = new FeedParser()
                .parseFeed(new ByteArrayInputStream(cut.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, entries.size());
        VideoRssFeedEntity a = entries.get(0);
        assertEquals("Video a", a.title);
        assertEquals("https://www.youtube.com/v/a", a.contentUrl);
        assertEquals("http://127.0.0.1:1/a.jpg", a.thumbnailUrl);
        assertEquals("About a", a.description);
        assertEquals("https://www.youtube.com/watch?v=a", a.link);
    }
}
