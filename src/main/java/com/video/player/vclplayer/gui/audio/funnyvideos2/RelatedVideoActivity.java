package com.video.player.vclplayer.gui.audio.funnyvideos2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Used when the YouTube app is installed: hands the video of the "entity" extra (a
 * VideoRssFeedEntity or a YouTubeAPIResultItem) to that app and closes.
 */
public class RelatedVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoId;
        Serializable item = intent.getSerializableExtra("entity");
        if (item instanceof YouTubeAPIResultItem) {
            videoId = ((YouTubeAPIResultItem) item).videoId;
        } else {
            VideoRssFeedEntity entity = intent.getParcelableExtra("entity");
            videoId = FunnyVideoActivity.videoIdOf(entity.link);
        }
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(FunnyVideoActivity.watchUrl(videoId)));
        view.setPackage("com.google.android.youtube");
        startActivity(view);
        finish();
    }
}
