package com.galrinia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrinia.driverapp.MainActivity;
import com.galrinia.driverapp.R;

/**
 * The app's alert dialogs.
 */
public class MyAlertDialogs {

    /** A notice with one OK button; a cancelable one also closes with back. */
    public void adNotificationAlert(Context context, String title, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** A notice whose OK closes the current screen. */
    public void adFinishCrntActivity(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * A notice whose OK returns to the main screen: from another screen (fromMain 0) it opens
     * MainActivity and closes the current one; on the main screen (1) it only closes the dialog.
     */
    public void adMoveToMainActivity(final Activity activity, String title, String message, final int fromMain) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (fromMain == 0) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /** Shows the message of a pushed notice. */
    public void mShowNotification(String message, Activity activity) {
        adNotificationAlert(activity, activity.getString(R.string.alert_notification), message, true);
    }
}
