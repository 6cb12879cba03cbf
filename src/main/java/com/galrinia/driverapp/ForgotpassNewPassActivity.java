/*
 * Last step of password recovery: reads the number from the MOBILE extra and checks that the new
 * password is non-empty and equals its confirmation. It then posts the number, the password, the
 * user type and the language to the update-password endpoint. errFlag "0" closes the screen. Any
 * other flag, or a reply that cannot be parsed as JSON, shows an alert with errMsg. One progress
 * dialog made in intialize is reused for every submit.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotpassNewPassActivity extends Activity {

    private Button submit;
    private ProgressDialog mdialog;
    private String mobileNumber = "";
    /**
     * Kept as a field because submitPass reads the password to send from it.
     */
    private TextView etConfirmPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass_new_pass);

        intialize();

    }
    private void intialize() {
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + "Lato-Regular.ttf");
        final Typeface tfOswald = Typeface.createFromAsset(getAssets(), "fonts/" + "Oswald-Light.ttf");
        TextView text2 = (TextView) findViewById(R.id.text2);
        text2.setTypeface(tf);
        TextView tvForgotPass = (TextView) findViewById(R.id.textView_forgot_pass);
        tvForgotPass.setTypeface(tfOswald);
        LinearLayout backl = (LinearLayout) findViewById(R.id.backLayout);

        backl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                finish();
            }
        });

        // The number forwarded by ForgotPassOtpActivity after its code was accepted; it becomes
        // ent_mobile.
        mobileNumber=getIntent().getStringExtra("MOBILE");
         TextView msgText = (TextView) findViewById(R.id.textView_new_pass_msg);
         TextView etPass = (TextView) findViewById(R.id.editText_forgot_email);
         etConfirmPass = (TextView) findViewById(R.id.editText_forgot_confirm_pass);
         submit = (Button) findViewById(R.id.button_forgot_pass_submit);
        mdialog = Utility.GetProcessDialog(ForgotpassNewPassActivity.this);

        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty first field gets the enter_data alert, and a mismatch gets
                // password_mismatch. Only equal, non-empty text reaches submitPass, so a filled
                // first field with a blank confirmation fails the equality check.
                if (!etPass.getText().toString().isEmpty()) {
                    if (etPass.getText().toString().equals(etConfirmPass.getText().toString())) {
                            submitPass();
                    } else {
                        Utility.ShowAlert(getResources().getString(R.string.password_mismatch), ForgotpassNewPassActivity.this);
                    }
                } else {
                    Utility.ShowAlert(getResources().getString(R.string.enter_data), ForgotpassNewPassActivity.this);
                }
            }
        });

        msgText.setTypeface(tf);
        etPass.setTypeface(tf);
        etConfirmPass.setTypeface(tf);
        submit.setTypeface(tf);
    }

    private void submitPass() {
        // Made not cancelable, so only a callback closes the dialog, which blocks repeat submits
        // while waiting.
        mdialog.setMessage(getResources().getString(R.string.authenticating));
        mdialog.show();
        mdialog.setCancelable(false);

        final SessionManager sessionManager=new SessionManager(ForgotpassNewPassActivity.this);

        try {
            JSONObject forgot = new JSONObject();
            forgot.put("ent_mobile", mobileNumber);
            // Read from the confirmation field, which matched the first field when submit was
            // pressed.
            forgot.put("ent_pass", etConfirmPass.getText().toString());
            forgot.put("ent_user_type", AppConstants.getUserType.value);
            forgot.put("ent_language", sessionManager.getLang());
            OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/updatePasswordForUser", OkHttp3Connection.Request_type.POST, forgot, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {

                    Utility.printLog("updatePasswordForUser Result " + result);


                    // isShowing is checked so the dialog is only closed when it is actually on
                    // screen.
                    if (mdialog != null && mdialog.isShowing()) {
                        mdialog.dismiss();
                        mdialog.cancel();
                    }
                    // Both stay null if the reply is not valid JSON or lacks a key. In that case
                    // the JSONException is printed and the flow falls into the else branch.
                    String msg = null;
                    String flag = null;
                    try {
                        JSONObject jobj = new JSONObject(result);
                        flag = jobj.getString("errFlag");
                        msg = jobj.getString("errMsg");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Putting the constant first means a null flag compares false instead of
                    // throwing. "0" closes this screen.
                    if ("0".equals(flag)) {
                        finish();


                    } else {

                        // Shows the server's message. After a parse failure, msg is null.
                        Utility.ShowAlert(msg, ForgotpassNewPassActivity.this);
                    }
                }

                @Override
                public void onError(String error) {
                    // On a failed request the dialog is closed and a toast asks the user to retry,
                    // with both password fields left as typed.
                    if (mdialog != null && mdialog.isShowing()) {
                        mdialog.dismiss();
                        mdialog.cancel();
                    }
                    Toast.makeText(ForgotpassNewPassActivity.this, getResources().getString(R.string.string_434) + " " + getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    Utility.printLog("SignIn loginRequest onError JSON DATA Error" + error);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
