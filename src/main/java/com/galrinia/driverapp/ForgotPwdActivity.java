/*
 * First step of password recovery: takes an email address or phone number, checks its form and
 * posts it to the forgot-password OTP endpoint. When errFlag is "0", it opens
 * ForgotPassOtpActivity with the entered value as NUMBER and finishes. Error number "61" shows a
 * confirmation dialog whose OK button closes this screen, and other errors show an alert. A
 * country picker fragment updates the dial-code label and the flag image. The back row, submit
 * button and picker row all go through onClick, told apart by view id.
 */
package com.galrinia.driverapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinia.country_picker.CountryPicker;
import com.galrinia.country_picker.CountryPickerListener;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

public class ForgotPwdActivity extends FragmentActivity implements OnClickListener {
    /**
     * Title-less dialog created in onCreate and filled and shown by ConformDialog for error number
     * "61".
     */
    private Dialog ConfirmDialog;
    private EditText email;
    /**
     * Field text with one leading zero removed, e.g. "09876" becomes "9876". It stays null while
     * the field is empty.
     */
    String mobileNumberWithoutZero;
    /**
     * Set to the same value as mobileNumberWithoutZero each time that value is recomputed.
     */
    String fullMobileNumber;
    /**
     * Progress dialog created again on every submit in BackgroundFrgtPwd.
     */
    ProgressDialog dialogL;

    /**
     * Dial-code label and flag image, both updated when a country is picked.
     */
    private TextView countryCode;
    private ImageView flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConfirmDialog = new Dialog(this);
        ConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        intialize();

    }

    private void intialize() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + "Lato-Regular.ttf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/" + "Oswald-Light.ttf");

        TextView text2 = (TextView) findViewById(R.id.text2);
        text2.setTypeface(tf);
        LinearLayout back_l = (LinearLayout) findViewById(R.id.backLayout);
        // The activity itself is the listener for all three clickable views, so new buttons need a
        // case in onClick.
        back_l.setOnClickListener(this);

        email = (EditText) findViewById(R.id.editText_forgot_email);
        Button submit = (Button) findViewById(R.id.button_forgot_pass_submit);

        TextView textView_forgot_pass_msg = (TextView) findViewById(R.id.textView_forgot_pass_msg);
        RelativeLayout countryCodePickerRL = (RelativeLayout) findViewById(R.id.relativeLayout_forgot);
        countryCode = (TextView) findViewById(R.id.et_code);
        flag = (ImageView) findViewById(R.id.img_flag);
        countryCodePickerRL.setOnClickListener(this);

        // Runs once during setup. If the field is empty nothing is assigned, and fullMobileNumber
        // becomes null on the next line.
        if (email.getText().toString().length() > 0) {
            char firstChar = email.getText().toString().charAt(0);
            if (firstChar == '0') {
                mobileNumberWithoutZero = email.getText().toString().substring(1);
            } else {
                mobileNumberWithoutZero = email.getText().toString();
            }
        }
        fullMobileNumber = mobileNumberWithoutZero;

        textView_forgot_pass_msg.setTypeface(tf);

        submit.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLayout:
                overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                finish();
                break;

            case R.id.button_forgot_pass_submit:
                // Spaces are removed before every check. matches("") is true only for empty text,
                // so a blank or all-space entry gets the alert.
                if (email.getText().toString().replace(" ", "").matches("")) {
                    Utility.ShowAlert(
                            getResources().getString(R.string.enter_valid_alert),
                            ForgotPwdActivity.this);
                } else if (!(email.getText().toString().replace(" ", "").matches("")) && !(Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().replace(" ", "")).matches() || Patterns.PHONE.matcher(email.getText().toString().replace(" ", "")).matches())) {
                    Utility.ShowAlert(getResources().getString(R.string.enter_valid_alert), ForgotPwdActivity.this);
                } else {
                    if (Utility.isNetworkAvailable(ForgotPwdActivity.this)) {
                        // The text is sent without spaces, so an entry of "98 76 54" goes out as
                        // "987654".
                        String email_or_mob = email.getText().toString().replace(" ", "");
                        BackgroundFrgtPwd(email_or_mob);
                    } else {
                        Utility.ShowAlert(
                                getResources()
                                        .getString(
                                                R.string.no_internet),
                                ForgotPwdActivity.this);
                    }
                }
                break;
            case R.id.relativeLayout_forgot:
                showDialoagforcountrypicker();
                break;

            default:
                break;
        }

    }

    private void showDialoagforcountrypicker() {

        // The picker is shown before its listener is set; the listener is still in place by the
        // time a country can be tapped.
        final CountryPicker picker = CountryPicker.newInstance(getResources().getString(R.string.select_country));
        picker.show(getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                countryCode.setText(dialCode);
                // Flag drawables are named flag_ plus the lower-cased country code, e.g. code "IN"
                // looks up flag_in. Locale.ENGLISH keeps the lower-casing the same on every device
                // language.
                String fullFlag = "flag_" + code.toLowerCase(Locale.ENGLISH);
                int flagID = getResId(fullFlag);
                flag.setBackgroundResource(flagID);

                // Recomputes the number without its leading zero from whatever is in the field
                // when the country is chosen.
                if (email.getText().toString().length() > 0) {
                    char firstChar = email.getText().toString().charAt(0);
                    if (firstChar == '0') {
                        mobileNumberWithoutZero = email.getText().toString().substring(1);
                    } else {
                        mobileNumberWithoutZero = email.getText().toString();
                    }
                }
                fullMobileNumber = mobileNumberWithoutZero;
                // The picker closes only after the label, flag and number fields have been
                // updated.
                picker.dismiss();
            }


        });
    }

    /**
     * Posts the current GMT time, the entered value, the user type and the session language, then
     * routes the reply by errFlag and errNum. The parameter is final because the success callback
     * forwards it to the OTP screen.
     */
    private void BackgroundFrgtPwd(final String email_or_mob) {

        // A new dialog is made on every call, and dialogL points to the latest one.
        dialogL = Utility.GetProcessDialog(this);
        dialogL.setCancelable(true);
        dialogL.setMessage(getResources().getString(R.string.authenticating));
        SessionManager sessionManager = new SessionManager(ForgotPwdActivity.this);

        if (dialogL != null)
            dialogL.show();
        try {
            JSONObject forgot = new JSONObject();
            forgot.put("ent_date_time", Utility.getCurrentGmtTime());
            forgot.put("ent_mobile", email_or_mob);
            forgot.put("ent_user_type", AppConstants.getUserType.value);
            forgot.put("ent_language", sessionManager.getLang());

            Utility.printLog("forgotpass req : " + forgot.toString());

            OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/ForgotPasswordWithOtp", OkHttp3Connection.Request_type.POST, forgot, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {

                    Utility.printLog("forgotpass res : " + result);
                    // The spinner is closed before the reply is parsed, whatever the outcome.
                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL.cancel();
                    }
                    if (result != null) {
                        try {
                            JSONObject jobj = new JSONObject(result);

                            String errFlag = jobj.getString("errFlag");
                            String errMsg = jobj.getString("errMsg");
                            // "0" means a code was sent. The OTP screen opens and this one
                            // finishes, so back from the OTP screen skips this form.
                            if (errFlag.equals("0")) {
                                Intent intent = new Intent(ForgotPwdActivity.this, ForgotPassOtpActivity.class);
                                // The value without spaces becomes NUMBER; the OTP screen shows it
                                // and sends it as ent_phone.
                                intent.putExtra("NUMBER", email_or_mob);
                                startActivity(intent);
                                finish();

                            } else {

                                // errNum is read only on failure; if that key is missing,
                                // getString throws and the catch below prints the stack trace.
                                if (jobj.getString("errNum").equals("61")) {
                                    // Error number "61" uses the blocking confirmation dialog,
                                    // whose OK button also closes this screen. Any other error
                                    // only shows an alert and keeps the form.
                                    ConformDialog(errMsg);
                                } else {
                                    Utility.ShowAlert(errMsg, ForgotPwdActivity.this);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(String error) {
                    // On a failed request the dialog is closed and a short toast asks the user to
                    // try again, keeping the entered text.
                    if (dialogL != null) {
                        dialogL.dismiss();
                        dialogL.cancel();
                    }
                    Toast.makeText(ForgotPwdActivity.this, getResources().getString(R.string.string_434) + " " + getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    Utility.printLog("SignIn loginRequest onError JSON DATA Error" + error);
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Uses the push-up animation pair; the back row in onClick uses the slide pair instead.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    /**
     * Finds a drawable id by field name through reflection on R.drawable. A name with no matching
     * field is logged and returns -1.
     */
    public static int getResId(String resName) {
        try {

            Field idField = R.drawable.class.getField(resName);
            return idField.getInt(null);
        } catch (Exception e) {
            Log.e("CountryCodePicker", "Failure to get drawable id.", e);
            return -1;
        }
    }


    /**
     * Puts msg into the activity_conformation layout on the shared dialog. Touching outside does
     * not close it; OK finishes the activity and then dismisses the dialog.
     */
    public void ConformDialog(String msg) {

        ConfirmDialog.setContentView(R.layout.activity_conformation);
        ConfirmDialog.setCanceledOnTouchOutside(false);
        // A ColorDrawable made with no argument has colour 0, which is transparent, so only the
        // layout's own background shows.
        ConfirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        ConfirmDialog.show();


        // The message and OK views are looked up after setContentView, since they exist only once
        // the layout is set.
        TextView txt_msg = (TextView) ConfirmDialog.findViewById(R.id.message);
        txt_msg.setText(msg);

        TextView ok_btn = (TextView) ConfirmDialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                ConfirmDialog.dismiss();
            }
        });
    }
}
