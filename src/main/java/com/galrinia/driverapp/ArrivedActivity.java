/*
 * Drives the driver's screen for one active booking, moving it through accepted, on-the-way,
 * arrived, begun and completed as the driver drags a slider past its threshold. Each step posts to
 * the status endpoint, and updateAptStatusHandler then refreshes labels, session flags and the
 * PubNub status broadcast. The booking object from the launching intent is the state shared across
 * the activity; drop-address changes from broadcasts, PubNub messages, the session and the place
 * picker are all folded into it. A one-second timer chain, car-marker animation on location fixes,
 * and GPS and permission handling run alongside. onPause and onResume hand timer and receiver
 * state back and forth through SessionManager.
 */
package com.galrinia.driverapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.pojo.GeocodingResponse;
import com.galrinia.pojo.UpdateStatusPojo;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.AppPermissionsRunTime;
import com.galrinia.utility.LocationUtil;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.MyService;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.PicassoMarker;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Slider;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;
import com.galrinia.utility.radius_interval;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready callback for marker setup, the location listener for car animation and
 * distance text, and one click handler shared by every tappable view.
 */
public class ArrivedActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, LocationUtil.GetLocationListener
{
	private TextView tv_service_loc;
	private TextView tv_distance;
	private TextView tv_pay_type;
	private TextView tv_passenger_name;
	private TextView tv_passengerfulladdress;
	private TextView tv_status;
	private TextView tv_status_text;
	private TextView tv_timer;
	private TextView tv_cancel;
	private TextView tv_job_id;
	private LinearLayout ll_address;
	private ImageView iv_phone;
	private ImageView iv_towing;
	/**
	 * Sound played each time a cancellation, completion or drop-location update is announced to
	 * the driver.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Built once in onCreate without a title bar and reused by ConformDialog on every tap of the
	 * towing button.
	 */
	private Dialog ConfirmTowing;

	private SupportMapFragment mapFragment;
	private LocationManager lm;
	private IntentFilter filter;
	private BroadcastReceiver receiver;
	/**
	 * Kept so showAlertLocationUpdate can remove the old drop pin before placing the new one.
	 */
	private Marker dropMarker;
	private Gson gson;
	private MyPubnub myPubnub;
	/**
	 * Wraps the live car marker so Picasso can load the vehicle-type image into it;
	 * animateCarMarker and setCarMarker move it and do nothing while it is null.
	 */
	private PicassoMarker marker;
	private LocationUtil locationUtil;
	/**
	 * The booking being worked; its status string decides which branch most methods take, and it
	 * is updated in place as each status call succeeds.
	 */
	private AppointmentDetailData appointmentDetailData;

	/**
	 * Built by the call dialog and read later by onPermissionGranted(100), so it must be set
	 * before that request code is checked.
	 */
	private Intent dialIntent;
	private Slider seekBar;
	private GoogleMap googleMapJobDtlAct;
	/**
	 * The list most recently passed to the permission checker; onPermissionResult reuses it when
	 * asking again after a denial.
	 */
	private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;

	private MyAlertDialogs myAlertDialogs;
	private ProgressDialog mDialog;
	/**
	 * Created in onResume only when fine location is granted, so onPause checks it for null before
	 * removing it.
	 */
	private GpsStatus.Listener gpsListner;
	/**
	 * The last two fixes; the bearing between them rotates the car marker.
	 */
	private Location mCurrentLoc, mPreviousLoc;
	private SessionManager sessionManager;
	private RelativeLayout rl_timer;

	int tag=0;
	/**
	 * Filled by onRequestPermissionsResult from the first permission in the result, then read by
	 * onPermissionResult to choose between a rationale re-request and the denied dialog.
	 */
	private boolean isDeninedRTPs = true, showRationaleRTPs = false;
	/**
	 * Counted up once per tick by jobTimer, saved to the session when paused, and rebuilt from the
	 * saved value plus the paused gap in onResume.
	 */
	private int timecunsumedsecond = 0;	// jobTimer time in seconds
	/**
	 * Cleared in onPause; the next timer tick sees false, saves the pause time and elapsed
	 * seconds, and stops rescheduling.
	 */
	private boolean runTimer=true;
	/**
	 * Generation counter: each jobTimer call takes a new number, and a pending tick whose number
	 * no longer matches ends, so only one chain ticks at a time.
	 */
	private int timerChain;
	/**
	 * Drop address found by the geocoding tasks and sent with the completion request.
	 */
	private String dropAdrs="";
	/**
	 * One-element final array so the anonymous receiver and dialog callbacks can flip it; it
	 * blocks a second location-update alert while one is open.
	 */
	final boolean[] dialogopen = {false};
	/**
	 * Starts null, which is why every dismiss call on it is wrapped in a try block.
	 */
	AlertDialog alertDialogGPSReturn = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The towing dialog is prepared before setContentView; its window feature must be
		// requested before any content is set on it.
		ConfirmTowing = new Dialog(ArrivedActivity.this);
		ConfirmTowing.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_arrived);
		// Keeps the display on while the driver has this booking open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		overridePendingTransition(R.anim.enter, R.anim.exit2);

		mediaPlayer=MediaPlayer.create(ArrivedActivity.this, R.raw.bh);

		try {
			getActionBar().hide();
		}catch (NullPointerException e){
			e.printStackTrace();
		}

		// The booking must be read before initLayout, which checks its manual-booking flag; a
		// missing APPOINTMENT extra fails here.
		appointmentDetailData = (AppointmentDetailData) getIntent().getExtras().getSerializable("APPOINTMENT");
		initLayout();
		locationUtil = new LocationUtil(ArrivedActivity.this, ArrivedActivity.this);

		// The listener is attached to the shared PubNub client so drop-updated messages also
		// arrive through subscribeCallback.
		myPubnub = MyPubnub.getInstance(this);
		myPubnub.getPubnubInstance().addListener(subscribeCallback);

		gson = new Gson();
		// getMapAsync leads to onMapReady, which runs the location permission check and then
		// places the pickup and drop markers.
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_jobDetailAction);
		mapFragment.getMapAsync(this);

		myAlertDialogs = new MyAlertDialogs();
		mDialog = Utility.GetProcessDialog(ArrivedActivity.this);

		sessionManager = new SessionManager(ArrivedActivity.this);

		// Shows the running distance from the session with two decimals, e.g. 3.456 shows as
		// "3.46" followed by the unit.
		tv_distance.setText(" " + String.format("%.2f", sessionManager.getDistance()) + " " + sessionManager.getDistanceType());

		tv_job_id.setText(getResources().getString(R.string.job_id) + " " + appointmentDetailData.getBid());
		// A payment type of "1" shows cash; any other value, including empty, shows credit.
		if (appointmentDetailData.getPayMentType().equals("1"))
			tv_pay_type.setText(getResources().getString(R.string.cash));

		else
			tv_pay_type.setText(getResources().getString(R.string.credit));

		tv_passenger_name.setText(appointmentDetailData.getCustomerName());

		// Runtime permissions exist only from Android M; on older versions the location helper is
		// built directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			myPermissionConstantsArrayList = new ArrayList<>();
			myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
			myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
			myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);

			// Request code 123 has no case in onRequestPermissionsResult, so a reply to it goes to
			// the default branch.
			if (AppPermissionsRunTime.checkPermission(ArrivedActivity.this, myPermissionConstantsArrayList, 123))
			{
				new LocationUtil(ArrivedActivity.this, ArrivedActivity.this);
			}
		}
		else
		{
			new LocationUtil(ArrivedActivity.this, ArrivedActivity.this);
		}

		// set BroadCast Receiver
		filter = new IntentFilter();
        // The receiver is only built here; it is registered in onResume and unregistered in
        // onPause, so it hears broadcasts only while the screen is in front.
        filter.addAction(MyPubnub.ACTION_PUSH);
		filter.addAction("com.dropoff.location");
		filter.addAction("com.driver.ziride.intent.action.PUBNUB_MESSAGE");
		filter.addAction(MyPubnub.ACTION_PUBNUB_MESSAGE);

		// Handles two kinds of intent: keyed extras with an action and payload, and a raw JSON
		// string under MESSAGE_PUBNUB.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					// The action extra picks the branch; the payload is the text shown in any
					// dialog that takes the driver back to the main screen.
					Bundle bundle = intent.getExtras();
					String messageReceived = bundle.getString("action");
					String messageBody = bundle.getString("payload");
					Utility.printLog("booking cancelled from cus 11");
					// A passenger cancellation clears the global cancel flags, stores appointment
					// status 4 in the session and leaves for the main screen with the payload
					// message.
					if(MyPubnub.A_PASSENGER_CANCELLED.equals(messageReceived))
					{
						VariableConstants.PassengerCanceled = false;
						VariableConstants.PassengerCanceledMSG = "";
						mediaPlayer.start();
						Utility.printLog("booking cancelled from cus 1");
						sessionManager.setAppointmentStatus(4);
						myAlertDialogs.adMoveToMainActivity(ArrivedActivity.this, getResources().getString(R.string.app_name), messageBody, 0);					}

					// This action leads to the same exit as a cancellation: status 4 and the
					// dialog that moves to the main screen.
					if("555".equals(messageReceived))
					{
						mediaPlayer.start();
						Utility.printLog("booking completed from cus 1");

						sessionManager.setAppointmentStatus(4);
						myAlertDialogs.adMoveToMainActivity(ArrivedActivity.this, getResources().getString(R.string.app_name), messageBody, 0);

					}

					// Either drop-updated action opens one alert; dialogopen stays true until the
					// driver taps OK, so repeats in the meantime are ignored.
					if(MyPubnub.A_DROP_UPDATED.equals(messageReceived) ||  MyPubnub.A_DROP_UPDATED_TOO.equals(messageReceived))
					{
						if (!dialogopen[0]) {
							dialogopen[0] = true;
							mediaPlayer.start();
							String dropAddress = bundle.getString("adr");
							String ltg = bundle.getString("ltg");
							// The "ltg" extra holds "lat,lng", e.g. "12.5,77.6" splits into "12.5"
							// and "77.6".
							String latLng[] = ltg.split(",");
							showAlertLocationUpdate(latLng[0], latLng[1], dropAddress);
						}
					}

					// Shows the message stored in the session, then empties it so it is not shown
					// twice.
					if(MyPubnub.A_NOTIFICATION.equals(messageReceived))
					{
						myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(),ArrivedActivity.this);
						sessionManager.setNotificationMessage("");
					}
				}
                catch (ArithmeticException e)
                {
					e.printStackTrace();
				}

				// The JSON form is checked after the extras branches, so one intent can trigger
				// both.
				String mMessage = intent.getStringExtra("MESSAGE_PUBNUB");

				Utility.printLog("420 420 : "+ mMessage);
				if (mMessage!=null)
				{
					Utility.printLog("420 420 : "+ mMessage);

					try
					{
						JSONObject JSO = new JSONObject(mMessage);

						// An "a" of 10, numeric or as text, plays the sound and leaves with the
						// fixed booking-cancelled message.
						if (JSO.getInt("a") == 10 || JSO.getString("a").matches("10")){

							Utility.printLog("passenger cancelled booking  "+ mMessage);
							mediaPlayer.start();
							myAlertDialogs.adMoveToMainActivity(ArrivedActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.booking_cancelled), 0);



						}
						// An "a" of 16 raises the location alert from the drop fields already
						// stored in the session, not from this message.
						if (JSO.getInt("a") == 16)
						{
							if (!dialogopen[0]) {
								dialogopen[0] = true;
								mediaPlayer.start();
								showAlertLocationUpdate(sessionManager.getDropLat(), sessionManager.getDropLong(), sessionManager.getDropAdr());
							}
						}
						// An "a" of 14 leaves for the main screen with a fixed message from
						// resources.
						if (JSO.getInt("a") == 14)
						{
                            myAlertDialogs.adMoveToMainActivity(ArrivedActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.pulls_computer), 0);

                        }
					}catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

		};

		// Starts the first timer chain; because runTimer is now true, the restart branch in
		// onResume is skipped until onPause clears it.
		runTimer=true;
		jobTimer();

		// The service is stopped here and started again at the end of onResume.
		stopService(new Intent(ArrivedActivity.this, MyService.class));
	}

	/**
	 * Binds views, sets the Lato font, wires click targets and installs the slider callback that
	 * turns a drag into the next status request.
	 */
	private void initLayout()
	{
		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

		tv_service_loc = (TextView) findViewById(R.id.tv_service_loc_jobDetailAct);
		tv_service_loc.setTypeface(type);

		tv_distance = (TextView) findViewById(R.id.tv_distance_jobDetailAct);

		tv_job_id = (TextView) findViewById(R.id.tv_job_id_jobDetailAct);
		tv_job_id.setTypeface(type);

		tv_status = (TextView) findViewById(R.id.tv_status_jobDetailAct);
		tv_status.setTypeface(type);

		tv_pay_type = (TextView) findViewById(R.id.tv_pay_type_jobDetailAct);
		tv_pay_type.setTypeface(type);

		tv_passenger_name = (TextView) findViewById(R.id.tv_passenger_name_jobDetailAct);
		tv_passenger_name.setTypeface(type);

		tv_passengerfulladdress = (TextView) findViewById(R.id.tv_pnumber_jobDetailAct);
		tv_passengerfulladdress.setTypeface(type);

		ll_address = (LinearLayout) findViewById(R.id.ll_edit_address);
		// For manual bookings the address row becomes tappable to open the place picker, and the
		// driver-detail panel is hidden.
		if(appointmentDetailData.getMannualBooking().equals("1"))
		{
			ll_address.setOnClickListener(this);

			RelativeLayout rl_driver_details=(RelativeLayout)findViewById(R.id.rl_driver_detail);
			rl_driver_details.setVisibility(View.GONE);
		}

		tv_status_text = (TextView) findViewById(R.id.tv_status_name_jobDetailAct);
		tv_status_text.setTypeface(type);

		tv_timer=(TextView)findViewById(R.id.tv_timer_jobDetailAct);
		tv_timer.setTypeface(type);

		tv_cancel = (TextView) findViewById(R.id.tv_cancel_jobDetailAct);
		tv_cancel.setTypeface(type);
		tv_cancel.setOnClickListener(this);

		RelativeLayout rl_google_map = (RelativeLayout) findViewById(R.id.rl_google_jobDetailAct);
		rl_google_map.setOnClickListener(this);

		RelativeLayout rl_waze_map = (RelativeLayout) findViewById(R.id.rl_waze_jobDetailAct);
		rl_waze_map.setOnClickListener(this);

		iv_phone = (ImageView) findViewById(R.id.iv_phone_jobDetailAct);
		iv_phone.setOnClickListener(this);

		iv_towing = (ImageView) findViewById(R.id.image_yes);
		iv_towing.setOnClickListener(this);

		(findViewById(R.id.iv_message_jobDetailAct)).setOnClickListener(this);

		rl_timer=(RelativeLayout) findViewById(R.id.rl_timer_jobDetailAct);

		// The slider drives each status step; which request goes out depends on the booking's
		// current status.
		seekBar = (Slider) findViewById(R.id.seekbar);
		seekBar.setSliderProgressCallback(new Slider.SliderProgressCallback() {
			@Override
			public void onSliderProgressChanged(int sliderprgress)
			{
				// Progress of 75 or more counts as a confirmed drag and snaps to 100; anything
				// less springs back to 0, e.g. a release at 60 sends nothing.
				if (seekBar.getProgress() >= 75)
				{
					tv_status_text.setVisibility(View.VISIBLE);
					seekBar.setProgress(100);

					if (Utility.isNetworkAvailable(ArrivedActivity.this))
					{
						// Accepted moves to on-the-way, on-the-way to arrived if within range,
						// arrived to begun, and begun starts the completion chain.
						if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.getStatus())) {
							updateAptStatus(AppConstants.getAptStatus_OnTheWay.value);

						} else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.getStatus())) {

							// Arriving is only allowed within the configured radius of the pickup point
							double radiusDistance = MyService.distance(sessionManager.getDriverCurrentLat(),sessionManager.getDriverCurrentLng(), Double.parseDouble(appointmentDetailData.getLt()), Double.parseDouble(appointmentDetailData.getLg()), "meters");
							Utility.printLog("radiusDistance is : " + radiusDistance + "  , getArrivedRadius : " + VariableConstants.DriverCanArrivedOnlyRadiusOF);
							// The radius setting is a string parsed each time; with "200", a
							// distance of 150 m sends arrived while 250 m shows the alert and
							// resets the slider.
							if ( radiusDistance <  Double.parseDouble(VariableConstants.DriverCanArrivedOnlyRadiusOF)) {
								updateAptStatus(AppConstants.getAptStatus_Arrived.value);


							} else {

								// Builds text such as "<prefix> 200mt <suffix>" from the
								// configured radius and two resource strings.
								String message = getResources().getString(R.string.you_cannot_arrived_without)+
										" ".concat(VariableConstants.DriverCanArrivedOnlyRadiusOF).concat("mt ") + getResources().getString(R.string.from_your_customer);

								Utility.showAlertDialog(getResources().getString(R.string.app_name), message, ArrivedActivity.this);
								seekBar.setProgress(0);
							}

						} else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.getStatus())) {
							updateAptStatus(AppConstants.getAptStatus_Begin.value);
						} else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus())) {

							// The dialog is shown before geocoding, so when updateAptStatus runs
							// for completion its isShowing check skips a second show.
							mDialog.setMessage(getResources().getString(R.string.loading));
							mDialog.setCancelable(false);
							mDialog.show();

							// The current position goes in as strings because BackgroundGetAddress
							// parses them back to doubles for the Geocoder.
							String latlng[] = {(sessionManager.getDriverCurrentLat()) + "", sessionManager.getDriverCurrentLng() + ""};
							new BackgroundGetAddress().execute(latlng);
						}
					}
					else
					{
						// With no network the slider resets so the driver can try again.
						seekBar.setProgress(0);
						Utility.showAlertDialog(getResources().getString(R.string.oops),
								getResources().getString(R.string.no_internet), ArrivedActivity.this);
					}
				}
				else
				{
					seekBar.setProgress(0);
					tv_status_text.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * Rebuilds the screen for the booking's status, restores the timer from the session where
	 * needed, registers the receiver and GPS listener, and starts the service.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Closes any GPS settings alert left from before; the try covers the case where none was
		// ever shown.
		try {
			alertDialogGPSReturn.dismiss();
		}catch (Exception e){
			e.printStackTrace();
		}
		// A location update flagged elsewhere while this screen was away is shown now, reading the
		// address from the stored bundle and "lat,lng" from ltng.
		if(VariableConstants.booleanLocationUpdated)
		{
			mediaPlayer.start();
			VariableConstants.booleanLocationUpdated=false;
			String dropAddress = VariableConstants.bundle.getString("adr");
			String ltg = VariableConstants.ltng;
			String latLng[] = ltg.split(",");
			showAlertLocationUpdate(latLng[0], latLng[1], dropAddress);

		}

		// A towing status of "2" hides the driver-detail panel; otherwise car and service details
		// are filled in.
		if (appointmentDetailData.getTowingStatus().matches("2")) {

			LinearLayout ll_driver_details=(LinearLayout) findViewById(R.id.ll_driver_detail);
			ll_driver_details.setVisibility(View.GONE);

		}
		else {
			TextView tv_carname_jobdtlact = (TextView) findViewById(R.id.tv_carname_jobdtlact);
			TextView tv_vehicle_name = (TextView) findViewById(R.id.tv_vehicle_name);

			tv_carname_jobdtlact.setText(appointmentDetailData.getCarMakeModelYear());

			// Appointment type "2" shows the service name, advance label and date in bold red.
			if (appointmentDetailData.getApptType().equals("2")) {
				tv_vehicle_name.setText(appointmentDetailData.getServiceName() + "-" + getResources().getString(R.string.advanceText1) + "-(" + appointmentDetailData.getDt() + ")");
				tv_vehicle_name.setTypeface(Typeface.DEFAULT_BOLD);
				tv_vehicle_name.setTextColor(Color.RED);
			} else {
				tv_vehicle_name.setText(appointmentDetailData.getServiceName());
			}
		}

		// Paired with the unregister in onPause.
		if (receiver!=null)
			registerReceiver(receiver, filter);

		// Location updates are stopped in onPause and restarted here.
		locationUtil.restart_location_update();

		// Accepted: elapsed time is set to -1 so the next restore starts from zero, and the start
		// label and cancel option appear.
		if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.getStatus()))
		{
			sessionManager.setElapsedTime(-1);
			sessionManager.setBeginJourney(true);
			rl_timer.setVisibility(View.VISIBLE);
			iv_towing.setVisibility(View.GONE);
			sessionManager.setStartCalDistance(true);
			tv_service_loc.setText(getResources().getString(R.string.pickup));
			tv_passengerfulladdress.setText(appointmentDetailData.getAdr2());
			tv_status_text.setText(getResources().getString(R.string.start));
			tv_cancel.setVisibility(View.VISIBLE);
			iv_towing.setVisibility(View.GONE);

		}
		else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.getStatus()))
		{
			// runTimer is false only after onPause, so the timer is restarted here only after the
			// screen has been paused.
			if(!runTimer)
			{
				sessionManager.setBeginJourney(true);
				rl_timer.setVisibility(View.VISIBLE);
				iv_towing.setVisibility(View.GONE);
				// A negative stored elapsed time means no saved progress, so counting restarts
				// from zero.
				if(sessionManager.getElapsedTime()>=0)
				{
					String timePStr = sessionManager.getTimeWhile_Paused();
					// "-1" marks no pause time saved; otherwise the gap since the pause is added,
					// e.g. 120 s saved plus a 4,600 ms gap gives 125 s.
					if (!"-1".equals(timePStr)) {
						//Stopped previously. Calculate elapsed time and so on.
						long timePL =Long.parseLong(timePStr);
						long timeElapsed=System.currentTimeMillis()-timePL;
						Utility.printLog("TIME ELAPSED EQUALS"+timeElapsed);
						timecunsumedsecond = sessionManager.getElapsedTime();
						timecunsumedsecond = timecunsumedsecond+Math.round(((float) timeElapsed)/1000.0f);  //converts nearest second
					}else{
						timecunsumedsecond=0;
					}
				}
				else
				{
					timecunsumedsecond=0;
				}
				runTimer=true;
				jobTimer();

			}
			tv_service_loc.setText(getResources().getString(R.string.pickup));
			tv_passengerfulladdress.setText(appointmentDetailData.getAdr2());
			tv_status_text.setText(getResources().getString(R.string.arrive));
			tv_cancel.setVisibility(View.VISIBLE);
			tv_status.setText(getResources().getString(R.string.on_the_way_txt));
			iv_towing.setVisibility(View.GONE);

		}
		else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.getStatus()))
		{
			tv_service_loc.setText(getResources().getString(R.string.pickup));
			tv_passengerfulladdress.setText(appointmentDetailData.getAdr2());
			tv_status_text.setText(getResources().getString(R.string.begin));
			tv_cancel.setVisibility(View.VISIBLE);
			tv_status.setText(getResources().getString(R.string.arrived_txt));
			iv_towing.setVisibility(View.GONE);

		}
		else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus()))
		{
			// A manual booking that reaches Begin stores appointment status 8 once, then resets
			// timer and drop fields so the driver picks a drop point.
			if(appointmentDetailData.getMannualBooking().equals("1"))
			{
				iv_phone.setVisibility(View.GONE);
				Utility.printLog("the status for ManualBooking :"+sessionManager.getAppointmentStatus());
				// The check against 8 keeps this reset from running again on later resumes.
				if(!(sessionManager.getAppointmentStatus()== 8)) {
					sessionManager.setAppointmentStatus(8);
					Utility.printLog("the status for ManualBooking afer assigned:"+sessionManager.getAppointmentStatus());
					sessionManager.setBeginJourney(true);

					// Setting elapsed to -1 makes the restore step just below start the timer at
					// zero.
					sessionManager.setElapsedTime(-1);
					sessionManager.setTimeWhile_Paused("");
					sessionManager.setDropLoc("-Not Set-");
					sessionManager.setDropLat("");
					sessionManager.setDropLong("");

				}

			}

			tv_cancel.setVisibility(View.GONE);
			// Towing status "0" shows the towing button instead of the timer and hides the address
			// row.
			if (appointmentDetailData.getTowingStatus().matches("0")) {
				iv_towing.setVisibility(View.VISIBLE);
				ll_address.setVisibility(View.GONE);
			} else {
				rl_timer.setVisibility(View.VISIBLE);
				iv_towing.setVisibility(View.GONE);

				// Same restore as the on-the-way case: stored seconds plus the paused gap, or zero
				// when nothing was saved.
				if(sessionManager.getElapsedTime()>=0)
				{

					String timePStr = sessionManager.getTimeWhile_Paused();

					if (!"-1".equals(timePStr))
					{
						//Stopped previously. Calculate elapsed time and so on.
						long timePL =Long.parseLong(timePStr);
						long timeElapsed=System.currentTimeMillis()-timePL;
						Utility.printLog("TIME ELAPSED EQUALS"+timeElapsed);
						timecunsumedsecond = sessionManager.getElapsedTime();
						timecunsumedsecond = timecunsumedsecond+Math.round(((float) timeElapsed)/1000.0f);  //converts nearest second

					}else{
						timecunsumedsecond=0;
					}
				}
				else
				{
					timecunsumedsecond=0;
				}
				// Restarts the timer only if onPause stopped it, so a second chain is not started.
				if(!runTimer)
				{


					runTimer = true;
					jobTimer();
				}
			}
			tv_status.setText(getResources().getString(R.string.begin_txt));
			tv_service_loc.setText(getResources().getString(R.string.dropoff));

			// The booking's own drop address wins; otherwise the session drop location is shown,
			// which may be the "-Not Set-" placeholder.
			if (appointmentDetailData.getDropAddress() != null && !"".equals(appointmentDetailData.getDropAddress()))
				tv_passengerfulladdress.setText(appointmentDetailData.getDropAddress());
			else
				tv_passengerfulladdress.setText(sessionManager.getDropLoc());


			Utility.printLog("mapstatus1="+sessionManager.getMapType() +"  "+ sessionManager.getDropLatPub()+"  "+ sessionManager.getDropLongPub());
			// Any published drop coordinates kept in the session are cleared once the job has
			// begun.
			if(!sessionManager.getDropLatPub().equals("") || !sessionManager.getDropLongPub().equals(""))
			{
				sessionManager.setDropLatPub("");
				sessionManager.setDropLongPub("");
			}
			tv_status_text.setText(getResources().getString(R.string.end));
		}

		// Without fine-location permission the method returns here, so neither the GPS listener
		// nor the service start below runs.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		// Shows the GPS settings alert when GPS stops and dismisses it on any later GPS event.
		gpsListner = new GpsStatus.Listener()
		{
			@Override
			public void onGpsStatusChanged(int event)
			{
				Log.d("GPS STATUS", "GPS : " + event);

				Log.d("GPS GpsStatus", "GPS : " + GpsStatus.GPS_EVENT_FIRST_FIX);
				switch (event) {
					case GpsStatus.GPS_EVENT_STARTED:

						try {
							alertDialogGPSReturn.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("GPS STATUS", "On");
						break;
					// Any earlier alert is dismissed first so only one settings alert is open at a
					// time.
					case GpsStatus.GPS_EVENT_STOPPED:

						try {
							alertDialogGPSReturn.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						alertDialogGPSReturn = new Utility().showSettingsAlert(ArrivedActivity.this);
						Log.d("GPS STATUS", "Off");
						break;
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						try {
							alertDialogGPSReturn.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.d("GPS STATUS", "On");

						break;
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
						Log.d("GPS STATUS", "On");
						try {
							alertDialogGPSReturn.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				}
			}
		};
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)	// Android 12 refuses GpsStatus listeners of apps targeting it
			lm.addGpsStatusListener(gpsListner);

		// Start Service
		startService(new Intent(ArrivedActivity.this, MyService.class));
	}

	/**
	 * Posts the given status to the server with booking, device and time fields, adds route or
	 * location data for statuses "7", "8" and "9", and hands the response to
	 * updateAptStatusHandler.
	 */
	private void updateAptStatus(final String status)
	{
	//	status 7	arrived at pick-up location
	//  status 8	begin
	//	status 9	end

		tv_status_text.setVisibility(View.VISIBLE);

		// Blocks input while the request runs; the dialog is closed in both callbacks.
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.setCancelable(false);

		if (!mDialog.isShowing())
			mDialog.show();

		// A JSONException while building stops filling the body, but the request is still sent
		// with the fields set so far.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
			jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
			jsonObject.put("ent_response", status);
			jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
			jsonObject.put("ent_appnt_dt", appointmentDetailData.getDt());
			jsonObject.put("ent_cityid", sessionManager.getCityId());
			jsonObject.put("ent_booking_id", appointmentDetailData.getBid());
 			sessionManager.setBid(appointmentDetailData.getBid());
			sessionManager.setSID(appointmentDetailData.getSid());

 			// Status "7" sends the route recorded for the arrival leg.
 			if("7".equals(status))
			{
				jsonObject.put("app_route", sessionManager.getArrivedRouteArray().toString());
			}

			// Status "8" sends the actual pickup position and the pickup route.
			if("8".equals(status))
			{
				jsonObject.put("ent_actual_pickup_lat", sessionManager.getDriverCurrentLat());
				jsonObject.put("ent_actual_pickup_lng", sessionManager.getDriverCurrentLng());
				jsonObject.put("app_route", sessionManager.getPickUpRouteArray().toString());
			}

			// Status "9" sends the geocoded drop address, the current position as drop, the
			// distance and the full route.
			if("9".equals(status))
			{
				jsonObject.put("ent_dropAddress", dropAdrs);
				jsonObject.put("ent_drop_lat", sessionManager.getDriverCurrentLat());
				jsonObject.put("ent_dropLong", sessionManager.getDriverCurrentLng());
				jsonObject.put("ent_dist", sessionManager.getDistanceInDouble());
				jsonObject.put("app_route", sessionManager.getRouteArray().toString());
			}

			// log the request without the session token
			JSONObject logObject = new JSONObject(jsonObject.toString());
			// The log copy is built from a serialized clone, so removing the token leaves the
			// request body intact.
			logObject.remove("ent_sess_token");
			Utility.printLog("JobDetailActivity request =  " + logObject);

		} catch (JSONException | JsonIOException e) {
			e.printStackTrace();
		}

		// Success goes through the radius/interval parse and then updateAptStatusHandler; errors
		// only reset the slider.
		OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/updateApptStatus", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
			@Override
			public void onSuccess(String result)
			{
				Utility.printLog("JobDetailActivity Response = " + result);
				try
				{
					// The response may also carry a publish radius and interval in seconds, e.g.
					// "5" becomes 5000 ms; any parse failure is caught and the status handling
					// still runs.
					radius_interval ri = gson.fromJson(result, radius_interval.class);
					sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(ri.getRadius()));
					sessionManager.setPubnubScheduleInterval(Float.parseFloat(ri.getPubnubInterval()) * 1000);
					Utility.printLog("setMinRadiusForPubnubPublish...  :" + sessionManager.getMinRadiusForPubnubPublish() + "   " + sessionManager.getPubnubScheduleInterval());
				}catch (Exception e){
					e.printStackTrace();
				}
				// The handler runs even when the radius parse failed, since that failure is caught
				// above.
				updateAptStatusHandler(result,status);
			}

			@Override
			public void onError(String error)
			{
				// On failure the dialog closes and the slider resets so the driver can drag again.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}

				tv_status_text.setTextColor(getResources().getColor(R.color.colorPrimary));

				seekBar.setProgress(0);
				tv_status_text.setVisibility(View.VISIBLE);
				Utility.printLog("JobDetailActivity Error" + error);
			}
		});
	}

	/**
	 * Turns a status response into screen and session changes, handles error codes, and publishes
	 * the new status over PubNub.
	 */
	private void updateAptStatusHandler(String res, final String status)
	{
		if (mDialog!=null)
		{
			mDialog.dismiss();
			mDialog.cancel();
		}
		// errFlag and errNum must be numeric strings; a malformed response throws here before any
		// branch runs.
		UpdateStatusPojo updateStatusPojo = gson.fromJson(res, UpdateStatusPojo.class);
		int flag = Integer.parseInt(updateStatusPojo.getErrFlag());
		int errorNumber = Integer.parseInt(updateStatusPojo.getErrNum());
		String errorMessage = updateStatusPojo.getErrMsg();

		// A flag of 0 means success; the recorded route is cleared because it has just been sent.
		if (flag == 0)
		{
			sessionManager.setRouteArray("");
			// On-the-way: marks the order started, stores appointment status 6 and switches labels
			// to the arrive step.
			if (AppConstants.getAptStatus_OnTheWay.value.equals(status))
			{
				sessionManager.setIsOrderStarted(true);
				seekBar.setProgress(0);
				Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_OnTheWay.value);
				sessionManager.setAppointmentStatus(6);
				sessionManager.setBeginJourney(false);

				tv_status.setText(getResources().getString(R.string.on_the_way_txt));
				tv_status_text.setText(getResources().getString(R.string.arrive));
				appointmentDetailData.setStatus(AppConstants.getAptStatus_OnTheWay.value);
				tv_service_loc.setText(getResources().getString(R.string.pickup));
				tv_passengerfulladdress.setText(appointmentDetailData.getAdr2());
				tv_cancel.setVisibility(View.VISIBLE);
				iv_towing.setVisibility(View.GONE);
				// Each success branch stops the service; the call at the end of the method starts
				// it again.
				stopService(new Intent(ArrivedActivity.this, MyService.class));

			} else if (AppConstants.getAptStatus_Arrived.value.equals(status))
			{
				// Unless towing status is "0", the distance count is zeroed at arrival so only the
				// next leg is measured.
				if(!appointmentDetailData.getTowingStatus().matches("0")){
					sessionManager.setDistance("0.0");
					sessionManager.setDistanceInDouble("");
					Utility.printLog("Distance made 0 in getAptStatus_Arrived");
				}
				seekBar.setProgress(0);
				Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Arrived.value);
				sessionManager.setAppointmentStatus(7);
				sessionManager.setBeginJourney(false);
				tv_status_text.setText(getResources().getString(R.string.begin));
				appointmentDetailData.setStatus(AppConstants.getAptStatus_Arrived.value);
				tv_service_loc.setText(getResources().getString(R.string.pickup));
				tv_passengerfulladdress.setText(appointmentDetailData.getAdr2());
				tv_status.setText(getResources().getString(R.string.arrived_txt));
				iv_towing.setVisibility(View.GONE);
				tv_cancel.setVisibility(View.VISIBLE);

				// Turns on distance counting for the trip from pickup.
				sessionManager.setStartCalDistance(true);

				stopService(new Intent(ArrivedActivity.this, MyService.class));

			} else if (AppConstants.getAptStatus_Begin.value.equals(status))
			{
				Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Begin.value);
				if(!appointmentDetailData.getTowingStatus().matches("0")){
					sessionManager.setDistance("0.0");
					sessionManager.setDistanceInDouble("");
					Utility.printLog("Distance made 0 in getAptStatus_Begin");
				}

				sessionManager.setAppointmentStatus(8);
				// Begin stores appointment status 8, marks the journey as begun and the passenger
				// as not yet dropped, and records the begin time.
				sessionManager.setBeginJourney(true);
				sessionManager.setIsPassengerDropped(false);
				Utility.printLog("mapstatus1="+sessionManager.getMapType() +"  "+ sessionManager.getDropLatPub()+"  "+ sessionManager.getDropLongPub());
				if(!sessionManager.getDropLatPub().equals("") || !sessionManager.getDropLongPub().equals(""))
				{
					sessionManager.setDropLatPub("");
					sessionManager.setDropLongPub("");
				}
				tv_status.setText(getResources().getString(R.string.begin_txt));
				seekBar.setProgress(0);
				sessionManager.setBeginTime(Utility.getCurrentTimeFormat());
				appointmentDetailData.setStatus(AppConstants.getAptStatus_Begin.value);
				tv_status_text.setText(getResources().getString(R.string.end));
				tv_service_loc.setText(getResources().getString(R.string.dropoff));
				// Towing status "0" shows the towing button; otherwise the timer and address row
				// appear.
				if (appointmentDetailData.getTowingStatus().matches("0")) {
					iv_towing.setVisibility(View.VISIBLE);
					ll_address.setVisibility(View.GONE);
				} else {
					rl_timer.setVisibility(View.VISIBLE);
					iv_towing.setVisibility(View.GONE);
					ll_address.setVisibility(View.VISIBLE);

				}
				tv_cancel.setVisibility(View.GONE);
				// An empty drop address shows the "-Not Set-" placeholder.
				if (!"".equals(appointmentDetailData.getDropAddress())) {
					tv_passengerfulladdress.setText(appointmentDetailData.getDropAddress());
				}else{
					tv_passengerfulladdress.setText("-Not Set-");
				}

				stopService(new Intent(ArrivedActivity.this, MyService.class));

			}
			else if (AppConstants.getAptStatus_Completed.value.equals(status))
			{
				Utility.printLog("BABY STATUS :" + AppConstants.getAptStatus_Completed.value);

				// Completion saves pickup and drop times, zeroes every distance counter, stores
				// booking and invoice for the main screen, then finishes this activity.
				sessionManager.setpickuptime(updateStatusPojo.getAppointment_dt());
				sessionManager.setdropuptime(updateStatusPojo.getDrop_dt());

				sessionManager.setBeginJourney(false);
				sessionManager.setIsPassengerDropped(true);
				sessionManager.setBeginJourney(false);
				sessionManager.setIsPassengerDropped(true);
				// The service's static distance is reset as well as the session values, so the
				// next booking starts from zero.
				MyService.distanceDriven = 0.0;
				sessionManager.setDistance("0.0");
				sessionManager.setDistanceInDouble("0.0");
				Utility.printLog("Distance made 0 in getAptStatus_Completed");

				Intent intent = new Intent(ArrivedActivity.this, MainActivity.class);
				sessionManager.setSid(appointmentDetailData.getSid());
				sessionManager.setBid(appointmentDetailData.getBid());
				sessionManager.setBookingDetails(appointmentDetailData);
				sessionManager.setInvoice(updateStatusPojo.getInvoice());
				sessionManager.setStartCalDistance(false);
				startActivity(intent);
				finish();
				stopService(new Intent(ArrivedActivity.this, MyService.class));

			}
			// The new status is kept globally after every successful step.
			VariableConstants.DRIVER_STATUS = status;


			Utility.printLog("getchannel publish ="+appointmentDetailData.getChn());

			// Every success except "9" is published on the booking's channel; completion is not
			// published from here.
			if (!status.equals("9")) {
				Utility.printLog("babyyyyyyyyyyyyyyyyyyyyyy ");
				MyPubnub.getInstance(ArrivedActivity.this).publishOrderStatus(appointmentDetailData.getBid(), appointmentDetailData.getChn(), appointmentDetailData.getDt(),status);
			}
		}
		else if (flag == 1 && errorNumber == 75)
		{
			// Error 75 shows the cancelled-booking alert and resets the slider.
			seekBar.setProgress(0);
			myAlertDialogs.adNotificationAlert(ArrivedActivity.this, getString(R.string.cancelled_booking_tittle), errorMessage, true);

		}
		else if (flag == 1 && errorNumber == 56)
		{
			// Error 56 starts the main screen in a fresh task, clearing this one.
			Intent intent = new Intent(ArrivedActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		else if (flag == 1)
		{
			// Other flagged errors go to the shared API error handler.
			seekBar.setProgress(0);
			Utility.apiErrorResponseHandler(ArrivedActivity.this, errorNumber, errorMessage);
		}
		else
		{
			// Any other flag value shows the server message as a toast.
			seekBar.setProgress(0);
			Toast.makeText(ArrivedActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
		}
		// Reached after every branch, so the service runs again after each status response.
		startService(new Intent(ArrivedActivity.this, MyService.class));
	}

	/**
	 * Keeps the map and enables gestures and the location button, then starts the location check
	 * that places the markers.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		googleMapJobDtlAct = googleMap;
		googleMapJobDtlAct.getUiSettings().setAllGesturesEnabled(true);
		googleMapJobDtlAct.getUiSettings().setScrollGesturesEnabled(true);
		googleMapJobDtlAct.getUiSettings().setCompassEnabled(false);
		googleMapJobDtlAct.getUiSettings().setMapToolbarEnabled(false);
		googleMapJobDtlAct.getUiSettings().setMyLocationButtonEnabled(true);
		onPermissionsCheck(12345);
	}

	/**
	 * Asks whether to call the customer; on yes builds the dial intent and places the call once the
	 * call permission is granted.
	 */
	private void showAlertDialogForCall(final String phoneNo)
	{
		new AlertDialog.Builder(ArrivedActivity.this)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage(getResources().getString(R.string.call_customer) + " " + phoneNo)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The number is put into a tel: URI; the call starts only once permission
						// code 100 is granted.
						dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
						onPermissionsCheck(100);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Maps request code 100 to the call permission and 12345 to both location permissions,
	 * continuing straight away when already granted; before Android M it skips the check.
	 */
	private void onPermissionsCheck(int requestCode)
	{
		// Reset on every call, so the list kept for a re-request always matches the current
		// request code.
		myPermissionConstantsArrayList = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			switch (requestCode)
			{
				case 100:
					myPermissionConstantsArrayList = new ArrayList<>();
					myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CALL);
					if (AppPermissionsRunTime.checkPermission(ArrivedActivity.this, myPermissionConstantsArrayList, requestCode))
					{
						onPermissionGranted(requestCode);
					}
					break;

				// When granted, the map is cleared and the blue my-location dot enabled before the
				// markers are placed.
				case 12345:
					myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_FINE_LOCATION);
					myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_ACCESS_COARSE_LOCATION);
					if (AppPermissionsRunTime.checkPermission(ArrivedActivity.this, myPermissionConstantsArrayList, requestCode))
					{
						// All permissions already granted,
						if (googleMapJobDtlAct != null)
						{
							googleMapJobDtlAct.clear();
							googleMapJobDtlAct.setMyLocationEnabled(true);   // ui setting "my location button" show blue color circle
						}
						onPermissionGranted(requestCode);
					}
					break;
			}
		}
		else
		{
			// Below Android M install-time permissions apply, so the action runs directly.
			switch (requestCode)
			{
				case 100:
					startActivity(dialIntent);
					break;

				case 12345:
					if (googleMapJobDtlAct != null)
					{
						googleMapJobDtlAct.clear();
						googleMapJobDtlAct.setMyLocationEnabled(true);   // ui setting "my location button" show blue color circle
					}
					onPermissionGranted(requestCode);
					break;
			}
		}
	}

	/**
	 * Runs the action for a granted request: code 100 dials and code 12345 works out pickup and
	 * drop points for the markers.
	 */
	private void onPermissionGranted(int requestCode)
	{
		switch (requestCode)
		{
			case 100:
				startActivity(dialIntent);
				break;

			// Coordinates default to 0.0; a drop left at 0.0 is skipped by addMarkers.
			case 12345:
				// Add markers on google map
				double pickup_lat = 0.0;
				double pickup_lng = 0.0;
				double drop_lat = 0.0;
				double drop_lng = 0.0;

				// Before the job begins, the booking's pickup point is used.
				if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.getStatus()))
				{
					pickup_lat = Double.parseDouble(appointmentDetailData.getLt());
					pickup_lng = Double.parseDouble(appointmentDetailData.getLg());

					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						drop_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						drop_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}
				else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.getStatus()))
				{
					pickup_lat = Double.parseDouble(appointmentDetailData.getLt());
					pickup_lng = Double.parseDouble(appointmentDetailData.getLg());

					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						drop_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						drop_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}
				else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.getStatus()))
				{
					pickup_lat = Double.parseDouble(appointmentDetailData.getLt());
					pickup_lng = Double.parseDouble(appointmentDetailData.getLg());

					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						drop_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						drop_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}
				else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus()))
				{
					// Once the job has begun, the driver's current position takes the pickup's
					// place.
					pickup_lat = sessionManager.getDriverCurrentLat();
					pickup_lng = sessionManager.getDriverCurrentLng();

					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						drop_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						drop_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}

				addMarkers(pickup_lat, pickup_lng, drop_lat, drop_lng);
				break;
		}
	}

	/**
	 * Only the first permission in the result is checked; a denial also records whether Android
	 * would show a rationale.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Reset before each result so one denial does not carry into the next request.
		isDeninedRTPs = false;
		switch (requestCode)
		{
			case 100:
				if (grantResults.length > 0)
				{
					if (permissions.length > 0)
					{
						String thisPermission = permissions[0];
						if (grantResults[0] == PackageManager.PERMISSION_DENIED)
						{
							isDeninedRTPs = true;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								showRationaleRTPs = shouldShowRequestPermissionRationale(thisPermission);
							}
						}
					}
					// Runs only when the result holds at least one grant entry; an empty result,
					// as with a cancelled request, does nothing.
					onPermissionResult(requestCode);
				}
				break;

			case 12345:
				if (grantResults.length > 0)
				{
					if (permissions.length > 0)
					{
						String thisPermission = permissions[0];
						if (grantResults[0] == PackageManager.PERMISSION_DENIED)
						{
							isDeninedRTPs = true;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								showRationaleRTPs = shouldShowRequestPermissionRationale(thisPermission);
							}
						}
					}
					onPermissionResult(requestCode);
				}
				break;

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Denied with no rationale shows the shared denied dialog; denied with rationale asks again;
	 * granted continues the action.
	 */
	private void onPermissionResult(int requestCode)
	{
		if (isDeninedRTPs)
		{
			if (!showRationaleRTPs) {
				AppPermissionsRunTime.aDialogOnPermissionDenied(ArrivedActivity.this);
			} else {
				AppPermissionsRunTime.checkPermission(ArrivedActivity.this, myPermissionConstantsArrayList, requestCode);
			}
		}
		else
		{
			onPermissionGranted(requestCode);
		}
	}

	/**
	 * Adds markers and centers the camera once the map view has a layout, which the camera move
	 * needs.
	 */
	private void addMarkers(final double pick_latitude, final double pick_longitude,
							final double drop_latitude, final double drop_longitude)
	{
		// The fragment's view must exist here; addMarkers is only reached after the map is ready.
		final View mapView = mapFragment.getView();
		if (mapView.getViewTreeObserver().isAlive())
		{
			// Global layout fires after sizing; the listener removes itself after one pass so
			// markers are added once.
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout()
				{
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					LatLng pickupLatlng = new LatLng(pick_latitude, pick_longitude);

					builder.include(pickupLatlng);
					addPickUpMarkers(pickupLatlng);

					// A drop point is drawn only when both coordinates are non-zero, matching the
					// 0.0 defaults upstream.
					if (drop_latitude != 0.0 && drop_longitude != 0.0)
					{
						LatLng dropLatlng = new LatLng(drop_latitude, drop_longitude);
						builder.include(dropLatlng);
						addDropMarkers(dropLatlng);
					}
					Utility.printLog("ArrivedActivity pickupLatlng = "+pickupLatlng);
					googleMapJobDtlAct.moveCamera(CameraUpdateFactory.newLatLngZoom(pickupLatlng, 16.0f));

					mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}

	/**
	 * Places a fixed pickup pin and, at the same point, the car marker that later location fixes
	 * move.
	 */
	private void addPickUpMarkers(LatLng pickupLatlng)
	{
		try
		{
			googleMapJobDtlAct.addMarker(new MarkerOptions()
					.position(pickupLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_pickup)));

			// The car starts on the built-in icon; Picasso may replace it with the vehicle-type
			// image.
			marker = new PicassoMarker(googleMapJobDtlAct.addMarker(new MarkerOptions()
					.position(pickupLatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.livecar))));




			Utility.printLog("Picasso : "+ sessionManager.getTypeImage());

			// A non-empty type-image URL is loaded at 40×80 pixels into the car marker.
			if(!"".equals(sessionManager.getTypeImage()))
			{
				String url = sessionManager.getTypeImage();
				Picasso.with(this).load(url).resize(40,80).into(marker);
			}

			setCarMarker(pickupLatlng);


		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Animates the camera to the position at zoom 16 and moves the car marker there if it exists.
	 */
	public void setCarMarker(LatLng currentLocation)
	{
		googleMapJobDtlAct.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16.0f));

		googleMapJobDtlAct.getUiSettings().setZoomControlsEnabled(false);

		if(marker!=null)
		{
				marker.getmMarker().setPosition(currentLocation);
		}
	}

	/**
	 * Slides the car marker from the previous fix to this one over 500 ms, turned toward the
	 * direction of travel, then recenters the camera.
	 */
	public void animateCarMarker(Location location)
	{
		mCurrentLoc = location;
		// On the first fix both points are the same, so the bearing is 0.
		if (mPreviousLoc == null)
			mPreviousLoc = location;
		float bearing = mPreviousLoc.bearingTo(mCurrentLoc);

		// animate the car marker from the previous to the current location over 500 ms
		if(marker!=null) {

			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();
			Projection proj = googleMapJobDtlAct.getProjection();
			// The start point is taken through the map projection to screen pixels and back.
			final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(new LatLng(mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude())));

			final Interpolator interpolator = new LinearInterpolator();

			handler.post((new Runnable() {

				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					// Progress is elapsed time over 500 ms; at 250 ms t is 0.5 and the marker sits
					// halfway.
					float t = interpolator.getInterpolation((float) elapsed
							/ 500);
					// Each frame reads mCurrentLoc again, so a fix arriving mid-animation changes
					// the target.
					double lng = t * mCurrentLoc.getLongitude() + (1 - t)
							* startLatLng.longitude;
					double lat = t * mCurrentLoc.getLatitude() + (1 - t)
							* startLatLng.latitude;
					marker.getmMarker().setPosition(new LatLng(lat, lng));
					marker.getmMarker().setAnchor(0.5f, 0.5f);
					marker.getmMarker().setRotation(bearing);
					marker.getmMarker().setFlat(true);

					// Frames are posted every 20 ms until t reaches 1, about 25 frames.
					if (t < 1.0) {
						handler.postDelayed(this, 20);
					}
				}

			}));
		}

		// This fix becomes the start point and bearing origin for the next one.
		mPreviousLoc = mCurrentLoc;

		LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

		setCarMarker(currentLocation);
	}

	private void addDropMarkers(LatLng droplatlng)
	{
		dropMarker=googleMapJobDtlAct.addMarker(new MarkerOptions()
				.position(droplatlng).icon(BitmapDescriptorFactory.fromResource(R.drawable.home_markers_dropoff)));
	}


	/**
	 * Stops the timer, the receiver, the GPS listener and location updates while the screen is
	 * hidden.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// The next pending tick sees this and saves the pause time and elapsed seconds for
		// onResume.
		runTimer=false;
		// Must match the register in onResume.
		unregisterReceiver(receiver);
		if (gpsListner != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
			lm.removeGpsStatusListener(gpsListner);

		locationUtil.destroy_Location_Update();
	}

	/**
	 * Handles cancel, call, SMS, towing, both navigation links and the manual drop-address picker.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Cancellation is done in CancelActivity, which gets the booking and service ids.
			case R.id.tv_cancel_jobDetailAct:
				tag = 0;
				Intent i = new Intent(ArrivedActivity.this, CancelActivity.class);
				i.putExtra("bid", appointmentDetailData.getBid());
				i.putExtra("sid",appointmentDetailData.getSid());
				startActivity(i);

				break;

			case R.id.iv_phone_jobDetailAct:
				String phoneNo = "";
				// A number without "+" gets one, e.g. "12345" becomes "+12345".
				if (appointmentDetailData.getCustomerPone().contains("+")) {
					phoneNo = appointmentDetailData.getCustomerPone();
				} else {
					phoneNo = "+" + appointmentDetailData.getCustomerPone();
				}
				showAlertDialogForCall(phoneNo);
				break;

			case R.id.iv_message_jobDetailAct:
				String phoneNo2 = "";
				if (appointmentDetailData.getCustomerPone().contains("+")) {
					phoneNo2 = appointmentDetailData.getCustomerPone();
				} else {
					phoneNo2 = "+" + appointmentDetailData.getCustomerPone();
				}

				// Opens the SMS app with the customer's number as recipient.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.putExtra("address", phoneNo2);
				startActivity(sendIntent);
				break;

			case R.id.image_yes:
				ConformDialog();
				break;

			// Navigates to the pickup before arrival and to the drop after; 0.0 is sent when no
			// drop point is known.
			case R.id.rl_google_jobDetailAct:
				double google_lat = 0.0;
				double google_lng = 0.0;

				if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.getStatus()))
				{
					google_lat = Double.parseDouble(appointmentDetailData.getLt());
					google_lng = Double.parseDouble(appointmentDetailData.getLg());
				}
				else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.getStatus()))
				{
					google_lat = Double.parseDouble(appointmentDetailData.getLt());
					google_lng = Double.parseDouble(appointmentDetailData.getLg());
				}
				else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.getStatus()))
				{
					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						google_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						google_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}
				else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus()))
				{
					// Manual bookings take the drop point chosen in the place picker from the
					// session; others use the booking's own drop.
					if(appointmentDetailData.getMannualBooking().equals("1"))
					{
						if (sessionManager.getDropLat() != null && !"".equals(sessionManager.getDropLat()))
						{
							google_lat = Double.parseDouble(sessionManager.getDropLat());
							google_lng = Double.parseDouble(sessionManager.getDropLong());
						}

					}else {
						if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat())) {
							google_lat = Double.parseDouble(appointmentDetailData.getDropLat());
							google_lng = Double.parseDouble(appointmentDetailData.getDropLong());
						}
					}
				}

				// My google map method
				startGoogleMap(google_lat, google_lng);
				break;

			// Same target choice as the Google Maps branch, handed to Waze.
			case R.id.rl_waze_jobDetailAct:
				double waze_lat = 0.0;
				double waze_lng = 0.0;

				if (AppConstants.getAptStatus_Accepted.value.equals(appointmentDetailData.getStatus()))
				{
					waze_lat = Double.parseDouble(appointmentDetailData.getLt());
					waze_lng = Double.parseDouble(appointmentDetailData.getLg());
				}
				else if (AppConstants.getAptStatus_OnTheWay.value.equals(appointmentDetailData.getStatus()))
				{
					waze_lat = Double.parseDouble(appointmentDetailData.getLt());
					waze_lng = Double.parseDouble(appointmentDetailData.getLg());
				}
				else if (AppConstants.getAptStatus_Arrived.value.equals(appointmentDetailData.getStatus()))
				{
					if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat()))
					{
						waze_lat = Double.parseDouble(appointmentDetailData.getDropLat());
						waze_lng = Double.parseDouble(appointmentDetailData.getDropLong());
					}
				}
				else if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus()))
				{
					if(appointmentDetailData.getMannualBooking().equals("1"))
					{
						if (sessionManager.getDropLat() != null && !"".equals(sessionManager.getDropLat()))
						{
							waze_lat = Double.parseDouble(sessionManager.getDropLat());
							waze_lng = Double.parseDouble(sessionManager.getDropLong());
						}

					}else {
						if (appointmentDetailData.getDropLat() != null && !"".equals(appointmentDetailData.getDropLat())) {
							waze_lat = Double.parseDouble(appointmentDetailData.getDropLat());
							waze_lng = Double.parseDouble(appointmentDetailData.getDropLong());
						}
					}
				}

				// My waze map method
				startWazeMap(waze_lat, waze_lng);
				break;

			// Only wired for manual bookings, in initLayout.
			case R.id.ll_edit_address:
				findPlace();
				break;
		}
	}

	/**
	 * Opens the full-screen place picker with request code 111; Play-services errors are caught
	 * and nothing opens.
	 */
	private void findPlace() {

		try {
			Intent intent =
					new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
							.build(this);
			startActivityForResult(intent, 111);
		} catch (GooglePlayServicesRepairableException e) {
		} catch (GooglePlayServicesNotAvailableException e) {
		}
	}

	/**
	 * A picked place becomes the session drop location, with latitude and longitude stored as
	 * strings for the navigation links.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {

				// Retrieve the information from the data intent.
				Place place = PlaceAutocomplete.getPlace(this, data);
				String address = (String) place.getAddress();
				Utility.printLog("the selected address is : " + address);
				sessionManager.setDropLoc(address);

				sessionManager.setDropLat(String.valueOf(place.getLatLng().latitude));
				sessionManager.setDropLong(String.valueOf(place.getLatLng().longitude));

				tv_passengerfulladdress.setText(place.getAddress());

			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				Status status = PlaceAutocomplete.getStatus(this, data);
				Log.i("TAG123", status.getStatusMessage());
			}
		}
	}

	/**
	 * Opens directions from the driver's position to the target in the Google Maps app.
	 */
	private void startGoogleMap(double lat, double lng)
	{
		// Locale.ENGLISH keeps the decimal point in %f, so a comma-decimal locale cannot break the
		// URI; each coordinate gets six decimals.
		String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng(), lat, lng);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		// Targets the Maps app's activity by name, so the link is not offered to other apps.
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.enter, R.anim.exit2);
	}

	/**
	 * Starts Waze navigation to the target; if no app handles the waze scheme, the store listing
	 * opens instead.
	 */
	private void startWazeMap(double lat, double lng)
	{
		try
		{
			String uri = "waze://?ll=" + lat + "," + lng + "&navigate=yes";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
		}

	}

	/**
	 * Ticks once a second: adds a second and shows it, applies any pending drop address from the
	 * session, and on pause saves state and stops.
	 */
	private void jobTimer()
	{
		final Handler handler = new Handler();
		// Taking a new number here makes every earlier chain stop at its next tick.
		final int chain = ++timerChain;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (chain != timerChain)	// a later jobTimer() runs the timer now
					return;
				if(runTimer)
				{
					timecunsumedsecond++;

					tv_timer.setText(getDurationString(timecunsumedsecond));

					// The next tick is posted before the drop-address work, so an error there does
					// not stop the clock.
					handler.postDelayed(this, 1000);

					// A non-empty session drop address is copied into the booking and shown if the
					// job has begun, then cleared so it is used only once.
					if (!"".equals(sessionManager.getDropAdr())) {
						appointmentDetailData.setDropAddress(sessionManager.getDropAdr());
						appointmentDetailData.setDropLat(sessionManager.getDropLat());
						appointmentDetailData.setDropLong(sessionManager.getDropLong());
						if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus())) {
							if (appointmentDetailData.getDropAddress() != null && !"".equals(appointmentDetailData.getDropAddress())) {
								tv_passengerfulladdress.setText(appointmentDetailData.getDropAddress());
							} else {
								tv_passengerfulladdress.setText("-Not Set-");
							}
						}
						sessionManager.setDropAdr("");
						sessionManager.setDropLat("");
						sessionManager.setDropLong("");
					}
				}else{
					// Saves the wall-clock time of the pause and the seconds so far; onResume adds
					// the gap between them.
					sessionManager.setTimeWhile_Paused(String.valueOf(System.currentTimeMillis()));
					sessionManager.setElapsedTime(timecunsumedsecond);
				}
			}
		},1000);
	}

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3725 gives "01 : 02 : 05".
	 */
	private String getDurationString(int seconds) {

		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return twoDigitString(hours) + " : " + twoDigitString(minutes) + " : " + twoDigitString(seconds);
	}

	/**
	 * Pads to two digits: 7 gives "07", 0 gives "00", and 12 or more is left as is.
	 */
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);
	}

	/**
	 * PubNub listener added in onCreate; status and presence events are only logged, and drop
	 * updates in messages raise the location alert.
	 */
	SubscribeCallback subscribeCallback = new SubscribeCallback() {
		@Override
		public void status(PubNub pubnub, PNStatus status) {
			if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {
				// This event happens when radio / connectivity is lost
				Log.i("HomeFrag", "PubNub subscribe addListener PNUnexpectedDisconnectCategory :");
			} else if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
				// Connect event. You can do stuff like publish, and know you'll get it.
				// Or just use the connected event to confirm you are subscribed for UI / internal notifications, etc
				Utility.printLog("HomeFrag", "PubNub subscribe addListener PNConnectedCategory :");
			} else if (status.getCategory() == PNStatusCategory.PNReconnectedCategory) {
				Utility.printLog("HomeFrag", "PubNub subscribe addListener PNReconnectedCategory :");
			} else if (status.getCategory() == PNStatusCategory.PNDecryptionErrorCategory) {
				Utility.printLog("HomeFrag", "PubNub subscribe addListener PNDecryptionErrorCategory :");
			}
		}

		@Override
		public void message(PubNub pubnub, final PNMessageResult pnMessageResult) {
			try {
				JSONObject JSO = new JSONObject(String.valueOf(pnMessageResult.getMessage()));
				// The check passes for the drop-updated constant or the integer 16; a string "16"
				// is not equal to the Integer 16.
				if (MyPubnub.A_DROP_UPDATED.equals(JSO.get("a")) || JSO.get("a").equals(16)) {
					String dropAddress = (String) JSO.get("adr");
					String ltg = (String) JSO.get("ltg");
					String[] latLng = ltg.split(",");

					Utility.printLog("dropaddress 3" + dropAddress);

					showAlertLocationUpdate(latLng[0], latLng[1], dropAddress);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void presence(PubNub pubnub, final PNPresenceEventResult presence) {
			Utility.printLog("HomeFrag", "Pubnub subscribe presence " + presence);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	/**
	 * Shows a non-cancelable alert that, on OK, saves the new drop point into the booking, moves
	 * the drop pin and clears notifications.
	 */
	public void showAlertLocationUpdate(final String lat, final String lng, final String dropAddress)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArrivedActivity.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
		alertDialogBuilder.setMessage(getResources().getString(R.string.pickup_location_updated_new));
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.alert_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Releases the guard so the next drop update can open a new alert.
						dialogopen[0] = false;

						Utility.printLog("drop location before : " + appointmentDetailData.getDropAddress() );
						Utility.printLog("drop location before :dropAdrress : " + VariableConstants.address );

						// The address text comes from VariableConstants.address, while the
						// coordinates come from this method's arguments.
						appointmentDetailData.setDropAddress(VariableConstants.address);
						Utility.printLog("drop location updated : " + appointmentDetailData.getDropAddress() );
						appointmentDetailData.setDropLat(lat);
						appointmentDetailData.setDropLong(lng);
						// The drop label only changes when the session status is 8, the begun
						// stage.
						if(sessionManager.getAppointmentStatus()==8)
						{
							tv_passengerfulladdress.setText(appointmentDetailData.getDropAddress());
							tv_service_loc.setText(getResources().getString(R.string.dropoff));
						}

						if (dropMarker != null)
							dropMarker.remove();
						// Coordinates must parse as doubles here; the split "lat,lng" parts come
						// in as strings.
						LatLng dropLatlng = new LatLng(Double.parseDouble(appointmentDetailData.getDropLat()),
								Double.parseDouble(appointmentDetailData.getDropLong()));
						addDropMarkers(dropLatlng);

						// Clears all of this app's notifications, so the drop-update notification
						// goes once the alert is read.
						NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);nm.cancelAll();
						dialog.dismiss();


					}
				}
		);
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Called for each fix: animates the car, refreshes the distance text, and applies any pending
	 * drop address from the session.
	 */
	@Override
	public void updateLocation(Location location) 
	{
		if (location != null)
		{
			Utility.printLog("ArrivedActivity location  = " + new LatLng(location.getLatitude(), location.getLongitude()));
			animateCarMarker(location);
		}
		try
		{
			// Distance text errors are caught so the drop-address step below still runs.
			double distance = sessionManager.getDistance();
			Utility.printLog("distance Service status running is : " + Utility.isMyServiceRunning(MyService.class, this));
			Utility.printLog("distance is : " + sessionManager.getDistance());
			Utility.printLog("distance is : " + sessionManager.getDistanceInDouble());
			tv_distance.setText(" " + String.format("%.2f", distance) + " " + sessionManager.getDistanceType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Same use-once step as in jobTimer; whichever runs first takes the address and clears the
		// session fields.
		if (!"".equals(sessionManager.getDropAdr()))
		{
			appointmentDetailData.setDropAddress(sessionManager.getDropAdr());
			appointmentDetailData.setDropLat(sessionManager.getDropLat());
			appointmentDetailData.setDropLong(sessionManager.getDropLong());

			if (AppConstants.getAptStatus_Begin.value.equals(appointmentDetailData.getStatus()))
			{
				if (appointmentDetailData.getDropAddress() != null && !"".equals(appointmentDetailData.getDropAddress())) {
					tv_passengerfulladdress.setText(appointmentDetailData.getDropAddress());
				} else {
					tv_passengerfulladdress.setText("-Not Set-");
				}
			}
			sessionManager.setDropAdr("");
			sessionManager.setDropLat("");
			sessionManager.setDropLong("");
		}
	}

	@Override
	public void location_Error(String message) {

	}

	/**
	 * Fills and shows the reused towing dialog; yes sends the towing request and no only closes
	 * it.
	 */
	public void ConformDialog() {
		ConfirmTowing.setContentView(R.layout.custum_dialog);
		ConfirmTowing.setCanceledOnTouchOutside(false);

		Window window = ConfirmTowing.getWindow();
		// A plain ColorDrawable background lets the custom layout's own shape show instead of the
		// default dialog frame.
		window.setBackgroundDrawable(new ColorDrawable());
		ConfirmTowing.show();
		TextView alert_message = (TextView) ConfirmTowing.findViewById(R.id.info_text);
		alert_message.setText(getResources().getString(R.string.alert_towing));

		TextView yes = (TextView) ConfirmTowing.findViewById(R.id.text_ok);
		TextView no = (TextView) ConfirmTowing.findViewById(R.id.text_dismiss);


		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TowingBooking();
				ConfirmTowing.dismiss();

			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmTowing.dismiss();

			}
		});
	}


	/**
	 * Posts a towing request for the booking id kept in the session; success shows the timer and
	 * address row and starts the timer if stopped.
	 */
	private void TowingBooking() {
		mDialog.setMessage(getResources().getString(R.string.loading));
		mDialog.setCancelable(false);
		mDialog.show();
		JSONObject object = new JSONObject();
		try {
			object.put("ent_sess_token", sessionManager.getSessionToken());
			object.put("ent_dev_id", sessionManager.getDeviceId());
			// Uses the booking id kept in the session by updateAptStatus.
			object.put("ent_booking_id", sessionManager.getBid());

			object.put("ent_date_time", Utility.getCurrentGmtTime());

			// log the request without the session token
			JSONObject logObject = new JSONObject(object.toString());
			// The token is removed only from the logged copy.
			logObject.remove("ent_sess_token");
			Utility.printLog("TowingBooking Request = " + logObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/towingBooking", OkHttp3Connection.Request_type.POST, object, new OkHttp3Connection.OkHttp3RequestCallback() {
			@Override
			public void onSuccess(String result) {

				if (mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				// Any success callback sets towing status to "1", so later resumes show the timer
				// instead of the towing button.
				appointmentDetailData.setTowingStatus("1");
				ll_address.setVisibility(View.VISIBLE);
				// Only starts a chain if none is running, so two do not tick at once.
				if(!runTimer)
				{


					runTimer = true;
					jobTimer();

				}
				rl_timer.setVisibility(View.VISIBLE);
				iv_towing.setVisibility(View.GONE);

			}

			@Override
			public void onError(String error) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog.cancel();
				}
				Utility.printLog("TowingBooking Error" + error);
			}
		});
	}

	/**
	 * Fallback address lookup through the HTTP geocoding API for the driver's position; either way
	 * it ends by sending the completion status.
	 */
	private class BackgroundGeocodingTask extends AsyncTask<String, Void, String> {

		GeocodingResponse response;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... jsonData) {
			// The parameters are ignored; the position comes from the session each time.
			String address = "";
			String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + sessionManager.getDriverCurrentLat() + "," + sessionManager.getDriverCurrentLng()+ "&sensor=false" + "&key=YOUR_API_KEY";
			String stringResponse = Utility.getStringRequest(url);

			// A null response, e.g. on network failure, leaves the address empty.
			if (stringResponse != null) {
				response = gson.fromJson(stringResponse, GeocodingResponse.class);

			}

			if (response != null) {
				// Only an "OK" status is used, and only the first result's formatted address.
				if (response.getStatus().equals("OK")) {
					address += response.getResults().get(0).getFormatted_address();
				}
			}
			return address;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Both branches send completion; an empty address goes out as an empty drop address.
			if (s != null && !"".equals(s)) {
				dropAdrs = s;
				updateAptStatus(AppConstants.getAptStatus_Completed.value);
			} else {
				dropAdrs = "";
				updateAptStatus(AppConstants.getAptStatus_Completed.value);
			}
		}
	}

	/**
	 * First address lookup using the platform Geocoder on the given "lat","lng" strings; an empty
	 * result hands over to the HTTP fallback.
	 */
	private class BackgroundGetAddress extends AsyncTask<String, Void, String>
	{
		List<Address> address;
		String lat, lng;

		@Override
		protected String doInBackground(String... params)
		{
			String fullAddress = "";

			try
			{
				Log.i("SignatureAct", "GeoCoder LatLong test lat " + params[0]);
				Log.i("SignatureAct", "GeoCoder LatLong test lon " + params[1]);

				lat = params[0];
				lng = params[1];

				if (lat != null && lng != null)
				{
					Geocoder geoCoder = new Geocoder(ArrivedActivity.this);
					// Asks for at most one match.
					address = geoCoder.getFromLocation(Double.parseDouble(params[0]), Double.parseDouble(params[1]), 1);
					if (address != null && address.size() > 0)
					{
						// Joins the first two address lines with ", " when the second exists, e.g.
						// "12 Main St" and "Springfield" give "12 Main St, Springfield".
						fullAddress = address.get(0).getAddressLine(0) + (address.get(0).getAddressLine(1) != null ? ", " + address.get(0).getAddressLine(1) : "");
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}

			return fullAddress;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			// A found address completes the job now; otherwise the HTTP task tries and then
			// completes.
			if(s!=null && !"".equals(s))
			{
				dropAdrs = s;
				updateAptStatus(AppConstants.getAptStatus_Completed.value);
			}else {
				dropAdrs = "";
				new BackgroundGeocodingTask().execute();
			}

		}
	}
}
