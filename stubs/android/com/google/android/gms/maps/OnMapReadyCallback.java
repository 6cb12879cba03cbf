package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps OnMapReadyCallback (Google Maps Android SDK, not served by any
 * registry here). Called on the main thread once a SupportMapFragment's map exists.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
