package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places API Place (Google Play services Places library, not served by any
 * registry here). A place picked by the user; made by PlaceAutocomplete.getPlace from the
 * picker's result.
 */
public interface Place {

    CharSequence getAddress();

    LatLng getLatLng();
}
