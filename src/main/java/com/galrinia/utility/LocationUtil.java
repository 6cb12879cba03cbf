package com.galrinia.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Reports the device position to a screen or service from the framework LocationManager, using
 * the GPS and network providers. Updates run from restart_location_update() until
 * destroy_Location_Update().
 */
public class LocationUtil implements LocationListener {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** What a screen or service gets: each new position, or why there is none. */
    public interface GetLocationListener {
        void updateLocation(Location location);

        void location_Error(String error);
    }

    private final Context context;
    private final GetLocationListener listener;
    private final LocationManager locationManager;

    public LocationUtil(Context context, GetLocationListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** With no provider on, tells the listener and, from an Activity, offers the location settings. */
    public void checkLocationSettings() {
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                return;
            }
        }
        Utility.printLog("LocationUtil location is off");
        listener.location_Error("location is off");
        if (context instanceof Activity) {
            new Utility().showSettingsAlert((Activity) context);
        }
    }

    /** Starts the updates afresh, every fix of each provider, on the calling thread's looper. */
    public void restart_location_update() {
        destroy_Location_Update();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.location_Error("location permission not granted");
            return;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0, this);
            }
        }
    }

    public void destroy_Location_Update() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.updateLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
