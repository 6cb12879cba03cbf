package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.UUID;

/**
 * Stand-in for FirebaseInstanceId (Firebase Instance ID, not served by any registry here).
 * {@link #getToken()} returns a push token made once per install (a random UUID) and kept in the
 * app's SharedPreferences file {@code firebase_instance_id}. There is no Firebase start-up
 * provider to hand it a Context, so it uses the application context kept by the last
 * GooglePlayServicesUtil.isGooglePlayServicesAvailable call; until that call has been made there
 * is no token yet and getToken returns null, as the real one does before its token arrives.
 */
public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = GooglePlayServicesUtil.checkedContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
