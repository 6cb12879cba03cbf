/*
 * Collects a five-digit one-time code for the phone number passed in the NUMBER intent extra,
 * verifies it with the server, and on success opens ForgotpassNewPassActivity with that number as
 * MOBILE. Each digit box has a text watcher that moves focus to the next box after any edit. The
 * last box starts verification as soon as a single character is typed into it. The code sent is
 * the five boxes' text joined in order. A resend link posts the number to the forgot-password OTP
 * endpoint again, and both requests share the one progress dialog made in onCreate.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import org.json.JSONObject;

public class ForgotPassOtpActivity extends Activity {

    /**
     * Digit boxes in on-screen order; their text is joined from the first to the fifth to form
     * ent_code, so swapping them changes the code sent.
     */
    private EditText stup2text1, stup2text2, stup2text3, stup2text4, stup2text5;
    /**
     * Replaced in intialize by the NUMBER extra, which is null if the extra is absent. It is shown
     * on screen, sent by both requests and passed on as MOBILE.
     */
    private String mobileNumber = "";
    /**
     * One progress dialog shared by mVerifyPhone and BackgroundFrgtPwd. Each shows it before its
     * request and closes it in both callbacks.
     */
    private ProgressDialog dialogL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass_otp);

        // Created before intialize attaches the watchers, so the dialog already exists if
        // mVerifyPhone fires.
        dialogL = Utility.GetProcessDialog(this);

        intialize();

    }

    private void intialize() {
        mobileNumber = getIntent().getStringExtra("NUMBER");
        Utility.printLog("number in otp " + mobileNumber);
        final TextView mobileNum = (TextView) findViewById(R.id.textView_forgot_pass_otp_num);
        final Button submit = (Button) findViewById(R.id.button_forgot_pass_submit);
        stup2text1 = (EditText) findViewById(R.id.stup2text1);
        stup2text2 = (EditText) findViewById(R.id.stup2text2);
        stup2text3 = (EditText) findViewById(R.id.stup2text3);
        stup2text4 = (EditText) findViewById(R.id.stup2text4);
        stup2text5 = (EditText) findViewById(R.id.stup2text5);

        // Each OTP digit field moves focus to the next one once edited
        stup2text1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires when a box is cleared, not only when a digit is
                // typed.
                stup2text2.requestFocus();

            }
        });

        stup2text2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                stup2text3.requestFocus();

            }
        });

        stup2text3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                stup2text4.requestFocus();

            }
        });

        stup2text4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                stup2text5.requestFocus();

            }
        });

        stup2text5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Last digit entered: verify the code
                if (count == 1) {
                    // count is the number of characters just inserted. Typing one digit gives 1
                    // and starts verification, while deleting (count 0) or pasting two or more
                    // characters does not.
                    mVerifyPhone();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Lato is used for the body text and the digit boxes, and Oswald for the title only.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + "Lato-Regular.ttf");
        final Typeface tfOswald = Typeface.createFromAsset(getAssets(), "fonts/" + "Oswald-Light.ttf");

        final TextView text2 = (TextView) findViewById(R.id.text2);
        final TextView textForget = (TextView) findViewById(R.id.text_forget);
        final TextView tvForgotPass = (TextView) findViewById(R.id.textView_forgot_pass);
        text2.setTypeface(tf);
        textForget.setTypeface(tf);
        tvForgotPass.setTypeface(tfOswald);

        final TextView textView_forgot_pass_resentotp = (TextView) findViewById(R.id.textView_forgot_pass_resentotp);
        textView_forgot_pass_resentotp.setTypeface(tf);

        textView_forgot_pass_resentotp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A resend is only attempted when a network is reported available; otherwise a
                // short toast appears and no request is made.
                if (Utility.isNetworkAvailable(ForgotPassOtpActivity.this)) {
                    BackgroundFrgtPwd();
                } else {
                    Toast.makeText(ForgotPassOtpActivity.this,
                            getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinearLayout back_l = (LinearLayout) findViewById(R.id.backLayout);
        back_l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the slide animation pair and closes this screen, going back to whatever
                // started it.
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                finish();
            }
        });
        // Shows the IndiaCountryCode string, a space, then the number from the extra.
        mobileNum.setText(getResources().getString(R.string.IndiaCountryCode) + " " + mobileNumber);
        mobileNum.setTypeface(tf);
        submit.setTypeface(tf);
        stup2text1.setTypeface(tf);
        stup2text2.setTypeface(tf);
        stup2text3.setTypeface(tf);
        stup2text5.setTypeface(tf);
        stup2text4.setTypeface(tf);
    }

    /**
     * Builds the verification body from the number, a fixed ent_register of "1", the user type,
     * the session language and the joined digits. For example, boxes holding 4, 0, 7, 1, 9 give
     * ent_code "40719". The request is posted asynchronously and its outcome is handled only in
     * the callbacks below.
     */
    public void mVerifyPhone() {


        final SessionManager sessionManager = new SessionManager(ForgotPassOtpActivity.this);
        // Cancelable, so back can close the spinner while the request is still running.
        dialogL.setCancelable(true);
        dialogL.setMessage(getResources().getString(R.string.authenticating));
        if (dialogL != null)
            dialogL.show();
        try {
            JSONObject requestMobile = new JSONObject();
            requestMobile.put("ent_phone", mobileNumber);
            requestMobile.put("ent_register", "1");
            requestMobile.put("ent_user_type", AppConstants.getUserType.value);
            requestMobile.put("ent_language", sessionManager.getLang());
            requestMobile.put("ent_code", stup2text1.getText().toString() + stup2text2.getText().toString() + stup2text3.getText().toString() + stup2text4.getText().toString() + stup2text5.getText().toString());

            Utility.printLog("Verify with code   " + requestMobile.toString());
            // Returns at once; the callbacks run when the server answers or the request fails.
            OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/verifyPhone", OkHttp3Connection.Request_type.POST, requestMobile, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("Verify with code   " + result);


                    // Closed before parsing, so the spinner goes away whatever the reply contains.
                    if (dialogL != null)
                        dialogL.dismiss();


                    // A null result only closes the dialog and leaves the entered digits in place.
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws if either key is missing; the catch then only
                            // prints the stack trace, and the user sees no message.
                            String errFlag = jsonObject.getString("errFlag");
                            String errMsg = jsonObject.getString("errMsg");
                            // "0" means the code was accepted. The next screen receives the
                            // number, and this one finishes so back does not return to code entry.
                            if (errFlag.equals("0")) {
                                Intent i = new Intent(ForgotPassOtpActivity.this, ForgotpassNewPassActivity.class);
                                i.putExtra("MOBILE", mobileNumber);
                                startActivity(i);
                                finish();
                            } else {
                                // Any other flag shows the server's message and clears all five
                                // boxes for a fresh attempt.
                                Utility.ShowAlert(errMsg, ForgotPassOtpActivity.this);
                                stup2text1.setText(null);
                                stup2text2.setText(null);
                                stup2text3.setText(null);
                                stup2text4.setText(null);
                                stup2text5.setText(null);
                                // Clearing the boxes fires their watchers: clearing box 1 moves
                                // focus to box 2, box 2 to box 3, and so on. Clearing box 5
                                // inserts nothing (count 0), so no new verification starts. This
                                // last call puts the cursor back in box 1.
                                stup2text1.requestFocus();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // The dialog is closed on failure too, so the screen stays usable and the user
                    // can type the code again.
                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL.cancel();
                    }
                    Toast.makeText(ForgotPassOtpActivity.this, getResources().getString(R.string.string_434) + getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    Utility.printLog("SignIn loginRequest onError JSON DATA Error" + error);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to send a new code for the same number. The body holds the current GMT time,
     * the number and the user type; unlike the request in ForgotPwdActivity, it sends no
     * ent_language.
     */
    private void BackgroundFrgtPwd() {


        // Reuses the shared dialog with the loading text, replacing the authenticating text that
        // mVerifyPhone sets.
        dialogL.setCancelable(true);
        dialogL.setMessage(getResources().getString(R.string.loading));
        if (dialogL != null)
            dialogL.show();
        try {
            JSONObject forgot = new JSONObject();
            forgot.put("ent_date_time", Utility.getCurrentGmtTime());
            forgot.put("ent_mobile", mobileNumber);
            forgot.put("ent_user_type", AppConstants.getUserType.value);
            OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/ForgotPasswordWithOtp", OkHttp3Connection.Request_type.POST, forgot, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {

                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL.cancel();
                    }

                    if (result != null) {
                        try {
                            JSONObject jobj = new JSONObject(result);
                            String errFlag = jobj.getString("errFlag");
                            String errMsg = jobj.getString("errMsg");

                            // On success only the check_your_mail alert is shown; the screen stays
                            // so the new code can be typed into the same boxes.
                            if (errFlag.equals("0")) {
                                Utility
                                        .ShowAlert(
                                                getResources()
                                                        .getString(
                                                                R.string.check_your_mail),
                                                ForgotPassOtpActivity.this);

                            } else {
                                // On failure the server's errMsg is shown and the digit boxes are
                                // left untouched.
                                Utility.ShowAlert(errMsg, ForgotPassOtpActivity.this);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL.cancel();
                    }
                    Toast.makeText(ForgotPassOtpActivity.this, getResources().getString(R.string.string_434) + getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    Utility.printLog("SignIn loginRequest onError JSON DATA Error" + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
