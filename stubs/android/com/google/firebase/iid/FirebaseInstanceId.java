package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for FirebaseInstanceId (Firebase Instance ID, not served by any registry here).
 * {@link #getToken()} returns a push token made once per install (a random UUID) and kept in the
 * app's SharedPreferences file {@code firebase_instance_id}. The application context comes
 * from the start-up provider {@link com.google.firebase.provider.FirebaseInitProvider}, declared in the
 * manifest as the real library declares its own.
 */
public final class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private static Context context;

    /** Called once at start-up by FirebaseInitProvider. */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
