// Stand-in for Firebase's FirebaseInstanceId: this install's token, a random UUID made once and
// kept in the app's preferences (in memory until a messaging service hands over a context).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private SharedPreferences prefs;
    private String token;

    private FirebaseInstanceId() {
    }

    /** The instance. */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Gives the instance the app's storage for the token; FirebaseMessagingService calls it. */
    public synchronized void attach(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    /** This install's token. */
    public synchronized String getToken() {
        if (token == null && prefs != null) {
            token = prefs.getString(KEY_TOKEN, null);
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
        }
        return token;
    }
}
