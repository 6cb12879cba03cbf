package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Google Maps Projection (Google Maps Android SDK, not served by any registry
 * here). Converts between points on the map view and geographic points with a Web Mercator
 * projection of the camera the map had when {@link GoogleMap#getProjection()} was called: the
 * whole world is 256 dp wide at zoom 0 and doubles with each zoom level, and the camera target
 * sits at the centre of the view.
 */
public final class Projection {

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, float density, int width, int height) {
        this.worldSize = 256.0 * density * Math.pow(2.0, zoom);
        this.centreX = worldX(target.longitude);
        this.centreY = worldY(target.latitude);
        this.width = width;
        this.height = height;
    }

    /** Returns the view pixel (relative to the map view's top left corner) showing {@code location}. */
    public Point toScreenLocation(LatLng location) {
        double x = worldX(location.longitude) - centreX + width / 2.0;
        double y = worldY(location.latitude) - centreY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** Returns the geographic point shown at view pixel {@code point}. */
    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centreX) / worldSize;
        double y = (point.y - height / 2.0 + centreY) / worldSize;
        double longitude = x * 360.0 - 180.0;
        double mercator = (0.5 - y) * 2.0 * Math.PI;
        double latitude = Math.toDegrees(2.0 * Math.atan(Math.exp(mercator)) - Math.PI / 2.0);
        return new LatLng(latitude, longitude);
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double mercator = 0.5 * Math.log((1.0 + sin) / (1.0 - sin));
        return (0.5 - mercator / (2.0 * Math.PI)) * worldSize;
    }
}
