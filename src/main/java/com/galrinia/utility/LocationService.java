package com.galrinia.utility;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Runs while the driver is on the job: keeps the driver's position in the session and publishes
 * it over MyPubnub, at most once per the session's publish interval and only after the driver has
 * moved the session's minimum radius from the last published position.
 */
public class LocationService extends Service implements LocationUtil.GetLocationListener {
    private SessionManager sessionManager;
    private LocationUtil locationUtil;
    private Location lastPublished;
    private long lastPublishTime;

    @Override
    public void onCreate() {
        super.onCreate();
        sessionManager = new SessionManager(this);
        locationUtil = new LocationUtil(this, this);
        locationUtil.restart_location_update();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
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
        long now = SystemClock.elapsedRealtime();
        if (lastPublished != null && (now - lastPublishTime < sessionManager.getPubnubScheduleInterval()
                || location.distanceTo(lastPublished) < sessionManager.getMinRadiusForPubnubPublish())) {
            return;
        }
        lastPublished = location;
        lastPublishTime = now;
        MyPubnub.getInstance(this).publishLocation(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void location_Error(String error) {
        Utility.printLog("LocationService " + error);
    }
}
