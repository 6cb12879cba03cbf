/*
 * Takes an email or phone and a password, checks them locally, posts them with device and push
 * details to the login endpoint, and on success copies the returned driver details into
 * SessionManager before moving on. onCreate must run first, because it creates the session manager
 * and progress dialog that loginRequest and its callbacks use. onClick sends the sign-in tap to
 * loginRequest and the other three links to their screens. The reply decides the path: errFlag 0
 * leads to saveSession, any other value shows errMsg, and a malformed reply or a transport error
 * shows a fixed message.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrinia.pojo.LoginResponseDetails;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign in with email or phone and password; also opens the screens that come before sign-in:
 * forgot password, register and the sign-up web page.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Used by loginRequest to store the device id and by saveSession to store the driver's
     * details.
     */
    private SessionManager sessionManager;
    private EditText etEmailPhone, etPassword;
    /**
     * Shown just before the request is sent and dismissed in both callbacks.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sessionManager = new SessionManager(this);
        pDialog = Utility.GetProcessDialog(this);
        etEmailPhone = (EditText) findViewById(R.id.et_email_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_register_web).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                loginRequest();
                break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(this, ForgotPwdActivity.class));
                break;
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_register_web:
                startActivity(new Intent(this, RegisterActWithWebView.class));
                break;
            default:
                break;
        }
    }

    private void loginRequest() {
        // Only the email or phone is trimmed; the password is sent exactly as typed, so leading or
        // trailing spaces are part of it.
        String emailPhone = etEmailPhone.getText().toString().trim();
        String password = etPassword.getText().toString();
        // The checks run in order and stop at the first failure, so at most one field shows an
        // error at a time.
        if (emailPhone.isEmpty()) {
            etEmailPhone.setError(getString(R.string.ErrorInputEmail));
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.ErrorInputPassword));
            return;
        }
        // This check runs before the device id is saved or the dialog is shown, so a tap while
        // offline changes nothing.
        if (!Utility.isNetworkAvailable(this)) {
            Utility.ShowAlert(getString(R.string.network_message), this);
            return;
        }
        String deviceId = Utility.getDeviceId(this);
        // The device id is stored before the request is sent, so it stays stored even when the
        // login fails.
        sessionManager.setDeviceId(deviceId);
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed; the request still goes out with whichever fields were
        // put before it.
        try {
            jsonObject.put("ent_email", emailPhone);
            jsonObject.put("ent_password", password);
            jsonObject.put("ent_dev_id", deviceId);
            jsonObject.put("ent_push_token", FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("ent_device_type", AppConstants.getDeviceType.value);
            // Concatenating with "" sends the language as a string, whatever type getLang returns.
            jsonObject.put("ent_lang", "" + sessionManager.getLang());
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pDialog.setMessage(getString(R.string.authenticating));
        pDialog.show();
        OkHttp3Connection.doOkHttp3Connection("https://api.example/services.php/masterLogin", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Both callbacks dismiss the dialog first, so it never stays up after an answer.
                pDialog.dismiss();
                Utility.printLog("LoginActivity loginRequest " + result);
                try {
                    JSONObject response = new JSONObject(result);
                    // getInt also accepts a numeric string such as "0". A missing errFlag or a
                    // missing data object throws JSONException and leads to the internal-error
                    // alert.
                    if (response.getInt("errFlag") == 0) {
                        saveSession(new Gson().fromJson(response.getJSONObject("data").toString(), LoginResponseDetails.class));
                    } else {
                        Utility.ShowAlert(response.getString("errMsg"), LoginActivity.this);
                    }
                } catch (JSONException e) {
                    Utility.ShowAlert(getString(R.string.message_internal_error_occured), LoginActivity.this);
                }
            }

            @Override
            public void onError(String error) {
                pDialog.dismiss();
                Utility.printLog("LoginActivity loginRequest onError " + error);
                Utility.ShowAlert(getString(R.string.ServieceProviderNotWorking), LoginActivity.this);
            }
        });
    }

    private void saveSession(LoginResponseDetails details) {
        sessionManager.setSessionToken(details.getToken());
        sessionManager.setDriverId(details.getDriverid());
        sessionManager.setDriverName(details.getFname() + " " + details.getLname());
        sessionManager.setDriverEmailId(details.getEmail());
        sessionManager.setDriverPhone(details.getPhone());
        sessionManager.setDriverProfilePic(details.getProfilePic());
        // mid must be an integer in text form, for example "12", for parseInt to accept it.
        sessionManager.setMID(Integer.parseInt(details.getMid()));
        sessionManager.setPresenceChannel(details.getPresenseChn());
        sessionManager.setListenerChannel(details.getListner());
        sessionManager.setServerChannel(details.getSusbChn());
        sessionManager.setDriverChannel(details.getChn());
        sessionManager.setBookingChannel(details.getBOOKING_CHANNEL());
        sessionManager.setPUBKEY(details.getPub());
        sessionManager.setSUBKEY(details.getSub());
        sessionManager.setDashBoardLink(details.getDashboardUrl());
        sessionManager.setLoginDetail(details);
        // The logged-in flag is set only after every value above has been stored.
        sessionManager.setIsDriverLoggedIn(true);
        // The stored vehicle flag chooses the next screen: MainActivity when a vehicle is already
        // set, otherwise SelectVehicle.
        Intent intent = new Intent(this, sessionManager.getIsDriverVehicleSet() ? MainActivity.class : SelectVehicle.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish removes the login screen, so Back from the next screen does not return here.
        finish();
    }
}
