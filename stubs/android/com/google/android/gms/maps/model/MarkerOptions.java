package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps MarkerOptions (Google Maps Android SDK, not served by any registry
 * here). Collects a marker's position and image before GoogleMap.addMarker creates it.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
