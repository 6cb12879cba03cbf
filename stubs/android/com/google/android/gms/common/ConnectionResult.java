package com.google.android.gms.common;

/**
 * Stand-in for the Play services ConnectionResult (Google Play services client library, not
 * served by any registry here). Only the success code is used by the app.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
