package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps LatLngBounds (Google Maps Android SDK, not served by any registry
 * here). Only its {@link Builder} is used by the app.
 */
public final class LatLngBounds {

    private LatLngBounds() {
    }

    /**
     * Grows a south-west / north-east box around every point it is given. The box does not wrap
     * across the 180th meridian: it spans from the smallest to the largest longitude seen.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }
    }
}
