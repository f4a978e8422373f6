/*
 * Launches the app as the launcher would and checks the first screen and the toolbar menu. Once
 * MainActivity is set up, the fragment container must hold a resumed FunnyVideosFragment5. Because
 * nothing is served, that page must end up showing its empty view. The backup and settings menu
 * items must then start ChooseActivity and PreferencesActivity, in that order.
 */
package com.video.player.vclplayer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.video.player.vclplayer.LocalWeb;
import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.audio.funnyvideos.FunnyVideosFragment5;
import com.video.player.vclplayer.gui.audio.photo.ChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsHotPageAndMenuOpensBackupAndSettings() throws Exception {
        // Nothing served: the feed's fetch fails, as offline
        LocalWeb.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserts that the manifest's launcher entry is MainActivity, not just that the class
        // exists.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work that setup posted to the main looper, so the fragment transaction has
        // happened before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(page instanceof FunnyVideosFragment5);
        assertTrue(page.isResumed());
        View empty = activity.findViewById(R.id.empty_hot);
        // The failed fetch reports back asynchronously, so the looper is drained every 25 ms for
        // up to 200 rounds, about five seconds.
        for (int i = 0; i < 200 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        Menu menu = ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu();
        // getNextStartedActivity takes intents off a queue, so the check for each menu item must
        // follow its own action.
        assertTrue(menu.performIdentifierAction(R.id.menu_photo_backup, 0));
        assertEquals(ChooseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.performIdentifierAction(R.id.menu_settings, 0));
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
