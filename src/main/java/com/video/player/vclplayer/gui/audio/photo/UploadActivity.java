/*
 * Hosts PhotoFragment under a Toolbar. PhotoFragment is an android.app.Fragment, so it is added
 * through the framework FragmentManager. It is added only on first creation: after a restore the
 * system re-adds it itself, and adding it again would stack two copies.
 */
package com.video.player.vclplayer.gui.audio.photo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.video.player.vclplayer.R;

/**
 * Opened by ChooseActivity once Google Drive is connected: the photo grid to pick uploads from.
 */
public class UploadActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_upload);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.upload_container, new PhotoFragment())
                    .commit();
        }
    }
}
