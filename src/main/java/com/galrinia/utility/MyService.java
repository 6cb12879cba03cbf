package com.galrinia.utility;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs during a trip (ArrivedActivity): keeps the driver's position in the session, adds up the
 * distance driven and records the route of the booking's current status, which the
 * updateApptStatus requests send. A point counts once the driver is getMinDistForRouteArray()
 * meters from the last one.
 */
public class MyService extends Service implements LocationUtil.GetLocationListener {
    /** The distance driven so far in meters, kept in the session as DistanceInDouble. */
    public static double distanceDriven = 0.0;

    private SessionManager sessionManager;
    private LocationUtil locationUtil;
    private Location lastPoint;

    /**
     * The distance between two points: unit "meters" (as the callers ask), "km" or "miles"; any
     * other unit gives meters.
     */
    public static double distance(double lat1, double lng1, double lat2, double lng2, String unit) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        if ("km".equals(unit)) {
            return results[0] / 1000.0;
        } else if ("miles".equals(unit)) {
            return results[0] / 1609.344;
        }
        return results[0];
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        locationUtil = new LocationUtil(this, this);
        locationUtil.restart_location_update();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The screens set the session's distance back to 0 before they start this service again.
        distanceDriven = sessionManager.getDistanceInDouble();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationUtil.destroy_Location_Update();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void updateLocation(Location location) {
        sessionManager.setDriverCurrentLat("" + location.getLatitude());
        sessionManager.setDriverCurrentLng("" + location.getLongitude());
        if (lastPoint != null) {
            float moved = location.distanceTo(lastPoint);
            if (moved < sessionManager.getMinDistForRouteArray()) {
                return;
            }
            distanceDriven += moved;
            sessionManager.setDistanceInDouble(String.valueOf(distanceDriven));
            // Shown in the session's distance unit, e.g. km for the default divider 1000.
            sessionManager.setDistance(String.valueOf(distanceDriven / sessionManager.getDistanceDivider()));
        }
        lastPoint = location;
        addRoutePoint(location);
    }

    /** Status 6 fills the arrived route (sent with 7), 7 the pickup route (sent with 8), 8 the trip route (sent with 9). */
    private void addRoutePoint(Location location) {
        int status = sessionManager.getAppointmentStatus();
        String route;
        if (status == 6) {
            route = sessionManager.getArrivedRouteArray();
        } else if (status == 7) {
            route = sessionManager.getPickUpRouteArray();
        } else if (status == 8) {
            route = sessionManager.getRouteArray();
        } else {
            return;
        }
        try {
            JSONArray points = route.isEmpty() ? new JSONArray() : new JSONArray(route);
            JSONObject point = new JSONObject();
            point.put("lt", location.getLatitude());
            point.put("lg", location.getLongitude());
            points.put(point);
            if (status == 6) {
                sessionManager.setArrivedRouteArray(points.toString());
            } else if (status == 7) {
                sessionManager.setPickUpRouteArray(points.toString());
            } else {
                sessionManager.setRouteArray(points.toString());
            }
        } catch (JSONException e) {
            Utility.printLog("MyService route " + e);
        }
    }

    @Override
    public void location_Error(String error) {
        Utility.printLog("MyService " + error);
    }
}
