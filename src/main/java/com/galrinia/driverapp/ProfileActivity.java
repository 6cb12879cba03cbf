/*
 * Shows the signed-in driver's profile as a screen of labelled fields. onCreate sets fonts and
 * views, creates the session and progress dialog, then calls getProfileDetails. That method posts
 * the session token, device id and current GMT time to the profile service and passes the reply
 * string to getProfileDetailsHandler. The handler parses the reply with Gson and either fills the
 * fields and loads a round photo, or routes the error. The error callback and every branch of the
 * handler dismiss the progress dialog.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrinia.pojo.ProfileData;
import com.galrinia.pojo.ProfileDetailsData;
import com.galrinia.utility.CircleTransformation;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

    private LinearLayout ll_insurance;
    private ProgressDialog mDialog;
    private SessionManager sessionMgr;
    private TextView tv_fname, tv_lname, tv_email, tv_moble_number, tv_vehicle_make, tv_lic_plate_no, tv_insurance_no, tv_vehicle_type, tv_seat_cap;
    private ImageView ivProfilePic;
    private String imageUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        // Slides the screen in on open; the back handler sets the reverse pair of animations
        // before finishing.
        overridePendingTransition(R.anim.activity_in_slide_in, R.anim.activity_out_slide_up_out);
        try {
            // getActionBar returns null when the theme has no action bar, and the catch turns the
            // resulting exception into a printed stack trace instead of a crash.
            getActionBar().hide();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Views, session and dialog must all exist before getProfileDetails runs, since it reads
        // the token, shows the dialog and later fills the fields.
        initLayout();
        sessionMgr = new SessionManager(this);
        mDialog = Utility.GetProcessDialog(this);

        getProfileDetails();
    }

    private void initLayout() {

        // Lato is used for the title, ClanPro medium for the field headers and ClanPro News for
        // the values filled from the response.
        Typeface tf_lato_regular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
        Typeface tf_oswald_light = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");
        Typeface tf_clan_pro_m = Typeface.createFromAsset(getAssets(), "fonts/CLANPRO-MEDIUM.OTF");
        Typeface tf_clan_pro_s = Typeface.createFromAsset(getAssets(), "fonts/ClanPro-News_0.otf");

        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setTypeface(tf_lato_regular);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivProfilePic = (ImageView) findViewById(R.id.iv_profile_pic);

        tv_fname = (TextView) findViewById(R.id.tv_fname);
        tv_fname.setTypeface(tf_clan_pro_s);
        tv_lname = (TextView) findViewById(R.id.tv_lname);
        tv_lname.setTypeface(tf_clan_pro_s);
        tv_email = (TextView) findViewById(R.id.tv_email_data);
        tv_email.setTypeface(tf_clan_pro_s);
        tv_moble_number = (TextView) findViewById(R.id.tv_mobile_number_data);
        tv_moble_number.setTypeface(tf_clan_pro_s);
        tv_vehicle_make = (TextView) findViewById(R.id.tv_vehicle_make_data);
        tv_vehicle_make.setTypeface(tf_clan_pro_s);
        tv_lic_plate_no = (TextView) findViewById(R.id.tv_lic_plate_no_data);
        tv_lic_plate_no.setTypeface(tf_clan_pro_s);
        tv_insurance_no = (TextView) findViewById(R.id.tv_insurance_no_data);
        tv_insurance_no.setTypeface(tf_clan_pro_s);
        tv_seat_cap = (TextView) findViewById(R.id.tv_seatno_data);
        tv_seat_cap.setTypeface(tf_clan_pro_s);
        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type_data);
        tv_vehicle_type.setTypeface(tf_clan_pro_s);

        ((TextView) findViewById(R.id.tv_fname_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_lname_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_email)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_mobile_no_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_vehicle_details_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_vehicle_make_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_vehicle_information)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_lic_plate_no_hdr)).setTypeface(tf_clan_pro_m);
        ((TextView) findViewById(R.id.tv_insurance_no)).setTypeface(tf_clan_pro_m);


        ((TextView) findViewById(R.id.tv_version_info)).setText("Version 2.0.8");


        ((LinearLayout) findViewById(R.id.layout_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.activity_in_slide_up_in, R.anim.activity_out_slide_out);
                finish();
            }
        });

        ll_insurance = (LinearLayout) findViewById(R.id.ll_insurance);

    }

    //Api to get Profile Details:
    private void getProfileDetails() {
        if (Utility.isNetworkAvailable(this)) {
            // The dialog cannot be cancelled, so the user waits until the error callback or the
            // handler dismisses it.
            mDialog.setCancelable(false);
            mDialog.setMessage(getResources().getString(R.string.dialog_pleasewait));
            mDialog.show();
            JSONObject requestBody = new JSONObject();

            try {
                // The body identifies the session by its token and device id, and stamps the
                // request with the current GMT time.
                requestBody.put("ent_sess_token", sessionMgr.getSessionToken());
                requestBody.put("ent_dev_id", sessionMgr.getDeviceId());
                requestBody.put("ent_date_time", Utility.getCurrentGmtTime());
                Utility.printLog("ProfileFrag getAppointmentStatusRequest MainActivity requestBody prepared");
                OkHttp3Connection.doOkHttp3Connection("https://l4services.driverapp.example/services.php/getMasterProfile", OkHttp3Connection.Request_type.POST, requestBody, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Utility.printLog("ProfileFrag getProfileDetails onSuccess JSON DATA" + result);
                        getProfileDetailsHandler(result);
                    }

                    @Override
                    public void onError(String error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        try {
                            Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_SHORT).show();
                            Utility.printLog("ProfileFrag getProfileDetails onError JSON DATA Error" + error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                Utility.printLog("ArvdAtShopAct updateEditedOrderList onError JSON DATA JSONException" + e);
            }
        } else {
            MyAlertDialogs myDialogs = new MyAlertDialogs();
            // Offline, no request is sent and a network alert is shown instead.
            myDialogs.adNotificationAlert(this, getString(R.string.gen_check_network), getString(R.string.err_link_no_internet), false);
        }
    }

    //Parses the profile response and fills the views:
    private void getProfileDetailsHandler(String rcvdStatusResponse) {
        // A null or empty reply only closes the dialog and logs, leaving the fields unchanged.
        if (rcvdStatusResponse != null && !"".equals(rcvdStatusResponse)) {
            try {
                ProfileData profileData = new Gson().fromJson(rcvdStatusResponse, ProfileData.class);
                int iErrFlag = profileData.getErrFlag();
                int iErrNum = profileData.getErrNum();
                String sErrMsg = profileData.getErrMsg();
                // Success needs both errFlag 0 and errNum 21. A reply with errFlag 0 and errNum
                // 20, for example, skips the fields and falls to the last branch, which only
                // toasts errMsg. errFlag 1 passes the number and message to the shared API error
                // handler.
                if (iErrFlag == 0 && iErrNum == 21) {
                    ProfileDetailsData data = profileData.getData();
                    // A missing data object makes these calls throw, and the outer catch then
                    // closes the dialog and logs.
                    tv_fname.setText(data.getfName());
                    tv_lname.setText(data.getlName());
                    tv_email.setText(data.getEmail());
                    tv_moble_number.setText(data.getMobile());
                    tv_vehicle_make.setText(data.getVehMake());
                    tv_lic_plate_no.setText(data.getLicPlateNum());
                    // The insurance-number field is filled with the driver id from the reply.
                    tv_insurance_no.setText(data.getDriverId());
                    tv_vehicle_type.setText(data.getVehicleType());
                    tv_seat_cap.setText(data.getSeatCapacity());
                    try {
                        // Picasso loads the photo URL asynchronously, cropped to a circle at 150
                        // by 150 pixels, and shows the default image until it arrives. Any
                        // exception while building the request is printed, so the dialog below
                        // still closes.
                        Picasso.with(this).load(data.getpPic())
                                .transform(new CircleTransformation())
                                .resize(150, 150)
                                .placeholder(R.drawable.my_profile_default_image)
                                .into(ivProfilePic);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }

                } else if (iErrFlag == 1) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Utility.apiErrorResponseHandler(this, iErrNum, sErrMsg);
                } else
                {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog.cancel();
                    }
                    Toast.makeText(this, sErrMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                Utility.printLog("ProfileFrag getAppointmentDetailsHandler exception : " + e);
            }
        } else {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog.cancel();
            }
            Utility.printLog("ProfileFrag getAppointmentDetailsHandler rcvdJsonResponse == null or empty");
        }
    }
}
