package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps LatLng (Google Maps Android SDK, not served by any registry here).
 * A geographic point in degrees. Latitude is clamped to [-90, 90] and longitude is wrapped into
 * [-180, 180), so 190 becomes -170.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
