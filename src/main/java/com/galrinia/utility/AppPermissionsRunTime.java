/*
 * Wraps Android's run-time permission calls. checkPermission narrows a list of
 * MyPermissionConstants to the ones not yet granted and requests only those, while
 * aDialogOnPermissionDenied sends the user to the app's system settings page. The caller handles
 * the asynchronous answer in its own onRequestPermissionsResult and can fall back to the dialog
 * when a permission stays refused.
 */
package com.galrinia.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galrinia.driverapp.R;

import java.util.ArrayList;

/**
 * Run-time permission checks: asks for the permissions not yet granted.
 */
public class AppPermissionsRunTime {

    /**
     * Each constant wraps one Manifest permission string; only that string is passed to the
     * system.
     */
    public enum MyPermissionConstants {
        PERMISSION_READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        PERMISSION_CAMERA(Manifest.permission.CAMERA),
        PERMISSION_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PERMISSION_READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        PERMISSION_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        PERMISSION_ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        PERMISSION_CALL(Manifest.permission.CALL_PHONE);

        public final String permission;

        MyPermissionConstants(String permission) {
            this.permission = permission;
        }
    }

    /**
     * True when every permission of the list is granted; otherwise asks for the missing ones with
     * requestCode (the answer reaches the activity's onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermission(Activity activity, ArrayList<MyPermissionConstants> permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (MyPermissionConstants constant : permissions) {
            // A constant listed twice is checked twice and, if missing, requested twice.
            if (ContextCompat.checkSelfPermission(activity, constant.permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(constant.permission);
            }
        }
        // An empty input list leaves missing empty too, so the method returns true without asking
        // for anything.
        if (missing.isEmpty()) {
            return true;
        }
        // requestPermissions returns at once and the user's answer arrives later, so false here
        // means the permissions were requested, not that they were refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /** Tells that a permission was refused for good and offers the app's settings page. */
    public static void aDialogOnPermissionDenied(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_dialog)
                .setMessage(R.string.permission_denied)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" scheme with this app's package name makes the settings
                        // screen open this app's own details page.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
