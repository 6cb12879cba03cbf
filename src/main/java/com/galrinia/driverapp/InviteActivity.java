/*
 * Shows a referral invite screen: it asks the server for a referral message and a user type, then
 * lets the user share that message by email or through one of two type-gated share buttons.
 * onCreate builds the SessionManager and then calls initLayout, which wires the click handlers
 * and, only when a network is available, posts the session token, device id and type, and the
 * driver's location to the referral endpoint. The success callback fills shareMessage and
 * shareType and shows the message. Every share handler reads those two fields, so before a
 * successful response they act on empty strings.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends Activity {

    TextView tv_invite_txt;
    /**
     * Empty until a response with errFlg "0" arrives; the email button sends whatever is here at
     * click time, even if it is still empty.
     */
    private String shareMessage = "";
    /**
     * Chooses which share button works: "2" enables the customer referral share, "1" the driver
     * referral share, and any other value, including the initial empty string, makes both show an
     * alert.
     */
    private String shareType = "";
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        try {
            // getActionBar can return null for themes without an action bar; catching the
            // exception lets the screen still load.
            getActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Must exist before initLayout runs, because the request started there reads the session
        // token, device id and location from it.
        sessionManager = new SessionManager(InviteActivity.this);
        initLayout();
    }

    //Calling api to get the referral message and user type
    private void getReferalcodePageDetails() {

        JSONObject jObject = new JSONObject();

        try {
            // If any put fails, the exception is only printed and the request is still sent with
            // the fields added so far.
            jObject.put("ent_sess_token", sessionManager.getSessionToken());
            jObject.put("ent_dev_id", sessionManager.getDeviceId());
            jObject.put("ent_dev_type", AppConstants.getDeviceType.value);
            jObject.put("ent_lat", sessionManager.getDriverCurrentLat());
            jObject.put("ent_long",sessionManager.getDriverCurrentLng());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/"+"getReferralCodeDriver",OkHttp3Connection.Request_type.POST,jObject,new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                Utility.printLog("the response is : "+result);
                String errFlg = "";
                String errMsg = "";
                String errNum = "";
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    // getString throws when a key is missing, so a response lacking errFlg, errNo
                    // or errMsg jumps to the catch and leaves both share fields unchanged.
                    errFlg = jsonResponse.getString("errFlg");
                    errNum = jsonResponse.getString("errNo");
                    errMsg = jsonResponse.getString("errMsg");

                    // "0" marks success; any other flag only logs errMsg, so the type-gated
                    // buttons keep showing alerts.
                    if (errFlg.equals("0")) {
                        shareMessage = jsonResponse.getString("referralBody");
                        shareType = jsonResponse.getString("UserType");
                        tv_invite_txt.setText(shareMessage);

                    } else {
                        Utility.printLog("Error while fetching referral code : "+errMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Failures are only logged, so the screen keeps its empty message and type.
                Utility.printLog("the response regurl is : error ");
            }
        });

    }

    private void initLayout() {
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        TextView txtTitleCircleSingleText = (TextView) findViewById(R.id.txtTitleCircleSingleText);
        txtTitleCircleSingleText.setTypeface(mTypeface);

        LinearLayout linBackInvite = (LinearLayout) findViewById(R.id.lin_back_invite);
        linBackInvite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.anim_in_reverse,
                        R.anim.anim_out_reverse);
                InviteActivity.this.finish();
            }
        });

        ImageView sendMail = (ImageView) findViewById(R.id.btn_send_mail);
        sendMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // ACTION_SENDTO with a mailto: URI limits the chooser to email apps, and the
                // single empty recipient leaves the address for the user to fill in.
                Intent shareIntent = new Intent(Intent.ACTION_SENDTO);
                shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                shareIntent.setType("message/rfc822");
                shareIntent.setData(Uri.parse("mailto:"));
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Invite:" + InviteActivity.this.getResources().getString(R.string.app_name_store));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent,"Send email"));

            }
        });

        ImageView sendTextMessage = (ImageView) findViewById(R.id.btn_send_text);
        sendTextMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // For example, a response with UserType "2" opens a plain-text chooser; with
                    // "1" or "" it shows the errMsg117 alert instead. Any exception, including a
                    // missing share target, is only printed.
                    if(shareType.equals("2")) {
                        Intent share_Profile_Intent = new Intent(android.content.Intent.ACTION_SEND);
                        share_Profile_Intent.setType("text/plain");
                        share_Profile_Intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Refer a Customer");
                        share_Profile_Intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(share_Profile_Intent,"Refer a Customer"));
                    } else {
                        Utility.ShowAlert(getResources().getString(R.string.errMsg117),InviteActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        ImageView sendFB = (ImageView) findViewById(R.id.btn_send_twitter);
        sendFB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Unlike the other two buttons, this one checks connectivity first and shows a
                // network error dialog when offline, without looking at shareType.
                if (Utility.isNetworkAvailable(InviteActivity.this))
                {
                    try
                    {
                        if(shareType.equals("1")) {
                        Intent share_Profile_Intent = new Intent(android.content.Intent.ACTION_SEND);
                            share_Profile_Intent.setType("text/plain");
                            share_Profile_Intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Refer a Driver");
                            share_Profile_Intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                            startActivity(Intent.createChooser(share_Profile_Intent,"Refer a Driver"));
                        } else {
                            Utility.ShowAlert(getResources().getString(R.string.errMsg118),InviteActivity.this);
                        }


                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        anfe.printStackTrace();
                    }
                }

                else
                {
                    Utility.showAlertDialog(getString(R.string.alert_internet_error),getString(R.string.alert_network_error),InviteActivity.this);
                }

            }
        });

        // Assigned before the request starts, so the callback has a view to write the message
        // into.
        tv_invite_txt = (TextView) findViewById(R.id.txt_invite_text);


        //Calling API to get the referral message
        if (Utility.isNetworkAvailable(InviteActivity.this)) {
            getReferalcodePageDetails();
        }
    }
}
