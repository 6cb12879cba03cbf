/*
 * Lets the driver cancel a booking by choosing a reason from a list fetched from the server.
 * onCreate reads the booking and session ids from the intent and builds a callback. initLayoutId
 * then sets up the list, starts the reason request and wires the submit button. Once the reasons
 * arrive, an adapter is built with that callback, and submit hands the ids to the adapter. The
 * result reaches mAbortJourneyHandler, which publishes the cancelled status and leaves the screen
 * on success, or reports the error.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrinia.adapter.Cancel_Adapter;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.pojo.CancelResponsePojo;
import com.galrinia.pojo.CancellationReasons;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.CancellationCallback;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class CancelActivity extends Activity {

    private RecyclerView reasons_list;
    private CancellationCallback callback;
    private AppointmentDetailData appointmentDetailData;
    /**
     * Filled from the "sid" and "bid" intent extras in onCreate and passed unchanged to the
     * adapter on submit. getStringExtra yields null if an extra is absent.
     */
    private String sid = "", bid = "";
    /**
     * Stays null until the reason request succeeds with errFlag "0". Until then, submit does
     * nothing.
     */
    private Cancel_Adapter cancel_adapter;

    /**
     * activity life cycle initialize method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_activity);

        appointmentDetailData = (AppointmentDetailData) getIntent().getExtras().getSerializable("APPOINTMENT");
        try {
            // Only a NullPointerException from a missing action bar is caught here; the screen
            // then loads without hiding anything.
            getActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        sid = getIntent().getStringExtra("sid");
        bid = getIntent().getStringExtra("bid");

        // interface implementaion cancellation
        callback = new CancellationCallback() {
            // The result string and chosen reason are forwarded to mAbortJourneyHandler. Errors
            // reported through onErrorResult produce no feedback.
            @Override
            public void onSuccessResult(String result, String reason) {

                // handle the cancellation api response after submit click
                mAbortJourneyHandler(result, reason);
            }

            @Override
            public void onErrorResult(String error) {

            }
        };

        // Runs after the callback is assigned, because a successful reason load builds the adapter
        // with it.
        initLayoutId();
    }


    /**
     * Method for initializing all component
     */
    private void initLayoutId() {
        RelativeLayout rl_act_bg = findViewById(R.id.rl_act_bg);
        reasons_list = findViewById(R.id.reasons_list);
        Button submit = findViewById(R.id.submit_btn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        reasons_list.setLayoutManager(layoutManager);
        reasons_list.setItemAnimator(new DefaultItemAnimator());

        // Fires as soon as the list is configured, so the request starts while the activity is
        // still being created.
        getCancelationReasons();

        // touching the background closes the activity
        rl_act_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Finishes only for touches on the background view. Returning false leaves the
                // touch event unconsumed.
                if (view.getId() == R.id.rl_act_bg) {
                    finish();
                }
                return false;
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reasons may not have loaded yet
                if (cancel_adapter != null) {
                    // The adapter receives the booking id first and the session id second, in that
                    // order.
                    cancel_adapter.submitOnClick(bid, sid);
                }
            }
        });
    }


    /**
     * This method will be call Cancel reasons for user
     */
    private void getCancelationReasons() {

        final ProgressDialog mdialog;
        // The dialog is shown and made non-cancelable, so the user cannot dismiss it while the
        // request runs. Both callbacks close it.
        mdialog = Utility.GetProcessDialog(CancelActivity.this);
        mdialog.setMessage(CancelActivity.this.getResources().getString(R.string.please_wait));
        mdialog.show();
        mdialog.setCancelable(false);

        final SessionManager sessionManager = new SessionManager(this);
        JSONObject object = new JSONObject();

        try {
            // The request body carries the session language and the user type; a failure while
            // building it is only logged.
            object.put("ent_lan", sessionManager.getLang());
            object.put("ent_user_type", AppConstants.getUserType.value);
            Utility.printLog("JobDetailActivity Cancel request =  " + object);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "http://api.example/services.php/getCancellationReson";
        OkHttp3Connection.doOkHttp3Connection(url, OkHttp3Connection.Request_type.POST, object, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                if (mdialog != null) {
                    mdialog.dismiss();
                    mdialog.cancel();
                }
                Utility.printLog("JobDetailActivity Cancel response =  " + result);

                Gson gson = new Gson();
                CancellationReasons cancellationReasons = gson.fromJson(result, CancellationReasons.class);
                // Only errFlag "0" builds the adapter. Any other flag leaves the list empty and
                // submit inactive, with no message shown.
                if (cancellationReasons.getErrFlag().equals("0")) {
                    ArrayList<String> reasons = new ArrayList<>();
                    reasons.addAll(cancellationReasons.getGetdata());
                    cancel_adapter = new Cancel_Adapter(CancelActivity.this, reasons, callback);
                    reasons_list.setAdapter(cancel_adapter);
                }
            }

            @Override
            public void onError(String error) {
                // On network failure, the dialog is closed and the error logged. The list stays
                // empty.
                if (mdialog != null) {
                    mdialog.dismiss();
                    mdialog.cancel();
                }
                Utility.printLog("JobDetailActivity Cancel Error" + error);
            }
        });
    }

    /**
     * This method will  handle response abort journey
     */
    private void mAbortJourneyHandler(String response, String reason) {
        // Parses the cancellation response and branches on its numeric error flag.
        Gson gson = new Gson();
        Utility.printLog("JobDetailActivity Cancel Response = " + response);
        try {
            CancelResponsePojo cancelResponsePojo = gson.fromJson(response, CancelResponsePojo.class);
            // Both flags must be integer strings. A non-numeric or missing value throws, the catch
            // below logs it, and the user sees nothing.
            int errFlag = Integer.parseInt(cancelResponsePojo.getErrFlag());
            int errNum = Integer.parseInt(cancelResponsePojo.getErrNum());
            String errMsg = cancelResponsePojo.getErrMsg();

            if (errFlag == 0) {
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                String dateTime = sessionManager.getDt();
                Utility.printLog("publishOnPubnub cancel parms getdt :  " + sessionManager.getDt());
                // The status is sent as the string "5". It goes out with the booking id, channel
                // and time stored in the session, not the bid extra of this activity.
                int currentStatus = 5;
                // Publishes status "5" with the booking id, channel and time stored in the session.
                MyPubnub.getInstance(getApplicationContext()).publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(),
                        dateTime, currentStatus + "");

                // Shows the server message under the trip-cancelled title, through a dialog that
                // leads to the main activity.
                new MyAlertDialogs().adMoveToMainActivity(this,
                        getString(R.string.trip_canceled),
                        cancelResponsePojo.getErrMsg(),
                        0);

            } else if (errFlag == 1) {
                // errFlag 1 passes the error number and message to the shared API error handler.
                Utility.apiErrorResponseHandler(CancelActivity.this, errNum, errMsg);

            } else {
                // Any other flag shows the server message as a short toast.
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
