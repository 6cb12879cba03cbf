/*
 * Static helpers used across the screens, plus one instance method, showSettingsAlert, which
 * LocationUtil reaches through new Utility(). SERVER_PROPERTY and serverUrl form the app-wide
 * origin switch. serverUrl reads the property on every call, and OkHttp3Connection,
 * Upload_file_AmazonS3 and getStringRequest pass their URLs through it. MyPubnub reads the
 * property once, when it is built. apiErrorResponseHandler ties the server's error numbers to a
 * sign-out that clears the session and restarts at SplashActivity. The dialog helpers build and
 * show windows, so they run on the main thread with a context that can show them.
 */
package com.galrinia.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrinia.driverapp.R;
import com.galrinia.driverapp.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helpers shared by the screens: logging, dialogs, dates, device and network facts.
 */
public class Utility {
    /**
     * Tag used by the one-argument printLog.
     */
    private static final String TAG = "DriverApp";
    /** JVM system property naming the origin that the app's requests go to instead of the hosts in the code. */
    public static final String SERVER_PROPERTY = "driverapp.server";
    /** Session errors: the token is unknown or has expired, so the driver has to sign in again. */
    private static final int ERR_SESSION_INVALID = 6, ERR_SESSION_EXPIRED = 7;

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void printLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The url with its origin replaced by the server setting when it is set; the path and query stay. */
    public static String serverUrl(String url) {
        // Read on every call, so a change to the property applies to the next request.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A url with no path contributes only its query, if any.
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        // Only trailing slashes of the server are removed, so the path's leading slash is not
        // doubled.
        return server.replaceAll("/+$", "") + rest;
    }

    public static ProgressDialog GetProcessDialog(Activity activity) {
        // Returned unshown; the caller shows and dismisses it. It is not cancelable, so back does
        // not close it.
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setCancelable(false);
        return dialog;
    }

    public static void ShowAlert(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showAlertDialog(String title, String msg, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** An alert that can't be dismissed: its one button opens the app's store page and closes the screen. */
    public static void ShowManadatoryAlert(String msg, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Without an app that handles market: links the exception is caught
                            // and logged, and the screen still finishes.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                    }
                })
                .show();
    }

    /** Tells that location (GPS) is off and offers the location settings; returns the showing dialog. */
    public AlertDialog showSettingsAlert(final Activity activity) {
        // Not cancelable, so back cannot close it; OK closes it and opens the location settings.
        // The dialog is returned so the caller can dismiss it itself.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }

    /**
     * errFlag 1 answers: a session error signs the driver out and returns to the launch screen; any
     * other error shows its message.
     */
    public static void apiErrorResponseHandler(Context context, int errNum, String errMsg) {
        if (errNum == ERR_SESSION_INVALID || errNum == ERR_SESSION_EXPIRED) {
            // The session is cleared before the launch screen starts, so it finds the driver
            // signed out.
            new SessionManager(context).clearSharedPrefs();
            Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK removes every screen of the task, so back cannot return to
            // a signed-in screen. NEW_TASK also lets a non-Activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } else {
            // Any other errNum only shows errMsg and keeps the session.
            ShowAlert(errMsg, context);
        }
    }

    public static String changeDateTimeFormate(String dateTime, String fromFormat, String toFormat) {
        try {
            // Locale.US keeps digits and month names the same on every device locale.
            Date date = new SimpleDateFormat(fromFormat, Locale.US).parse(dateTime);
            return new SimpleDateFormat(toFormat, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            // An unparseable or null input comes back unchanged. A pattern SimpleDateFormat
            // rejects throws IllegalArgumentException, which is not caught.
            return dateTime;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; neither stream is flushed or closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    public static String currentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package lookup fails.
            return "";
        }
    }

    public static void freeMemory() {
        // Both calls only ask the runtime to run finalizers and collect; neither guarantees memory
        // is freed.
        System.runFinalization();
        Runtime.getRuntime().gc();
    }

    /** Now in GMT, "yyyy-MM-dd HH:mm:ss", as the server keeps its times. */
    public static String getCurrentGmtTime() {
        // A new SimpleDateFormat each call, since instances are not thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    public static String getCurrentDateTimeStringGMT() {
        // The same value as getCurrentGmtTime.
        return getCurrentGmtTime();
    }

    /** Now in local time, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTimeFormat() {
        // Uses the device's time zone, unlike getCurrentGmtTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** A plain GET of the url (through the server setting); null when it fails. Not on the main thread. */
    public static String getStringRequest(String url) {
        // execute blocks until the response arrives. The try-with-resources closes the response. A
        // non-2xx status still returns its body; only an IOException gives null.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(serverUrl(url)).build()).execute()) {
            return response.body() == null ? null : response.body().string();
        } catch (IOException e) {
            printLog("getStringRequest " + e);
            return null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Nothing happens when no view has focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name only. From Android 8 the framework returns only this app's own
        // services here.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, in which case the result is false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean validateEmail(String email) {
        // A null email is false without reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
