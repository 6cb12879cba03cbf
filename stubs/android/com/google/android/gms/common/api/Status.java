package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services Status (Google Play services client library, not served by any
 * registry here). The outcome of a failed call; the app reads only its message. Made by
 * PlaceAutocomplete.getStatus from a picker's result.
 */
public interface Status {

    String getStatusMessage();
}
