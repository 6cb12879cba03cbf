package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps BitmapDescriptor (Google Maps Android SDK, not served by any
 * registry here). A marker image: either a drawable resource id or a bitmap, made by
 * {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    /** Drawable resource id, or 0 when the image is {@link #bitmap}. */
    final int resourceId;
    /** The image itself, or null when it is {@link #resourceId}. */
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
