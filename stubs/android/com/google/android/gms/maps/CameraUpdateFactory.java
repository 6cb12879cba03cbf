package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps CameraUpdateFactory (Google Maps Android SDK, not served by any
 * registry here). Makes camera moves for GoogleMap.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on {@code latLng} at {@code zoom} (clamped by the map to its zoom range). */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new IllegalArgumentException("latLng must not be null");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
