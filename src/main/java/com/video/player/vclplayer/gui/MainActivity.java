package com.video.player.vclplayer.gui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos.FunnyVideosFragment5;
import com.video.player.vclplayer.gui.audio.photo.ChooseActivity;

/**
 * The start: a Toolbar over the Hot page. The Hot page is the only page, so the launcher and the
 * "Which" = "Hot" extra that notifications and the reminder send both land on it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FunnyVideosFragment5()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_photo_backup:
                startActivity(new Intent(this, ChooseActivity.class));
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, PreferencesActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
