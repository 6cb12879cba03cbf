/*
 * Drives the driver's home screen: a map with the driver's car marker, a pair of panels that
 * switch the driver on or off the job, and a two-step dialog that starts a manual trip with a
 * passenger count. Each resume asks the server for the current appointment status. The answer
 * either opens the arrival or invoice screen or syncs the panels and background services with the
 * driver's status. A broadcast receiver, live only between onResume and onPause, either refetches
 * that status or shows alerts, depending on an "action" extra. LocationUtil callbacks store each
 * valid fix in SessionManager and move the map camera and marker. The map arrives asynchronously
 * in onMapReady, so map work waits for it and for location permission.
 */
package com.galrinia.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.galrinia.driverapp.ArrivedActivity;
import com.galrinia.driverapp.InvoiceActivity1;
import com.galrinia.driverapp.R;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.pojo.AppointmentStatusPojo;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.AppPermissionsRunTime;
import com.galrinia.utility.ApplicationController;
import com.galrinia.utility.ForegroundService;
import com.galrinia.utility.LocationService;
import com.galrinia.utility.LocationUtil;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.PicassoMarker;
import com.galrinia.utility.PopupActivity;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LocationUtil receives this fragment as its listener and reports fixes through updateLocation and
 * failures through location_Error.
 */
public class HomeFrag extends Fragment implements LocationUtil.GetLocationListener {
    /**
     * Both permission requests use this code, so onRequestPermissionsResult can tell its own
     * results from any other request.
     */
    private static final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;
    /**
     * Root view kept between onCreateView calls; a previous one is detached from its parent before
     * a fresh layout replaces it.
     */
    private View view;
    private TextView tv_manually_start_trip;
    /**
     * Both dialogs are built once in onCreate and get their content view again on every show, so
     * their listeners are rebound each time.
     */
    private Dialog ConformBookingDialog, SelectNumPassDialog;
    private SessionManager sessionManager;
    /**
     * One progress dialog is shared by all three server calls; each call shows it and its
     * callbacks dismiss it.
     */
    private ProgressDialog mDialog;
    private TextView tvTripsToday, tvEarningsToday, tvWallet, tvLastTripPrice,
            tvLastTripTime, tvLastTripCarType;
    /**
     * Null until onMapReady runs; addDriverMarker, setCarMarker and the status handler check for
     * null before touching it.
     */
    private GoogleMap googleMapHomeFrag;
    private LocationUtil locationUtilObj;
    /**
     * Latest location fix: index 0 holds latitude and index 1 holds longitude.
     */
    private double[] latLng = new double[2];
    private MyPubnub myPubnub;
    private IntentFilter filter;
    private BroadcastReceiver receiver;
    private LinearLayout on_lay, off_lay;
    private Gson gson;
    private MediaPlayer mediaPlayer;
    /**
     * Wrapper around the map's car marker, created only in onRunTimePermissionGranted;
     * setCarMarker leaves it alone while it is null.
     */
    private PicassoMarker marker;
    private MyAlertDialogs myAlertDialogs;
    /**
     * Starts true and is cleared once location permission is found granted; showRationaleRTPs then
     * decides between asking again and showing the denied dialog.
     */
    private boolean isDeninedRTPs = true;
    private boolean showRationaleRTPs = false;
    /**
     * sdfStandard parses server timestamps and simpleDateFormat renders them for display as
     * 12-hour time.
     */
    private SimpleDateFormat simpleDateFormat, sdfStandard;

    /**
     * Builds every object that does not depend on the view, including the broadcast filter and
     * receiver that onResume later registers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConformBookingDialog = new Dialog(getContext());
        SelectNumPassDialog = new Dialog(getContext());
        // Android requires requestWindowFeature before setContentView, which is why this runs here
        // and not in the dialog methods, where content is set.
        ConformBookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SelectNumPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionManager = new SessionManager(getActivity());
        mDialog = Utility.GetProcessDialog(getActivity());
        myPubnub = MyPubnub.getInstance(getActivity());
        gson = new Gson();
        locationUtilObj = new LocationUtil(getActivity(), this);
        simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        sdfStandard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        myAlertDialogs = new MyAlertDialogs();
        // The receiver never checks which of these five actions fired; it branches only on the
        // "action" string carried in the extras.
        filter = new IntentFilter();
        filter.addAction("com.towtray.driver.push");
        filter.addAction(MyPubnub.ACTION_PUSH);
        filter.addAction("com.embed.anddroidpushntificationdemo11.push");
        filter.addAction("com.app.driverapp.internetStatus");
        filter.addAction("com.app.labaih.intent.action.PUBNUB_MESSAGE");

        // Registered in onResume and unregistered in onPause, so pushes are handled only while
        // this screen is in the foreground.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // An intent without extras makes bundle null, and the getString call then
                    // throws into the catch below, so nothing happens.
                    Bundle bundle = intent.getExtras();
                    String action = bundle.getString("action");

                    // Action "7" or "51" triggers a fresh status fetch, which can move the driver
                    // to the arrival or invoice screen.
                    if ("7".equals(action) || "51".equals(action)) {
                        getMasterAppointmentStatus();
                        Toast.makeText(getActivity(), "No internet outside", Toast.LENGTH_LONG).show();
                    } else if ("11".equals(action)) {
                        // Action "11" shows the payload text under the generic notification title
                        // with false as the last flag; actions "12" and "111" use the schedule
                        // title and true.
                        String msg = bundle.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.alert_notification), msg, false);
                    } else if ("12".equals(action)) {
                        String msg = bundle.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.text_alert_schedual), msg, true);
                    } else if ("13".equals(action)) {
                        String msg = bundle.getString("payload");
                        // Action "13" shows the payload in a plain alert under the promo-code
                        // title.
                        Utility.showAlertDialog(getResources().getString(R.string.text_promoCodeNtf), msg, getActivity());
                    } else if (MyPubnub.A_TIP.equals(action)) {
                        // The tip alert text comes from VariableConstants.TIP_MESSAGE, not from
                        // the intent's payload.
                        Utility.showAlertDialog(getResources().getString(R.string.alert_notification), VariableConstants.TIP_MESSAGE, getContext());

                    } else if (MyPubnub.A_NOTIFICATION.equals(action)) {

                        // The message is read from the session and then cleared, so the
                        // pending-notification check in onResume does not show it a second time.
                        myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
                        sessionManager.setNotificationMessage("");
                    } else if ("111".equals(action)) {
                        String msg = bundle.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.text_alert_schedual), msg, true);
                    }
                } catch (Exception e) {
                    // Any failure while handling a push is logged and dropped, including a null
                    // bundle or getResources on a fragment that is no longer attached.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from an earlier onCreateView may still sit in its old container; removing it
        // first lets the layout be inflated again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // If inflation fails, view keeps whatever it held before, and initLayout below runs on
            // that value.
            view = inflater.inflate(R.layout.fragment_offer_buy_refer, null);
        } catch (InflateException e) {
            Utility.printLog("onCreateView  InflateException " + e);
        }
        // initLayout must run first because initMap looks for the map container inside this
        // layout.
        initLayout(view);
        initMap();
        return view;

    }

    /**
     * Binds the statistics text views and wires the manual-trip button and the two status panels.
     */
    private void initLayout(View view) {
        tvTripsToday = (TextView) view.findViewById(R.id.tvTripsToday);
        tvEarningsToday = (TextView) view.findViewById(R.id.tvEarningsToday);
        tvWallet = (TextView) view.findViewById(R.id.tvWallet);
        tvLastTripPrice = (TextView) view.findViewById(R.id.tvLastTripPrice);
        tvLastTripTime = (TextView) view.findViewById(R.id.tvLastTripTime);
        tvLastTripCarType = (TextView) view.findViewById(R.id.tvLastTripCarType);
        tvLastTripCarType = (TextView) view.findViewById(R.id.tvLastTripCarType);
        tv_manually_start_trip = (TextView) view.findViewById(R.id.tv_manually_start_trip);

        tv_manually_start_trip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConformDialog();
            }
        });
        on_lay = (LinearLayout) view.findViewById(R.id.on_lay);
        off_lay = (LinearLayout) view.findViewById(R.id.of_lay);
        // The panel on screen sends the opposite status: tapping on_lay, shown while on the job,
        // asks for off-the-job, and off_lay asks for on-the-job; the panels swap only after the
        // server confirms.
        on_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMasterStatus(AppConstants.getOffTheJob.value);
            }
        });
        off_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMasterStatus(AppConstants.getOnTheJob.value);
            }
        });
    }

    /**
     * First step of a manual trip: Confirm opens the passenger-count dialog and then closes this
     * one, while Cancel only closes it.
     */
    public void ConformDialog() {
        ConformBookingDialog.setContentView(R.layout.dialog_conform);
        ConformBookingDialog.setCanceledOnTouchOutside(false);
        ConformBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        ConformBookingDialog.show();


        TextView tvTitle = (TextView) ConformBookingDialog.findViewById(R.id.tvTitle);
        TextView tv_message = (TextView) ConformBookingDialog.findViewById(R.id.tv_message);
        TextView tvConfirm = (TextView) ConformBookingDialog.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) ConformBookingDialog.findViewById(R.id.tvCancel);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectNumPassDialog();
                ConformBookingDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformBookingDialog.dismiss();
            }
        });

    }

    /**
     * Second step of a manual trip: a spinner offers one to five passengers and Confirm sends the
     * chosen count to manualBookingDriver.
     */
    public void SelectNumPassDialog() {
        SelectNumPassDialog.setContentView(R.layout.dialog_select_num_passenger);
        SelectNumPassDialog.setCanceledOnTouchOutside(false);
        SelectNumPassDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

        SelectNumPassDialog.show();

        final Spinner spin_select_seat = (Spinner) SelectNumPassDialog.findViewById(R.id.spin_select_seat);

        // One-element array so the anonymous listeners below can write and read the count; it
        // holds 0 until the spinner reports a selection.
        final int[] no_seat = new int[1];

        List<String> list = new ArrayList<String>();
        list.add("1 Passenger");
        list.add("2 Passenger");
        list.add("3 Passenger");
        list.add("4 Passenger");
        list.add("5 Passenger");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_row, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spin_select_seat.setAdapter(dataAdapter);

        spin_select_seat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spin_select_seat.setSelection(i);
                // Spinner positions start at 0, so the count is position plus one; choosing "3
                // Passenger" at position 2 stores 3.
                no_seat[0] = i + 1;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                no_seat[0] = 1;
            }
        });

        TextView tvTitle = (TextView) SelectNumPassDialog.findViewById(R.id.tvTitle);
        TextView tvConfirm = (TextView) SelectNumPassDialog.findViewById(R.id.tvConfirm);
        TextView tvCancel = (TextView) SelectNumPassDialog.findViewById(R.id.tvCancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes right after the request is sent, whatever the server later
                // answers.
                manualBookingDriver(no_seat[0]);
                SelectNumPassDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectNumPassDialog.dismiss();

            }
        });
    }

    /**
     * Posts a manual booking carrying the session credentials, the last stored driver position and
     * the rider count. On success it resets the stored trip distance and refetches the appointment
     * status, which opens ArrivedActivity if the server now reports an active trip. An error is
     * only logged.
     */
    private void manualBookingDriver(int select_no) {
        mDialog.setMessage(getResources().getString(R.string.progress_loading));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject obj1 = new JSONObject();
        try {
            obj1.put("ent_sess_token", sessionManager.getSessionToken());
            obj1.put("ent_dev_id", sessionManager.getDeviceId());
            obj1.put("ent_lat", sessionManager.getDriverCurrentLat());
            obj1.put("ent_lng", sessionManager.getDriverCurrentLng());
            obj1.put("riders", select_no);

            // the session token is kept out of the log
            JSONObject loggedRequest = new JSONObject(obj1.toString());
            // The copy is rebuilt from the string form, so removing the token here leaves obj1
            // intact for the request that follows.
            loggedRequest.remove("ent_sess_token");
            Utility.printLog("manualBookingDriver Request = " + loggedRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.driverservice.example/services.php/manualBookingDriver",
                    OkHttp3Connection.Request_type.POST, obj1, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("manualBookingDriver Response = " + result);
                            // The distance counters are reset before the status refresh, so a trip
                            // started from here begins at "0.0".
                            sessionManager.setDistance("0.0");
                            sessionManager.setDistanceInDouble("");
                            Utility.printLog("Distance made 0 in manualBookingDriver");
                            // This refetch is how the app moves on from the manual booking,
                            // because the response itself is only logged.
                            getMasterAppointmentStatus();
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("manualBookingDriver Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the map fragment from R.id.map_driver, creating a new SupportMapFragment there if none
     * is found, and finishes setup in the asynchronous onMapReady callback.
     */
    private void initMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_driver);
        if (mapFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.map_driver, mapFragment).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                if (googleMap == null)
                    return;
                // Stored before the permission check so the permission path can place the marker
                // and enable the location layer on this map.
                googleMapHomeFrag = googleMap;
                googleMapHomeFrag.getUiSettings().setAllGesturesEnabled(true);
                googleMapHomeFrag.getUiSettings().setScrollGesturesEnabled(true);
                googleMapHomeFrag.getUiSettings().setCompassEnabled(false);
                googleMapHomeFrag.getUiSettings().setMapToolbarEnabled(false);
                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                // Without fine or coarse location permission, setMyLocationEnabled would throw a
                // SecurityException, so this branch only requests permission and returns.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    checkAndRequestRunTimePermissions();
                    return;
                }
                googleMapHomeFrag.setMyLocationEnabled(true);
                // Permission is already held here, so this call goes straight on to
                // onRunTimePermissionGranted and places the car marker.
                checkAndRequestRunTimePermissions();
            }
        });
    }

    /**
     * Before API 23 permissions are granted at install time, so only newer devices can take the
     * request branch; otherwise the granted path runs at once.
     */
    private void checkAndRequestRunTimePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_PERMISSION_MULTIPLE);
                return;
            }
        }

        onRunTimePermissionGranted();
    }

    /**
     * Places the car marker at the last position stored in the session, with the default car icon.
     * If the session holds a car-type image URL, Picasso loads it into the marker at 40×80. The
     * camera is then centred on the marker. Any failure here, such as the map not being ready yet,
     * is caught and printed.
     */
    private void onRunTimePermissionGranted() {
        isDeninedRTPs = false;
        if (locationUtilObj == null)
            locationUtilObj = new LocationUtil(getActivity(), this);

        try {

            LatLng latLng = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());

            marker = new PicassoMarker(googleMapHomeFrag.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.livecar))));
            Utility.printLog("Picasso : " + sessionManager.getTypeImage());
            // An empty image URL keeps the bundled livecar icon.
            if (!"".equals(sessionManager.getTypeImage())) {

                Picasso.with(getActivity())
                        .load(sessionManager.getTypeImage())
                        .resize(40, 80)
                        .into(marker);
            }
            setCarMarker(latLng);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name it adds no marker; it only resets the map type and the location and zoom
     * controls once the map exists.
     */
    private void addDriverMarker() {

        if (googleMapHomeFrag != null) {
            googleMapHomeFrag.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);

        }
    }

    /**
     * For this fragment's request code, the loop stops at the first denied permission and notes
     * whether Android would still show a rationale for it. If fine is granted and coarse denied,
     * the denied flag ends up true. An empty result array, which Android sends when the request is
     * interrupted, leads to no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_MULTIPLE) {
            if (grantResults.length > 0) {
                isDeninedRTPs = false;
                for (int i = 0; i < permissions.length; i++) {
                    String per = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isDeninedRTPs = true;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            showRationaleRTPs = shouldShowRequestPermissionRationale(per);
                        }
                        break;
                    }
                }
                // Called for both outcomes; onRunTimePermissionDenied branches on isDeninedRTPs.
                onRunTimePermissionDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * shouldShowRequestPermissionRationale returns false once the user has chosen not to be asked
     * again, so in that case the app shows a dialog instead of asking a second time; when it is
     * true, the request is repeated.
     */
    private void onRunTimePermissionDenied() {
        if (isDeninedRTPs)
            if (!showRationaleRTPs) {
                AppPermissionsRunTime.aDialogOnPermissionDenied(getActivity());
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        else {
            // On the granted path the location layer is enabled first, then the marker is placed.
            googleMapHomeFrag.setMyLocationEnabled(true);
            onRunTimePermissionGranted();
        }
    }

    /**
     * Switches the driver on or off the job.
     *
     * @param master_status :- status sent to the server
     */
    private void updateMasterStatus(final String master_status) {
        // Sends the requested on- or off-the-job status with the current GMT time.
        // updateMasterStatusHandler applies the change only after the server accepts it;
        // master_status is final so the callback can pass it along.
        mDialog.setMessage(getResources().getString(R.string.progress_loading));
        mDialog.setCancelable(false);
        mDialog.show();

        String dateTime = Utility.getCurrentGmtTime();
        JSONObject obj1 = new JSONObject();
        try {
            obj1.put("ent_sess_token", sessionManager.getSessionToken());
            obj1.put("ent_dev_id", sessionManager.getDeviceId());
            obj1.put("ent_status", master_status);
            obj1.put("ent_date_time", dateTime);

            // the session token is kept out of the log
            JSONObject loggedRequest = new JSONObject(obj1.toString());
            loggedRequest.remove("ent_sess_token");
            Utility.printLog("HomeFragment Request = " + loggedRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.driverservice.example/services.php/updateMasterStatus",
                    OkHttp3Connection.Request_type.POST, obj1, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("HomeFragment Response = " + result);
                            updateMasterStatusHandler(result, master_status);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("HomeFragment Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only errFlag 0 together with errNum 69 changes state; other errNum values under errFlag 0 do
     * nothing. errFlag 1 goes to the shared API error handler, and any other flag shows errMsg as
     * a toast. A null or empty body, or JSON missing one of the three fields, is logged and
     * ignored.
     */
    private void updateMasterStatusHandler(String rcvdJsonResponse, String masterStatus) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        if (rcvdJsonResponse == null || "".equals(rcvdJsonResponse)) {
            Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
            return;
        }

        try {
            JSONObject response = new JSONObject(rcvdJsonResponse);
            int errFlag = response.getInt("errFlag");
            int errorNum = response.getInt("errNum");
            String errorMsg = response.getString("errMsg");
            Utility.printLog("HomeFrag updateMasterStatusHandler errorNum : " + errorNum + " errorFlag:" + errFlag + "  errorMsg: " + errorMsg);

            if (errFlag == 0) {
                switch (errorNum) {
                    case 69:
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        // The direction comes from the status that was requested, not from
                        // anything in the response.
                        if (AppConstants.getOffTheJob.value.equals(masterStatus)) {
                            sessionManager.setIsDriverOnJob(false);
                            on_lay.setVisibility(View.GONE);
                            off_lay.setVisibility(View.VISIBLE);
                            // Going off the job stops the location service and tells the
                            // foreground service to stop; the on-the-job branch starts both.
                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            stopPubNubService();
                            if (googleMapHomeFrag != null)
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                        } else {
                            sessionManager.setIsDriverOnJob(true);
                            on_lay.setVisibility(View.VISIBLE);
                            off_lay.setVisibility(View.GONE);
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            startPubNubService();
                            if (googleMapHomeFrag != null)
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                        }
                        break;
                }

            } else if (errFlag == 1) {
                Utility.apiErrorResponseHandler(getActivity(), errorNum, errorMsg);

            } else {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);
        }
    }

    /**
     * On each resume: plays the cancel sound and shows an alert once after a passenger
     * cancellation, stops the popup's ringtone, and shows any pending tip or notification. It then
     * marks the home screen as open, restarts location updates, registers the push receiver, and
     * refreshes the appointment status, or warns when offline.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (VariableConstants.PassengerCanceled) {
            // The previous player is released before a new one is created, so only one holds
            // native audio resources.
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.tripcancle);
            mediaPlayer.start();
            myAlertDialogs.adMoveToMainActivity(getActivity(), getResources().getString(R.string.alert_notification), VariableConstants.PassengerCanceledMSG, 1);
            // The flag and message are cleared so the alert and sound play only once per
            // cancellation.
            VariableConstants.PassengerCanceled = false;
            VariableConstants.PassengerCanceledMSG = "";
        }
        if (PopupActivity.mediaPlayer != null) {

            if (PopupActivity.mediaPlayer.isPlaying())
                PopupActivity.mediaPlayer.stop();
        }
        if (VariableConstants.TIPA.equals(MyPubnub.A_TIP)) {
            Utility.showAlertDialog(getResources().getString(R.string.alert_notification), VariableConstants.TIP_MESSAGE, getContext());
            VariableConstants.TIPA = "";
        }
        // A stored notification is shown and cleared unless launchAction equals 7, in which case
        // it stays stored.
        if (!sessionManager.getNotificationMessage().isEmpty() && VariableConstants.launchAction != 7) {
            myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
            sessionManager.setNotificationMessage("");
        }
        sessionManager.setIsHomeFragmentisOpened(true);
        // Location settings are checked and updates restarted on every resume, so a fix can arrive
        // while this screen is showing.
        if (locationUtilObj != null) {
            locationUtilObj.checkLocationSettings();
            locationUtilObj.restart_location_update();
        }
        if (receiver != null) {
            // receiver is set in onCreate, so this registration always happens, and the unregister
            // in onPause always has a matching registration.
            getActivity().registerReceiver(receiver, filter);
        }
        // The status fetch can leave this screen, since an active trip opens ArrivedActivity and
        // finishes the host activity.
        if (Utility.isNetworkAvailable(getActivity()))
            getMasterAppointmentStatus();
        else {
            new MyAlertDialogs().adNotificationAlert(getActivity(), getActivity().getString(R.string.text_alert_schedual), getActivity().getString(R.string.no_internet), false);
            Toast.makeText(getActivity(), "No internet in on resume", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Centres the camera on the position at zoom 16 and moves the existing marker there; either
     * step is skipped if its object is still null.
     */
    public void setCarMarker(final LatLng latLng) {
        if (googleMapHomeFrag != null) {
            googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
        }
        if (marker != null) {
            marker.getmMarker().setPosition(latLng);
        }
    }

    /**
     * Unregisters the receiver registered in onResume; unregistering a receiver that was never
     * registered would throw IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        sessionManager.setIsHomeFragmentisOpened(false);
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * this api will show the trip detal and update the layout
     */
    private void getMasterAppointmentStatus() {
        // Asks the server for the driver's current appointment, sending the user type, the current
        // GMT time and an empty appointment date. It is called from onResume, from push actions
        // "7" and "51", and after a manual booking succeeds; appointmentStatusHandler does the
        // routing.
        mDialog.setMessage(getResources().getString(R.string.progress_loading));
        mDialog.setCancelable(false);
        mDialog.show();

        JSONObject obj1 = new JSONObject();
        try {
            obj1.put("ent_sess_token", sessionManager.getSessionToken());
            obj1.put("ent_dev_id", sessionManager.getDeviceId());
            obj1.put("ent_user_type", AppConstants.getUserType.value);
            obj1.put("ent_date_time", Utility.getCurrentGmtTime());
            obj1.put("ent_appnt_dt", "");

            // the session token is kept out of the log
            JSONObject loggedRequest = new JSONObject(obj1.toString());
            loggedRequest.remove("ent_sess_token");
            Utility.printLog("HomeFragment Request = " + loggedRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.driverservice.example/services.php/getApptStatus",
                    OkHttp3Connection.Request_type.POST, obj1, new OkHttp3Connection.OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The dialog is dismissed only while the fragment is still attached
                            // and the dialog is showing, since the response can arrive after the
                            // screen has gone.
                            if (getActivity() != null && mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("HomeFragment Response rad= " + result);
                            appointmentStatusHandler(result);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }

                            Utility.printLog("HomeFragment Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply with Gson into AppointmentStatusPojo. On errFlag 0 it stores the publish
     * radius, the arrival radius and the publish interval. It then routes by appointment status:
     * an active trip opens ArrivedActivity, a collect-amount state opens the invoice, and
     * otherwise the on/off panels are synced. The last-trip labels are updated after any flag. Any
     * exception stops processing at that point.
     */
    private void appointmentStatusHandler(String rcvdJsonResponse) {
        try {
            AppointmentStatusPojo appointmentStatusPojo = gson.fromJson(rcvdJsonResponse, AppointmentStatusPojo.class);

            if (appointmentStatusPojo.getErrFlag() == 0) {
                Bundle b = new Bundle();
                AppointmentDetailData appointmentDetailDatas = appointmentStatusPojo.getData();
                if (appointmentStatusPojo.getRadius() != null) {
                    // The radius must be an integer string; "100" stores 100, while "100.5" makes
                    // Long.parseLong throw, which skips everything after this point in the method.
                    sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(appointmentStatusPojo.getRadius()));
                    Utility.printLog("the min distance :" + sessionManager.getMinRadiusForPubnubPublish());
                }
                if (appointmentStatusPojo.getDriverCanArrivedOnlyRadiusOF() != null) {
                    VariableConstants.DriverCanArrivedOnlyRadiusOF = appointmentStatusPojo.getDriverCanArrivedOnlyRadiusOF();
                }
                if (appointmentStatusPojo.getPubnubInterval() != null) {
                    // The interval arrives in seconds and is stored in milliseconds: "5" becomes
                    // 5000.0.
                    sessionManager.setPubnubScheduleInterval(Float.parseFloat(appointmentStatusPojo.getPubnubInterval()) * 1000);
                    Utility.printLog("the min distance :" + sessionManager.getPubnubScheduleInterval());
                }

                // On-the-way, arrived and begin statuses all count as an active trip: the trip's
                // channel, drop point, booking id, currency and distance settings are stored
                // before ArrivedActivity opens.
                if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailDatas.getStatus())
                        || AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailDatas.getStatus())
                        || AppConstants.getAptStatus_Begin.value.equals(appointmentDetailDatas.getStatus())) {
                    VariableConstants.DRIVER_STATUS = appointmentDetailDatas.getStatus();
                    sessionManager.setjobId(appointmentDetailDatas.getBid());
                    sessionManager.setIsOrderStarted(true);
                    sessionManager.setPassengerChannel(appointmentDetailDatas.getChn());
                    sessionManager.setDropLongPub(appointmentDetailDatas.getDropLong());
                    sessionManager.setDropLatPub(appointmentDetailDatas.getDropLat());
                    sessionManager.setBid1(appointmentDetailDatas.getBid());
                    sessionManager.setBid(appointmentDetailDatas.getBid());
                    sessionManager.setChn(appointmentDetailDatas.getChn());
                    sessionManager.setDt(appointmentDetailDatas.getDt());
                    sessionManager.setCurrencySymbol(appointmentDetailDatas.getCurrencySymbol());
                    sessionManager.setCurrencyType(appointmentDetailDatas.getCurrencyType());
                    sessionManager.setDistanceType(appointmentDetailDatas.getDistanceParameter());
                    sessionManager.setDistanceDivider(appointmentDetailDatas.getDistanceMatrix());


                    Intent arrivedIntent = new Intent(getActivity(), ArrivedActivity.class);
                    b.putSerializable("APPOINTMENT", appointmentDetailDatas);
                    Utility.printLog("III Main appointmentDetailList " + appointmentDetailDatas);
                    arrivedIntent.putExtras(b);
                    startActivity(arrivedIntent);
                    // The host activity is finished so going back does not return to this screen
                    // during a trip.
                    getActivity().finish();

                } else if (AppConstants.getAptStatus_AmountCollect.value.equals(appointmentDetailDatas.getStatus()) || "12".equals(appointmentDetailDatas.getStatus())) {

                    // The status string must parse as an integer. An empty invoice list makes
                    // get(0) below throw, so InvoiceActivity1 is not started in that case.
                    sessionManager.setAppointmentStatus(Integer.parseInt(appointmentDetailDatas.getStatus()));
                    sessionManager.setSID(appointmentDetailDatas.getSid());
                    Utility.printLog("PKKKKKKK  appointmentDetailDatas.getSid() " + appointmentDetailDatas.getSid());
                    sessionManager.setBid(appointmentDetailDatas.getBid());
                    sessionManager.setBookingDetails(appointmentDetailDatas);
                    sessionManager.setCurrencySymbol(appointmentDetailDatas.getCurrencySymbol());
                    sessionManager.setCurrencyType(appointmentDetailDatas.getCurrencyType());
                    sessionManager.setDistanceType(appointmentDetailDatas.getDistanceParameter());
                    sessionManager.setDistanceDivider(appointmentDetailDatas.getDistanceMatrix());
                    sessionManager.setInvoice(appointmentDetailDatas.getInvoice().get(0));
                    startActivity(new Intent(getActivity(), InvoiceActivity1.class));

                } else {

                    // No active trip: the order flags are cleared, status 4 is stored, and the
                    // panels follow the server's driver status.
                    sessionManager.setIsOrderStarted(false);
                    sessionManager.setPassengerChannel("");
                    sessionManager.setAppointmentStatus(4);
                    if (AppConstants.getOnTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                        Utility.printLog("PKKKKKKk appointmentStatusPojo.getMasStatus() " + appointmentStatusPojo.getMasStatus());
                        sessionManager.setIsDriverOnJob(true);
                        on_lay.setVisibility(View.VISIBLE);
                        off_lay.setVisibility(View.GONE);
                        // The location service and foreground service are started only when
                        // LocationService is not already running, so repeated resumes do not start
                        // them again.
                        if (!Utility.isMyServiceRunning(LocationService.class, getActivity())) {
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            startPubNubService();
                        }
                    } else if (AppConstants.getOffTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                        sessionManager.setIsDriverOnJob(false);
                        on_lay.setVisibility(View.GONE);
                        off_lay.setVisibility(View.VISIBLE);
                        getActivity().stopService(ApplicationController.getLocationServiceIntent());
                        stopPubNubService();
                    }
                }

            } else if (appointmentStatusPojo.getErrFlag() == 1) {
                // The order-started flag is cleared before the shared API error handler runs.
                sessionManager.setIsOrderStarted(false);

                Utility.apiErrorResponseHandler(getActivity(), appointmentStatusPojo.getErrNum(), appointmentStatusPojo.getErrMsg());

            } else if(appointmentStatusPojo.getErrFlag() == 1&&appointmentStatusPojo.getErrNum()==7){
                myAlertDialogs.adNotificationAlert(getActivity(), getActivity().getString(R.string.text_alert_schedual), appointmentStatusPojo.getErrMsg(), true);

            }else {
                Toast.makeText(getActivity(), appointmentStatusPojo.getErrMsg(), Toast.LENGTH_SHORT).show();
            }
            // Runs after every errFlag branch. A last-trip time whose time part is 14:05:00
            // displays as "2:05 PM"; an empty value shows "NA".
            if (!"".equals(appointmentStatusPojo.getLastTripTime())) {

                Date date = sdfStandard.parse(appointmentStatusPojo.getLastTripTime());
                String time = simpleDateFormat.format(date);
                tvLastTripTime.setText(time);

            } else {
                tvLastTripTime.setText("NA");

            }

            // The car type label is set only when the server sends a non-empty value; otherwise it
            // keeps its previous text.
            if (!("").equals(appointmentStatusPojo.getCarType()))
                tvLastTripCarType.setText(appointmentStatusPojo.getCarType());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location errors are ignored; the screen keeps the last stored position.
     */
    @Override
    public void location_Error(String error) {

    }

    /**
     * Stores a fix only when neither coordinate is exactly 0 or -1, then refreshes the map
     * controls and recentres on the stored position. A latitude of 0.0, for example, shows the
     * no-address toast and keeps the previous position.
     */
    @Override
    public void updateLocation(Location location) {

        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();

        if (latLng[0] != -1 && latLng[0] != 0 && latLng[1] != -1 && latLng[1] != 0) {
            // Coordinates are saved as strings, and the marker is moved using the values read back
            // from the session, so the stored and displayed positions match.
            sessionManager.setDriverCurrentLat("" + latLng[0]);
            sessionManager.setDriverCurrentLng("" + latLng[1]);
            addDriverMarker();
            setCarMarker(new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng()));
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_no_current_address), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the foreground PubNub service.
     */
    public void startPubNubService() {
        // Sends ACTION_START to ForegroundService through startService.
        Intent intent = new Intent(getActivity(), ForegroundService.class);
        intent.setAction(ForegroundService.ACTION_START);
        getActivity().startService(intent);
    }

    /**
     * Stopping also goes through startService, with ACTION_STOP, so ForegroundService handles the
     * stop itself rather than being stopped from outside.
     */
    public void stopPubNubService() {
        Intent intent = new Intent(getActivity(), ForegroundService.class);
        intent.setAction(ForegroundService.ACTION_STOP);
        getActivity().startService(intent);
    }
}
