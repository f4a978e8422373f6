/*
 * Shows a video chosen elsewhere. onCreate reads the "entity" extra, takes its title and YouTube
 * id, puts the title in a TextView and loads the mobile watch page into a WebView. videoIdOf and
 * watchUrl are package-level helpers that RelatedVideoActivity also uses, so both screens build
 * the same link from a feed entry. The WebView is destroyed together with the activity.
 */
package com.video.player.vclplayer.gui.audio.funnyvideos2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.video.player.vclplayer.Firebase;
import com.video.player.vclplayer.R;

import java.io.Serializable;

/**
 * Plays a video's YouTube page in a WebView. The "entity" extra is a VideoRssFeedEntity or a
 * YouTubeAPIResultItem.
 */
public class FunnyVideoActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_video);
        TextView titleView = (TextView) findViewById(R.id.tv_title_funny_video);
        webView = (WebView) findViewById(R.id.web_funny_video);
        // JavaScript is turned on for the loaded page. The plain WebViewClient makes links the
        // page follows load in this WebView instead of an outside app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        // Only launches tagged "notification" are logged. The label is the "time" extra, or 0 when
        // it is absent.
        if ("notification".equals(intent.getStringExtra("where"))) {
            Firebase.getInstance(this).logEvent("FunnyVideoActivity", "从云通知进入", String.valueOf(intent.getIntExtra("time", 0)));
        }
        String title;
        String videoId;
        Serializable item = intent.getSerializableExtra("entity");
        // Anything that is not a YouTubeAPIResultItem is read again as a Parcelable
        // VideoRssFeedEntity, and its id is taken from its link.
        if (item instanceof YouTubeAPIResultItem) {
            title = ((YouTubeAPIResultItem) item).title;
            videoId = ((YouTubeAPIResultItem) item).videoId;
        } else {
            VideoRssFeedEntity entity = intent.getParcelableExtra("entity");
            title = entity.title;
            videoId = videoIdOf(entity.link);
        }
        titleView.setText(title);
        webView.loadUrl(watchUrl(videoId));
    }

    /**
     * The id is the text after the last '=' of a watch link ("...watch?v=abc123" gives "abc123");
     * a bare id is returned as it is.
     */
    static String videoIdOf(String link) {
        return link.substring(link.lastIndexOf("=") + 1);
    }

    /**
     * Appends the id to the mobile watch address as its v parameter, so videoIdOf applied to the
     * result gives the same id back.
     */
    static String watchUrl(String videoId) {
        return "https://m.youtube.com/watch?v=" + videoId;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super so its page and any playback end with the screen.
        webView.destroy();
        super.onDestroy();
    }
}
