package com.video.player.vclplayer;

import android.app.Application;
import android.content.Context;

public class VLCApplication extends Application {

    // True while no photo upload runs; UploadService clears it for the length of a run.
    public static boolean uploadIdle = true;

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
