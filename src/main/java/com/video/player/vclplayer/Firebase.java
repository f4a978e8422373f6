package com.video.player.vclplayer;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the analytics service, which can't be had here: every event and user property
 * goes to logcat under the tag "Firebase", as "category|action", "category|action|label" and
 * "property|name|value".
 */
public class Firebase {

    private static final String TAG = "Firebase";
    private static Firebase sInstance;

    private Firebase() {
    }

    public static synchronized Firebase getInstance(Context context) {
        if (sInstance == null)
            sInstance = new Firebase();
        return sInstance;
    }

    public void logEvent(String category, String action) {
        Log.i(TAG, category + "|" + action);
    }

    public void logEvent(String category, String action, String label) {
        Log.i(TAG, category + "|" + action + "|" + label);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "property|" + name + "|" + value);
    }
}
