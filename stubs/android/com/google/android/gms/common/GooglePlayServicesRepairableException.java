package com.google.android.gms.common;

/**
 * Stand-in for the Play services GooglePlayServicesRepairableException (Google Play services
 * client library, not served by any registry here). Declared by PlaceAutocomplete.IntentBuilder
 * .build for a Play services app the user could install or update; there is no Play services app
 * here and the stand-ins need none, so it is never thrown.
 */
public class GooglePlayServicesRepairableException extends Exception {

    private GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
