/*
 * Robolectric tests for the settings screen and how it reaches PlaybackService. startService
 * starts a real service instance and maps its binder to the component, so a bindService call from
 * PreferencesActivity connects to that same object. The shared created slot records the last
 * MediaPlayer the shadow layer builds, which shows whether playback began. click drives a
 * preference through the fragment's ListView, the same path a user's tap takes. Each test starts
 * the service first, then opens the activity and checks service effects through Robolectric's
 * shadows of the application and service.
 */
package com.video.player.vclplayer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.video.player.vclplayer.PlaybackService;
import com.video.player.vclplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot holder that the create listener writes. It is an array so the lambda can assign it.
     * It is reset to null before a step that must not create a player.
     */
    private final MediaPlayer[] created = new MediaPlayer[1];

    @Before
    public void catchPlayers() {
        // Registered before each test, so every MediaPlayer built afterwards lands in created[0],
        // and the most recent one wins.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
    }

    private PlaybackService startService(Uri uri) {
        Intent start = new Intent(app, PlaybackService.class).setData(uri);
        // Runs onCreate and then onStartCommand with startId 1, so the service counts as started,
        // as it would be from an intent.
        PlaybackService service = Robolectric.buildService(PlaybackService.class, start).create().startCommand(0, 1).get();
        // Without this mapping, the activity's bindService would receive no binder under
        // Robolectric. The activity gets the started service's own onBind result, so calls through
        // the connection reach the instance this method returns.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(start));
        return service;
    }

    /** Taps the preference's row as a user would. */
    private static void click(PreferenceFragment fragment, String key) {
        // The preference list is the fragment's standard android.R.id.list, and each adapter item
        // is a Preference.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows match by identity with the Preference found under the key. If the key has no
            // preference, no row matches and nothing is clicked.
            if (adapter.getItem(i) == fragment.findPreference(key))
                list.performItemClick(null, i, i);
        }
    }

    @Test
    public void settingsBindServiceReachItAndUpCloses() {
        Uri uri = Uri.parse("file:///sdcard/Music/song.mp3");
        // Gives the shadow player a 1000 ms duration for this exact data source, so the service
        // can prepare and play the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlaybackService service = startService(uri);

        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Runs the posted work from setup, including the bind, before the connection count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.fragment_placeholder);

        // The first tap on the toggle starts the service through an intent. The second tap makes
        // the service stop itself, which isStoppedBySelf then reports.
        click(fragment, "enable_service");
        assertEquals(PlaybackService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(shadowOf(service).isStoppedBySelf());
        click(fragment, "enable_service");
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Playing goes through the bound service, which builds a MediaPlayer for the registered
        // uri and starts it.
        click(fragment, "play_current");
        assertNotNull(created[0]);
        assertTrue(created[0].isPlaying());

        // The toolbar's navigation (Up) button is its ImageButton child, so clicking every
        // ImageButton presses Up.
        Toolbar toolbar = (Toolbar) controller.get().findViewById(R.id.main_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertTrue(controller.get().isFinishing());

        // Leaving the foreground unbinds the single connection. After that, a tap on the play row
        // must not reach the service, so no new player appears in created[0].
        controller.pause().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        created[0] = null;
        click(fragment, "play_current");
        assertNull(created[0]);
    }

    @Test
    public void recreatingTheScreenKeepsOneSettingsList() {
        startService(null);
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // Recreate destroys the activity and builds it again from saved state. A placeholder with
        // more than one child would mean the settings fragment was added twice.
        controller.recreate();
        ViewGroup placeholder = (ViewGroup) controller.get().findViewById(R.id.fragment_placeholder);
        assertEquals(1, placeholder.getChildCount());
    }

    @Test
    public void playWithoutMediaDoesNothing() {
        // Started with a null uri, the service has nothing to play, so playCurrent must build no
        // MediaPlayer.
        startService(null).playCurrent();
        assertNull(created[0]);
    }
}
