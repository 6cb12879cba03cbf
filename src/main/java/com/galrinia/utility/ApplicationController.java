package com.galrinia.utility;

import android.app.Application;
import android.content.Intent;

/**
 * The app's Application; it keeps itself at hand for the intents built without a context.
 */
public class ApplicationController extends Application {
    private static ApplicationController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Starts or stops LocationService. */
    public static Intent getLocationServiceIntent() {
        return new Intent(instance, LocationService.class);
    }
}
