package com.video.player.vclplayer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays its current media, the Uri it was last started with, through MediaPlayer. Screens reach
 * it through a Client that binds it.
 */
public class PlaybackService extends Service {

    private static final String TAG = "PlaybackService";

    private final IBinder mBinder = new LocalBinder();
    private Uri mCurrentUri;
    private MediaPlayer mMediaPlayer;

    private class LocalBinder extends Binder {
        PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a Uri (as setServiceFlag sends) keeps the current media.
        if (intent != null && intent.getData() != null)
            mCurrentUri = intent.getData();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /** Plays the current media from its start; with none, does nothing. */
    public void playCurrent() {
        if (mCurrentUri == null)
            return;
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(this, mCurrentUri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            Log.w(TAG, "cannot play " + mCurrentUri, e);
            releasePlayer();
        }
    }

    /** On keeps the service started (it outlives its clients); off stops it. */
    public void setServiceFlag(boolean enabled) {
        if (enabled)
            startService(new Intent(this, PlaybackService.class));
        else
            stopSelf();
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** Binds the service for one screen: connect() on start, disconnect() on stop. */
    public static class Client {

        public interface Callback {
            void onConnected(PlaybackService service);

            void onDisconnected();
        }

        private final Context mContext;
        private final Callback mCallback;
        private boolean mBound;

        private final ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mCallback.onConnected(((LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mCallback.onDisconnected();
            }
        };

        public Client(Context context, Callback callback) {
            mContext = context;
            mCallback = callback;
        }

        public void connect() {
            mBound = mContext.bindService(new Intent(mContext, PlaybackService.class), mConnection,
                    Context.BIND_AUTO_CREATE);
        }

        public void disconnect() {
            if (mBound) {
                mContext.unbindService(mConnection);
                mBound = false;
            }
            // unbindService reports nothing back, so the callback is told here.
            mCallback.onDisconnected();
        }
    }
}
