/*
 * Shows an incoming booking request full-screen, even over a locked screen, with a looping sound
 * and a countdown, and lets the driver accept or reject it. onCreate reads the booking from
 * SessionManager, fills the views and starts the timer; initLayout wires the two buttons to
 * updateAptRequest, which posts the answer and then returns to MainActivity. Every exit path goes
 * through closeTimerAndActivity, which stops the timer and sound and clears the stored booking.
 * onDestroy then releases the wake lock, the keyguard lock and, unless another popup is showing,
 * the static player.
 */
package com.galrinia.utility;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.galrinia.driverapp.R;
import com.galrinia.driverapp.MainActivity;
import com.galrinia.pojo.PubnubResponse;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both static fields are shared by every instance: isVisible is true between onResume and onPause,
 * and mediaPlayer is replaced each time initLayout runs.
 */
public class PopupActivity extends AppCompatActivity {
    private ProgressBar circularProgressBar;
    private CountDownTimer countDownTimer = null;
    private TextView tv_amount;
    private TextView tv_date;
    private TextView tv_service;
    private TextView tv_time;
    private TextView tv_bid;
    private TextView tvPick_up_address;
    private TextView tv_veh_data;
    /**
     * Defaults stay in place when no booking is stored, so lat and lng build a map URL with an
     * empty centre.
     */
    private String bid = "";
    private String addr = "";
    private String dt = " ";
    private TextView timer;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;
    private PubnubResponse pubnubResponse;
    public static boolean isVisible = false;
    private ImageView iv_map;
    String lat = "", lng = "";
    public static MediaPlayer mediaPlayer;
    private Gson gson;
    private LinearLayout ll_model_service;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock keyGuardLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        // These flags let the window wake the screen, appear above the lock screen and keep the
        // screen on while the countdown runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gson = new Gson();
        initLayout();
        sessionManager = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);

        pubnubResponse = sessionManager.getBookingDetail();
        Utility.printLog("PopUpActivity  pubnubResponse = " + pubnubResponse);

        // With no stored booking, the popup hands over to MainActivity and finishes. finish() does
        // not end onCreate, so the map, wake lock and keyguard code below still runs, and
        // onDestroy relies on wl and keyGuardLock being set.
        if(pubnubResponse == null || "".equals(pubnubResponse)){
            startActivity(new Intent(this, com.galrinia.driverapp.MainActivity.class));
            closeTimerAndActivity();
        }else{
            addr = pubnubResponse.getAdr2();
            bid = pubnubResponse.getBid();
            dt = pubnubResponse.getDt();
            lat = String.valueOf(pubnubResponse.getLt());
            lng = String.valueOf(pubnubResponse.getLg());
            tvPick_up_address.setText(addr);
            tv_bid.setText(bid);
            // dt is expected in "yyyy-MM-dd HH:mm:ss" form. Element 0 of the split is the date
            // part, and the same string is reformatted to "hh:mm a" for the time view.
            String[] listItems = dt.split(" ");
            tv_date.setText(listItems[0]);
            tv_time.setText(Utility.changeDateTimeFormate(pubnubResponse.getDt(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

            final long seconds = pubnubResponse.getExpirySecond();
            // An already expired request (zero or negative seconds) closes at once instead of
            // starting a countdown.
            if(seconds > 0) {
                startTimer(seconds);
            }
            else{
                startActivity(new Intent(this, com.galrinia.driverapp.MainActivity.class));
                closeTimerAndActivity();
            }
            // Vehicle and service rows are shown only when a service name is present; otherwise
            // the whole row group is hidden.
            if(pubnubResponse.getServiceName()!=null && !pubnubResponse.getServiceName().isEmpty())
            {
                tv_veh_data.setText(pubnubResponse.getCarMakeModelYear());
                tv_service.setText(pubnubResponse.getServiceName());
            }
            else
            {
                ll_model_service.setVisibility(View.GONE);
            }

            Utility.printLog("the service prize is : "+pubnubResponse.getServicePrice());

            // The payment type picks the suffix: "1" uses per_hour, anything else per_booking. A
            // positive outstanding switches the figure from service price to total price plus the
            // outstanding in brackets. For example, total "120" and outstanding "20" give the
            // total_price label, " : 120(", the ava_outstanding label, " : 20)" and the suffix.
            if (pubnubResponse.getServicePrice() != null) {
                if (pubnubResponse.getPayMentType().equals("1")) {
                 if(Double.parseDouble(pubnubResponse.getoutstandings())>0)
                  {
                      tv_amount.setText(getResources().getString(R.string.total_price)
                              .concat(" : ")
                              .concat(pubnubResponse.gettotalPrice())
                              .concat("(" + getResources().getString(R.string.ava_outstanding).concat(" : ").concat(pubnubResponse.getoutstandings()) + ")")
                              .concat(getResources().getString(R.string.per_hour)));
                  }
                    else
                 {
                     tv_amount.setText(getResources().getString(R.string.total_price)
                             .concat(" : ")
                             .concat(pubnubResponse.getServicePrice())
                             .concat(getResources().getString(R.string.per_hour)));
                 }
                }else{
                    if(Double.parseDouble(pubnubResponse.getoutstandings())>0)
                    {
                        tv_amount.setText(getResources().getString(R.string.total_price)
                                .concat(" : ")
                                .concat(pubnubResponse.gettotalPrice())
                                .concat("(" + getResources().getString(R.string.ava_outstanding).concat(" : ").concat(pubnubResponse.getoutstandings())+")")
                                .concat(getResources().getString(R.string.per_booking)));
                    }
                    else
                    {
                        tv_amount.setText(getResources().getString(R.string.total_price)
                                .concat(" : ")
                                .concat(pubnubResponse.getServicePrice())
                                .concat(getResources().getString(R.string.per_booking)));
                    }

                }
            }

        }

        // A 384x384 static map at zoom 18 centred on the pickup, cropped by CircleTransformation
        // into iv_map.
        String url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lng + "&zoom=18&size=384x384&sensor=true";
        Utility.printLog("pubnub response lat="+lat+" lng"+lng);

        Picasso.with(this)
                .load(url)
                .transform(new CircleTransformation())
                .into(iv_map);


        final PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ZIRIDE");
        final KeyguardManager keyGuardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled only if the device was locked when the popup opened; onDestroy
        // re-enables it in every case.
        final boolean phoneLocked = keyGuardManager.inKeyguardRestrictedInputMode();
        keyGuardLock = keyGuardManager.newKeyguardLock("ZIRIDE");

        if(phoneLocked) {
            keyGuardLock.disableKeyguard();
        }

        // Held until onDestroy, so the screen stays bright for the whole life of the activity.
        wl.acquire();

    }

    private void initLayout() {

        // A new looping player is created per popup and stored in the static field; onResume
        // starts it, and closeTimerAndActivity stops it.
        mediaPlayer = MediaPlayer.create(this, R.raw.pubnub);
        mediaPlayer.setLooping(true);
        tv_veh_data = (TextView) findViewById(R.id.tv_veh_data);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_service = (TextView) findViewById(R.id.tv_service);
        ll_model_service = (LinearLayout) findViewById(R.id.ll_model_service);
        timer = (TextView) findViewById(R.id.timer);
        circularProgressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
        tv_date = (TextView) findViewById(R.id.tv_date);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_bid = (TextView) findViewById(R.id.tv_bid);
        tvPick_up_address = (TextView) findViewById(R.id.tvPick_up_address);
        iv_map = (ImageView) findViewById(R.id.iv_map);
        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap does nothing, and the countdown keeps running.
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    // Accepting resets the stored pickup and arrival routes and the travelled
                    // distance before the on-the-way status is sent, so tracking for this booking
                    // starts from zero.
                    sessionManager.setPickUpRouteArray("");
                    sessionManager.setArrivedRouteArray("");
                    sessionManager.setDistance("0.0");
                    sessionManager.setDistanceInDouble("");
                    Utility.printLog("Distance made 0 in accept pop up activity");
                    System.out.println("Distance set to 0 in accept");
                    Utility.printLog("Distance set to 0 in accept");
                    Utility.printLog("distance is btn accept utility: " +sessionManager.getDistance());
                    updateAptRequest(AppConstants.getAptStatus_OnTheWay.value);
                }
            }
        });

        Button btnReject = (Button)findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejecting sends the rejected status with no local state reset; the response
                // handler then returns to MainActivity as for an accept.
                if (Utility.isNetworkAvailable(PopupActivity.this)) {
                    updateAptRequest(AppConstants.getAptStatus_Rejected.value);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The second start is a retry in case the first call did not leave the player playing.
        mediaPlayer.start();
        if(!mediaPlayer.isPlaying())
        {
            mediaPlayer.start();
        }
        isVisible = true;
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the booking id, channel and date from
     * pubnubResponse with the session token, device id, chosen status and current GMT time. The
     * dialog blocks further taps until the callback dismisses it.
     */
    private void updateAptRequest(final String aptStatus) {
        mDialog.setMessage(getResources().getString(R.string.updating));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_response", aptStatus);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_booking_id", pubnubResponse.getBid());
            jsonObject.put("ent_pass_chn", pubnubResponse.getChn());
            jsonObject.put("ent_appnt_dt", pubnubResponse.getDt());
            jsonObject.put("ent_book_type", "1");

            Utility.printLog("PopupActivity getAppointmentDetails request for booking =  " + pubnubResponse.getBid());
        }catch (JsonIOException | JSONException e){
            e.printStackTrace();
        }
        OkHttp3Connection.doOkHttp3Connection("https://api.rideservice.example/services.php/respondToAppointment", OkHttp3Connection.Request_type.POST,
                jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try{
                            // The reply may carry publish settings. The radius is stored as a
                            // long, and the interval is read as seconds and stored in
                            // milliseconds, so "5" becomes 5000.0. Any parse failure is swallowed
                            // so the navigation below always happens.
                            radius_interval radius = gson.fromJson(result, radius_interval.class);

                            sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(radius.getRadius()));
                            sessionManager.setPubnubScheduleInterval(Float.parseFloat(radius.getPubnubInterval()) * 1000);

                        }catch (Exception e){

                        }
                        Utility.printLog("PopupActivity getAppointmentDetails result =  " + result);
                        if (mDialog.isShowing())
                            mDialog.dismiss();

                        // Only an accept moves the appointment to status 6, stores the drop-off
                        // coordinates as strings and sets the arrived flag; a reject skips
                        // straight to MainActivity.
                        if(AppConstants.getAptStatus_OnTheWay.value.equals(aptStatus))
                        {
                            Utility.printLog("BABY STATUS :6");
                            sessionManager.setAppointmentStatus(6);
                            Utility.printLog("setPickUpRouteArray is cleared");
                            sessionManager.setDropLatPub(String.valueOf(pubnubResponse.getDropLat()));
                            sessionManager.setDropLongPub(String.valueOf(pubnubResponse.getDropLong()));
                            Utility.printLog("aaaaaaaa pub "+pubnubResponse.getDropLat()+" "+pubnubResponse.getDropLong());
                            Utility.printLog("aaaaaaaa  "+Double.parseDouble(sessionManager.getDropLatPub())+" "+sessionManager.getDropLongPub());
                            sessionManager.setIhavarrived(true);
                        }

                        Intent intentToMainActivity = new Intent(PopupActivity.this, MainActivity.class);
                        startActivity(intentToMainActivity);
                        closeTimerAndActivity();


                    }

                    @Override
                    public void onError(String error) {
                        // On failure the popup closes without opening MainActivity and without
                        // retrying.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        Utility.printLog("PopupActivity Error" + error);
                        closeTimerAndActivity();
                    }
                });
    }

    /**
     * Shared exit for timeout, empty booking, server reply and failure. The timer is cancelled
     * first so no further tick touches the views. The rest is wrapped so an exception from the
     * player or views is only printed.
     */
    private void closeTimerAndActivity() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        try{
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            circularProgressBar.setProgress(0);
            timer.setText("00:00");

            // Storing null discards the booking, so the request is not kept for a later popup.
            sessionManager.setBookingDetail(null);
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startTimer(long expiry_time) {
        // The bar maximum is the expiry in seconds. Going through String and Integer.parseInt
        // throws NumberFormatException for values beyond int range.
        circularProgressBar.setMax(Integer.parseInt(String.valueOf(expiry_time)));
        // Ticks once per second for expiry_time seconds. For example, 90 seconds gives a 90000 ms
        // countdown.
        countDownTimer = new CountDownTimer(expiry_time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 44600 ms left shows 44. The bar falls with the
                // seconds left, but the label shows only seconds % 60, so 75 seconds left displays
                // "15".
                long seconds = (millisUntilFinished / 1000);
                Log.i("PopUpActivity", "leftTimeInMilliseconds: " + millisUntilFinished);

                circularProgressBar.setProgress((int) seconds);
                timer.setText(String.format("%02d", seconds%60));
                Utility.printLog("time is running timer="+String.format("%02d", seconds%60)+" seconds= "+seconds+" barvalue="+(int)seconds);
            }

            @Override
            public void onFinish() {
                // On expiry the popup closes silently, sending no response to the server and not
                // opening MainActivity.
                closeTimerAndActivity();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here so onDestroy can tell whether a newer popup has since become visible
        // through onResume.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling again covers destruction paths that did not go through closeTimerAndActivity,
        // so ticks cannot reach destroyed views.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A later popup on show plays through the same static player and releases it itself.
        if(!isVisible) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The isHeld check avoids the runtime exception a reference-counted wake lock throws when
        // released without being held.
        if(wl.isHeld()) {
            wl.release();
        }
        // Called even if onCreate did not disable the keyguard.
        keyGuardLock.reenableKeyguard();
    }
}
