package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps CameraUpdate (Google Maps Android SDK, not served by any registry
 * here). A camera move made by {@link CameraUpdateFactory} and applied by GoogleMap.moveCamera or
 * GoogleMap.animateCamera.
 */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
