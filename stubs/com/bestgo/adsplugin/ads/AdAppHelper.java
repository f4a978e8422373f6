// Stand-in for the ads plugin's AdAppHelper: a plain stand-in with no ads; nothing is ever ready
// or loaded, and no ad view is given.
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.view.View;

public final class AdAppHelper {
    private static AdAppHelper instance;

    private AdAppHelper() {
    }

    /** The one instance. */
    public static synchronized AdAppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdAppHelper();
        }
        return instance;
    }

    /** Whether the ad of a slot is ready: never. */
    public boolean b(int slot) {
        return false;
    }

    /** The ad view of a slot: none. */
    public View getNative(int slot) {
        return null;
    }

    public View getNativeView(int slot) {
        return null;
    }

    /** A fallback ad view: none. */
    public View B() {
        return null;
    }

    /** Loads the ad of a slot: nothing to load. */
    public void loadNative(int slot) {
    }

    /** Resumes ads: none. */
    public void b() {
    }

    /** Pauses ads: none. */
    public void c() {
    }

    public void loadAds() {
    }

    public void prepareNative() {
    }
}
