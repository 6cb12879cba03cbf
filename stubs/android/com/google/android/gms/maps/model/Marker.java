package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Stand-in for the Google Maps Marker (Google Maps Android SDK, not served by any registry here).
 * A marker shown on a GoogleMap: it keeps its position, image, anchor, rotation and flat flag,
 * and {@link #remove()} takes it off its map. The default anchor is the bottom centre of the
 * image (0.5, 1).
 */
public final class Marker {

    private final Collection<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private float rotation;
    private boolean flat;

    /**
     * Used by GoogleMap.addMarker (the app does not call it): {@code map} is the map's marker
     * collection, which the map adds it to and which {@link #remove()} takes it out of.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        if (options.position == null) {
            throw new IllegalArgumentException("MarkerOptions has no position");
        }
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("position must not be null");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Sets the point of the image, as fractions of its width and height, that sits on the position. */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /** Sets the clockwise rotation of the image in degrees, kept in [0, 360). */
    public void setRotation(float rotation) {
        float r = rotation % 360f;
        this.rotation = r < 0 ? r + 360f : r;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void remove() {
        map.remove(this);
    }
}
