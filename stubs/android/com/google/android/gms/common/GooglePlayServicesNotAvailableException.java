package com.google.android.gms.common;

/**
 * Stand-in for the Play services GooglePlayServicesNotAvailableException (Google Play services
 * client library, not served by any registry here). Declared by PlaceAutocomplete.IntentBuilder
 * .build for a device that cannot get Play services; there is no Play services app here and the
 * stand-ins need none, so it is never thrown.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    private GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
