/*
 * Hosts the settings screen, showing a PreferencesFragment under a toolbar and keeping a
 * PlaybackService connection open from onStart to onStop. The service reference comes in through
 * the client callbacks and is cleared on disconnect. So playCurrent and setServiceFlag reach the
 * service only while connected and do nothing otherwise.
 */
package com.video.player.vclplayer.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.video.player.vclplayer.PlaybackService;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.preferences.PreferencesFragment;

public class PreferencesActivity extends AppCompatActivity implements PlaybackService.Client.Callback {

    /**
     * The client gets this activity twice: as the context, and as the callback that receives
     * onConnected and onDisconnected.
     */
    private PlaybackService.Client mClient = new PlaybackService.Client(this, this);
    private PlaybackService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.fragment_placeholder, new PreferencesFragment()).commit();
    } 
    @Override
    protected void onStart() {
        super.onStart();
        mClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mClient.disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation first tries to pop one entry from the support fragment back stack;
            // only when nothing was popped does the screen close.
            if(!getSupportFragmentManager().popBackStackImmediate())
                finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConnected(PlaybackService service) {
        mService = service;
    }

    @Override
    public void onDisconnected() {
        mService = null;
    }

    public void playCurrent() {
        if(mService != null)
            mService.playCurrent();
    }

    public void setServiceFlag(boolean enabled) {
        if(mService != null)
            mService.setServiceFlag(enabled);
    }
}
