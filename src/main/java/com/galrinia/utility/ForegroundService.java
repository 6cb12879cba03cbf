/*
 * Starts or stops foreground mode according to the intent's action. ACTION_START creates a
 * low-importance channel on Android O and later, posts an ongoing notification through
 * startForeground, and then obtains MyPubnub's instance. ACTION_STOP removes the notification and
 * stops the service. A null intent or any other action does nothing, and START_NOT_STICKY keeps
 * the system from restarting the service after it kills it.
 */
package com.galrinia.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galrinia.driverapp.R;

/**
 * Keeps the app in the foreground with an ongoing notification while the driver is on the job, so
 * that PubNub keeps listening. Started and stopped by HomeFrag with the two actions below.
 */
public class ForegroundService extends Service {
    public static final String ACTION_START = "com.labaih.foregroundservice.action.startforeground";
    public static final String ACTION_STOP = "com.labaih.foregroundservice.action.stopforeground";
    private static final String CHANNEL_ID = "on_the_job";
    private static final int NOTIFICATION_ID = 1;

    @Override
    @SuppressWarnings("deprecation")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null, so it is checked before getAction is called.
        String action = intent == null ? null : intent.getAction();
        Utility.printLog("ForegroundService " + action);
        if (ACTION_START.equals(action)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists does not make a second channel, so
                // repeated starts are harmless.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW));
            }
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .build());
            // Called only for its side effect; the returned instance is not used here.
            MyPubnub.getInstance(this);
        } else if (ACTION_STOP.equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
