package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the Play services GooglePlayServicesUtil (Google Play services client library, not
 * served by any registry here). There is no Play services app on these machines; the services the
 * app takes from it (maps, place picking, the push token) are done by the other stand-ins in this
 * tree, so {@link #isGooglePlayServicesAvailable} reports {@link ConnectionResult#SUCCESS} and the
 * app's own path runs.
 */
public final class GooglePlayServicesUtil {

    // Documented error codes a user can fix by installing, updating or enabling the Play services app.
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final int SERVICE_INVALID = 9;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
            case SERVICE_MISSING:
            case SERVICE_VERSION_UPDATE_REQUIRED:
            case SERVICE_DISABLED:
            case SERVICE_INVALID:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a dialog telling the user Play services is unavailable, or null for
     * {@link ConnectionResult#SUCCESS}. With no Play services app or store to repair it, the
     * dialog only closes; {@code requestCode} is not used.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services is not available on this device (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
