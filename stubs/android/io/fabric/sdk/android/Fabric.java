package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (the Crashlytics host SDK, not served by any registry here).
 * Starting it does nothing.
 */
public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
