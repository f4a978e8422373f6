package com.video.player.vclplayer.gui.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.video.player.vclplayer.R;
import com.video.player.vclplayer.gui.PreferencesActivity;

public class PreferencesFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        PreferencesActivity activity = (PreferencesActivity) getActivity();
        switch (preference.getKey()) {
            case "enable_service":
                // The click has already toggled the box.
                activity.setServiceFlag(((CheckBoxPreference) preference).isChecked());
                return true;
            case "play_current":
                activity.playCurrent();
                return true;
            default:
                return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
