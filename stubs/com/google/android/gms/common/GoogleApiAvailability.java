// Stand-in for Google Play services' GoogleApiAvailability: explains a connection error in a dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    /** The instance. */
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A dialog telling of the error; the request code is kept for a resolution this stand-in never has. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Could not connect (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
