package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the Places API PlaceAutocomplete (Google Play services Places library, not served
 * by any registry here). {@link IntentBuilder#build} makes an intent with the action
 * {@code com.google.android.gms.location.places.ui.ACTION_PLACE_AUTOCOMPLETE} and an int extra {@code mode};
 * if an installed activity handles that action the intent names it, otherwise it stays implicit
 * (no picker is installed on these machines). The picker answers with {@code RESULT_OK} and the
 * extras {@code place_address} (String), {@code place_latitude} and {@code place_longitude}
 * (double), read by {@link #getPlace}, or with {@link #RESULT_ERROR} and the extra
 * {@code status_message} (String), read by {@link #getStatus}.
 */
public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.ACTION_PLACE_AUTOCOMPLETE";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ADDRESS = "place_address";
    private static final String EXTRA_LATITUDE = "place_latitude";
    private static final String EXTRA_LONGITUDE = "place_longitude";
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    /**
     * Returns the place in a picker's result, or null when the intent carries no address or no
     * latitude/longitude.
     */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ADDRESS)
                || !intent.hasExtra(EXTRA_LATITUDE) || !intent.hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        final String address = intent.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    /**
     * Returns the error in a picker's result. Without a {@code status_message} extra (or with no
     * intent at all) the message says the picker gave no reason.
     */
    public static Status getStatus(Context context, Intent intent) {
        String message = intent == null ? null : intent.getStringExtra(EXTRA_STATUS_MESSAGE);
        final String statusMessage = message != null ? message : "place picker failed without a message";
        return new Status() {
            @Override
            public String getStatusMessage() {
                return statusMessage;
            }
        };
    }

    /** Builds the intent that starts the place picker. */
    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE);
            intent.putExtra(EXTRA_MODE, mode);
            ResolveInfo handler = activity.getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (handler != null && handler.activityInfo != null) {
                ActivityInfo info = handler.activityInfo;
                intent.setComponent(new ComponentName(info.packageName, info.name));
            }
            return intent;
        }
    }
}
