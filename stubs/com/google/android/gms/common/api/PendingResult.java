// Stand-in for Google Play services' PendingResult: the result of a call already carried out,
// handed to a callback on the main thread or returned by await(); then an optional follow-up runs once.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    private final R result;
    private Runnable afterDelivery;

    public PendingResult(R result, Runnable afterDelivery) {
        this.result = result;
        this.afterDelivery = afterDelivery;
    }

    /** Delivers the result to the callback on the main thread. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
                delivered();
            }
        });
    }

    /** Returns the result (the call has already been carried out). */
    public R await() {
        delivered();
        return result;
    }

    private void delivered() {
        Runnable after;
        synchronized (this) {
            after = afterDelivery;
            afterDelivery = null;
        }
        if (after != null) {
            after.run();
        }
    }
}
