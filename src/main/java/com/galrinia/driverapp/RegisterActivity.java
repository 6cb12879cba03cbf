/*
 * Driver sign-up screen that collects first and last name, email, phone number with a dial code
 * picked from a country list, password, terms acceptance and a profile photo, then registers the
 * driver with the server. A photo comes from the camera or the gallery, lands in the single file
 * newFile, goes through the crop screen and is shown as a circle. Done runs validateValues, a
 * network check and isValuesFetched, then uploadProfilePic, whose success calls signupRequest,
 * which passes the reply to signupResponseHandler. The callbacks share pDialog and isPictureTaken:
 * every failure path dismisses and drops the dialog and sets the flag back to true so the next tap
 * uploads again.
 */
package com.galrinia.driverapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.galrinia.country_picker.CountryPicker;
import com.galrinia.country_picker.CountryPickerListener;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.AppPermissionsRunTime;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Upload_file_AmazonS3;
import com.galrinia.utility.Utility;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every clickable view wired in initializeView, so onClick
 * dispatches on the view id.
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Holds the device id once it has been read, and is written again by isValuesFetched before
     * each submit.
     */
    private SessionManager sessionManager;
    private EditText etFName, etLName, etPhoneNumber, etEmail, etYourPassword;
    private MyAlertDialogs myAlertDialogs;
    /**
     * The one image file for this screen: the camera writes into it, a gallery pick is copied into
     * it, the crop screen reads and rewrites it, and the upload sends it.
     */
    private File newFile;
    private Uri newProfileImageUri;
    /**
     * regId starts as "" rather than null, so isValuesFetched can treat a missing push token and
     * an empty one the same way; deviceId stays null until it is read.
     */
    private String deviceId, regId = "", state, takenNewImage;
    private ImageView ivProfilePic, ivCheckbox;
    private ProgressDialog pDialog;
    /**
     * True only after a crop has produced an image; validateValues refuses to submit without it,
     * and onClick clears it just before the upload.
     */
    private boolean isPictureTaken = false;
    /**
     * Created only on Android M and above, which is the same condition onClick checks before it
     * reuses the list, so it is never null there.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    /**
     * Distinguish the three activity results handled in onActivityResult: gallery pick, camera
     * capture and crop.
     */
    private final int REQUEST_CODE_GALLERY = 1, REQUEST_CODE_TAKE_PICTURE = 2, REQUEST_CODE_CROP_IMAGE = 3;
    private ImageView flag;
    private TextView countryCode;
    /**
     * Filled by validateValues from the trimmed field text and read later by signupRequest; imgURL
     * is set only when the upload succeeds.
     */
    private String fName = "", lName = "", email = "", password = "", contactNo = "", imgURL = "";
    /**
     * Set to false when a sign-up request is built and back to true on each failure path.
     */
    private Boolean isSignupRequset = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeView, because every findViewById there depends
        // on it.
        setContentView(R.layout.activity_signup);
        //initialize session manager
        sessionManager = new SessionManager(this);
        //Initializing class
        myAlertDialogs = new MyAlertDialogs();

        //Hiding default action bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        //Check Read Phone state is allowed?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
            // Request code 456 matches the branch in onRequestPermissionsResult, which reads the
            // device id if the permission is granted later instead of now.
            if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, 456)) {
                deviceId = Utility.getDeviceId(this);
                // A null or empty id is not stored, so the session keeps whatever it held before.
                if (deviceId != null && !"".equals(deviceId)) {
                    sessionManager.setDeviceId(deviceId);
                }
            }
        } else {
            // Below Android M, permissions are granted at install time, so the id can be read
            // without a runtime check.
            deviceId = Utility.getDeviceId(this);
            if (deviceId != null && !"".equals(deviceId)) {
                sessionManager.setDeviceId(deviceId);
            }
        }

        takenNewImage = "";
        state = Environment.getExternalStorageState();
        // System.nanoTime makes the name unique per screen instance, for example
        // "Driver123456789.png".
        takenNewImage = "Driver" + String.valueOf(System.nanoTime()) + ".png";
        // Uses shared external storage when it is mounted and the app's private files directory
        // otherwise; either way the same newFile is used for every photo step.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            newFile = new File(Environment.getExternalStorageDirectory(), takenNewImage);
            newProfileImageUri = Uri.fromFile(newFile);
        } else {
            newFile = new File(getFilesDir(), takenNewImage);
            newProfileImageUri = Uri.fromFile(newFile);
        }

        //initializeView
        initializeView();

        //Listener for editTexts
        editTextsChangeListeners();

        //Getting push token
        if (checkPlayServices()) {
            // The token can still be null or empty at this point; isValuesFetched asks for it
            // again on submit.
            regId = FirebaseInstanceId.getInstance().getToken();
            Utility.printLog(" Push token " + regId);
        }
    }

    /*Check if Google Play Service not installed */
    public boolean checkPlayServices() {
        // Returns true only when the services report SUCCESS. A recoverable error shows the
        // platform's fix-up dialog with request code 9000; any other error finishes the activity.
        // Both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /* Listener for editTexts */
    private void editTextsChangeListeners() {
        // Each watcher runs after every edit and only sets or clears the inline error on its
        // field; it never blocks submission, which validateValues checks again on Done.
        etFName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etFName.getText().toString().length() <= 0) {
                    etFName.setError(getResources().getString(R.string.ErrorInputFirstName));
                } else {
                    etFName.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etLName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etLName.getText().toString().length() <= 0) {
                    etLName.setError(getResources().getString(R.string.ErrorInputLastName));
                } else {
                    etLName.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // A non-empty email gets a format error only when Utility.validateEmail
                    // rejects it, and a valid one clears the error; an empty field gets the
                    // required-field error.
                    if (etEmail.getText().toString().length() > 0) {
                        if (!Utility.validateEmail(etEmail.getText().toString())) {
                            etEmail.setError(getResources().getString(R.string.ErrorInputBadEmail));
                        } else {
                            etEmail.setError(null);
                        }
                    } else {
                        etEmail.setError(getResources().getString(R.string.ErrorInputEmail));
                    }
                } catch (NullPointerException e) {
                    etEmail.setError(getResources().getString(R.string.ErrorInputEmail));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etPhoneNumber.getText().toString().length() <= 0) {
                    etPhoneNumber.setError(getResources().getString(R.string.ErrorInputPhone));
                } else {
                    etPhoneNumber.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Masks the typed characters; the variation must be combined with TYPE_CLASS_TEXT to take
        // effect.
        etYourPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etYourPassword.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    if (etYourPassword.getText().toString().length() <= 0) {
                        etYourPassword.setError(getResources().getString(R.string.ErrorInputPassword));
                    }
                } catch (NullPointerException e) {
                    etYourPassword.setError(getResources().getString(R.string.ErrorInputPassword));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /* initializeViews */
    private void initializeView() {
        // Lato is applied to the labels, fields and button, and Oswald only to the heading.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Regular.ttf");
        Typeface oswaldTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald-Light.ttf");
        TextView tvOpenGallery = (TextView) findViewById(R.id.tv_open_gallery);
        tvOpenGallery.setTypeface(typeface);
        TextView tvPleaseRegister = (TextView) findViewById(R.id.tv_please_register);
        tvPleaseRegister.setTypeface(oswaldTypeface);
        RelativeLayout rlActivityContainer = (RelativeLayout) findViewById(R.id.rl_activity_container);
        // Touching the empty background hides the keyboard. Returning true consumes down, move and
        // up so the gesture ends at the container; other actions return false.
        rlActivityContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer-index bits, so multi-touch events still match the
                // plain action constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                    case MotionEvent.ACTION_UP:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        Utility.hideSoftKeyboard(RegisterActivity.this);
                        return true;
                    default:
                        return false;
                }
            }
        });

        flag = (ImageView) findViewById(R.id.flag);
        countryCode = (TextView) findViewById(R.id.country_code);
        countryCode.setTypeface(typeface);
        RelativeLayout relCountryCodePicker = (RelativeLayout) findViewById(R.id.rel_country_code_picker);
        // The country row, terms link, back arrow, photo, checkbox and Done button all route to
        // this activity's onClick.
        relCountryCodePicker.setOnClickListener(this);

        TextView tvAddPhoto = (TextView) findViewById(R.id.tv_add_photo);
        tvAddPhoto.setTypeface(typeface);
        TextView tvFirstName = (TextView) findViewById(R.id.tv_first_name);
        tvFirstName.setTypeface(typeface);
        TextView tvLastName = (TextView) findViewById(R.id.tv_last_name);
        tvLastName.setTypeface(typeface);
        TextView tvEmail = (TextView) findViewById(R.id.tv_email);
        tvEmail.setTypeface(typeface);
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setTypeface(typeface);
        TextView tvYourPassword = (TextView) findViewById(R.id.tv_your_password);
        tvYourPassword.setTypeface(typeface);
        TextView terms = (TextView) findViewById(R.id.terms);
        terms.setTypeface(typeface);
        terms.setOnClickListener(this);
        LinearLayout llBackArrow = (LinearLayout) findViewById(R.id.ll_back_arrow);
        llBackArrow.setOnClickListener(this);
        ivProfilePic = (ImageView) findViewById(R.id.iv_profile_pic);
        ivProfilePic.setOnClickListener(this);
        ivCheckbox = (ImageView) findViewById(R.id.iv_checkBox);
        ivCheckbox.setOnClickListener(this);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setTypeface(typeface);
        btnDone.setOnClickListener(this);
        etFName = (EditText) findViewById(R.id.et_first_name);
        etFName.setTypeface(typeface);
        etLName = (EditText) findViewById(R.id.et_last_name);
        etLName.setTypeface(typeface);
        etEmail = (EditText) findViewById(R.id.et_email);
        etEmail.setTypeface(typeface);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPhoneNumber.setTypeface(typeface);
        etYourPassword = (EditText) findViewById(R.id.et_your_password);
        etYourPassword.setTypeface(typeface);
    }

    //Listeners for all views
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rel_country_code_picker:
                showDialoagforcountrypicker();
                break;

            case R.id.terms:
                startActivity(new Intent(this, TermandCondtion.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_back);
                break;

            case R.id.iv_profile_pic:
                // On M and above the camera and storage permissions are requested with code 123,
                // and the photo dialog opens only if they are already held.
                // onRequestPermissionsResult acts only on 456, so after granting the user taps the
                // photo again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myPermissionConstantsArrayList.clear();
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
                    if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, 123)) {
                        photoChooseOption();
                    }
                } else {
                    photoChooseOption();
                }
                break;

            case R.id.btnDone:
                // Steps run in order and each must pass: field checks, network, device id and push
                // token, then the progress dialog and the upload.
                if (validateValues()) {
                    if (Utility.isNetworkAvailable(this)) {
                        if (isValuesFetched()) {
                            // The dialog is built once and reused. Failure callbacks set it to
                            // null, so the next tap builds a fresh one.
                            if (pDialog == null) {
                                pDialog = Utility.GetProcessDialog(this);
                                pDialog.setCancelable(false);
                            }
                            pDialog.setMessage(getResources().getString(R.string.MsgPleaseWaitSubmittingDetails));
                            pDialog.show();

                            if (isPictureTaken) {
                                // Cleared before the asynchronous upload; the upload error
                                // callback and the sign-up failure paths set it back to true so a
                                // retry uploads again.
                                isPictureTaken = false;
                                uploadProfilePic();
                            } else {
                                signupRequest();
                            }
                        }
                    } else {
                        myAlertDialogs.adNotificationAlert(RegisterActivity.this, getString(R.string.ADNoInternetTitle), getString(R.string.ADNoInternetMsg), false);
                    }
                }
                break;

            case R.id.iv_checkBox:
                // The selected state of the image is the only record of terms acceptance;
                // validateValues reads it.
                if (ivCheckbox.isSelected()) {
                    ivCheckbox.setSelected(false);
                } else {
                    ivCheckbox.setSelected(true);
                }
                break;

            case R.id.ll_back_arrow:
                // The transition is set before finish so the slide applies to this exit.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;
        }
    }

    private void photoChooseOption() {
        // The dialog offers camera, gallery, remove and cancel; each choice dismisses it.
        final Dialog photoDialog = new Dialog(this);
        photoDialog.setTitle(getResources().getString(R.string.AddPhoto));
        photoDialog.setCanceledOnTouchOutside(false);
        photoDialog.setContentView(R.layout.dialog_select_photo_sources);
        View clickFromCamera = photoDialog.findViewById(R.id.camera);
        clickFromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicFromCamera();
                photoDialog.dismiss();
            }
        });
        View openFromGallery = photoDialog.findViewById(R.id.galery);
        openFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                photoDialog.dismiss();
            }
        });
        Button removePhoto = (Button) photoDialog.findViewById(R.id.btnRemovePhoto);
        View removeSeparator = photoDialog.findViewById(R.id.removeViewseperator);
        // The remove button and its separator are made visible only while a cropped photo exists.
        if (isPictureTaken == true) {
            removePhoto.setVisibility(View.VISIBLE);
            removeSeparator.setVisibility(View.VISIBLE);
        }
        removePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing clears the flag and restores the placeholder, so validateValues blocks
                // submission until a new photo is cropped.
                isPictureTaken = false;
                photoDialog.dismiss();
                ivProfilePic.setImageDrawable(getResources().getDrawable(R.drawable.my_profile_default_image));
            }
        });
        View tvCancel = photoDialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
    }

    private void openGallery() {
        // ACTION_PICK with an image MIME type returns a content URI for the chosen image, which
        // onActivityResult copies into newFile.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_back);
    }

    private void takePicFromCamera() {
        Utility.printLog("SignupAct Inside takePicFromCamera():");
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image into newFile, and the crop step
            // reads it from there. The camera app gets the file through the app's FileProvider: a
            // file:// URI may not leave the app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", newFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Utility.printLog("SignupAct cannot take picture: " + e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utility.printLog("SignupAct ON ACTIVITY RESULT: rqstCode" + requestCode + " rsltCode " + resultCode +
                " Intent data " + data);
        Utility.printLog("SignupAct newProfileImageUri = " + newProfileImageUri + "  newFile = " + newFile.getPath());
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, before any branch reads data, which can be null
        // in that case.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                     FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                    // The picked image is copied into newFile first because the crop screen works
                    // on a file path, not a content URI. Both streams are closed before the crop
                    // starts so it reads a complete file, and also when the copy fails.
                    Utility.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                // The camera has already written the full image into newFile through EXTRA_OUTPUT,
                // so the crop starts at once.
                startCropImage();
                break;

            case REQUEST_CODE_CROP_IMAGE:
                // The crop screen returns the path it wrote. A null path stops here, leaving the
                // flag and the shown picture unchanged.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    Utility.printLog("SignupAct CROP_IMAGE file path is null: " + newFile.getPath());
                    return;
                }
                isPictureTaken = true;
                // Decodes from newFile rather than the returned path, because startCropImage
                // handed the crop screen that same path.
                Bitmap croppedBitmap = BitmapFactory.decodeFile(newFile.getPath());
                // Scales to the placeholder drawable's minimum size, so the picture takes the
                // placeholder's place; a 1000x1000 crop against a 200x200 placeholder becomes
                // 200x200.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, getResources().
                                getDrawable(R.drawable.my_profile_default_image).getMinimumWidth(),
                        getResources().getDrawable(R.drawable.my_profile_default_image).getMinimumHeight(), true);
                // ARGB_8888 keeps an alpha channel, so pixels outside the circle stay transparent.
                Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                BitmapShader shader;
                // CLAMP only decides what lies beyond the bitmap's edges; the circle drawn below
                // stays inside the bitmap.
                shader = new BitmapShader(scaledBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Paint paint = new Paint();
                paint.setShader(shader);
                paint.setAntiAlias(true);
                Canvas c = new Canvas(output);
                // draw the picture clipped to a circle
                c.drawCircle(scaledBitmap.getWidth() / 2, scaledBitmap.getHeight() / 2,
                        scaledBitmap.getWidth() / 2, paint);
                ivProfilePic.setImageBitmap(output);
                // Removes the background so nothing of the previous drawable shows around the
                // transparent corners.
                ivProfilePic.setBackgroundDrawable(null);
                break;
        }
    }

    private void startCropImage() {
        Utility.printLog("SignupAct CROP IMAGE CALLED: " + newFile.getPath());
        // The crop screen edits the file at image-path in place; onActivityResult then decodes the
        // result from newFile.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", newFile.getPath());
        intent.putExtra("scale", true);

        // Equal aspect values of 4 and 4 give a square crop, which suits the circular picture
        // drawn afterwards.
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies the trimmed field text into the shared fields that signupRequest sends, then checks
     * them in a fixed order: photo, first name, last name, empty email, email format, phone,
     * password, terms. The first failure shows a toast and returns false; whitespace-only input
     * counts as empty because of the trim.
     */
    private boolean validateValues() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Utility.hideSoftKeyboard(this);
        fName = etFName.getText().toString().trim();
        lName = etLName.getText().toString().trim();
        email = etEmail.getText().toString().trim();
        contactNo = etPhoneNumber.getText().toString().trim();
        password = etYourPassword.getText().toString().trim();
        if (isPictureTaken == false) {
            Toast.makeText(this, "Please choose profile picture", Toast.LENGTH_SHORT).show();
            return false;
        } else if (fName.length() <= 0) {
            Toast.makeText(this, R.string.ErrorInputFirstName, Toast.LENGTH_SHORT).show();
            return false;

        } else if (lName.length() <= 0) {
            Toast.makeText(this, R.string.ErrorInputLastName, Toast.LENGTH_SHORT).show();
            return false;

        } else if (email.length() <= 0) {
            Toast.makeText(this, R.string.ErrorInputEmail, Toast.LENGTH_SHORT).show();
            return false;

        } else if ((!emailPattern.matcher(email).matches())) {
            Toast.makeText(this, R.string.ErrorInputBadEmail, Toast.LENGTH_SHORT).show();
            return false;

        } else if (contactNo.length() <= 0) {
            Toast.makeText(this, R.string.ErrorInputPhone, Toast.LENGTH_SHORT).show();
            return false;

        } else if (password.length() <= 0) {
            Toast.makeText(this, R.string.ErrorInputPassword, Toast.LENGTH_SHORT).show();
            return false;

        } else if (!ivCheckbox.isSelected()) {
            Toast.makeText(this, R.string.TermsNotAgreed, Toast.LENGTH_SHORT).show();
            return false;

        } else {
            return true;
        }
    }

    /**
     * Returns false with no message when the device id is missing. When the push token is missing
     * it asks for the token once and still returns false with a toast, so a token that arrives now
     * lets the next tap on Done go through.
     */
    private boolean isValuesFetched() {

        if (deviceId == null || "".equals(deviceId)) {
            // Storing "" overwrites any id the session held before.
            deviceId = "";
            sessionManager.setDeviceId("");
            return false;
        } else {
            Utility.printLog("SplashAct isValuesFetched DeviceId: " + deviceId);
            sessionManager.setDeviceId(deviceId);
        }

        if (regId == null || "".equals(regId)) {
            if (checkPlayServices()) {
                regId = FirebaseInstanceId.getInstance().getToken();
                Utility.printLog(" Push token " + regId);
            }
            Toast.makeText(this, R.string.PushNotificationError,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Uploads the cropped photo, then sends the sign-up with its URL. A failed upload restores the
     * flag and dismisses the dialog, as a failed sign-up does.
     */
    private void uploadProfilePic() {
        // The object key is "ProfileImages/" plus the local file name, for example
        // "ProfileImages/Driver123456789.png".
        Upload_file_AmazonS3 uploadAmazonS3 = Upload_file_AmazonS3.getInstance(this, "YOUR_COGNITO_IDENTITY_POOL_ID");
        uploadAmazonS3.Upload_data("sample-bucket", "ProfileImages/" + newFile.getName(), newFile, new Upload_file_AmazonS3.Upload_CallBack() {
            @Override
            public void sucess(String url) {
                imgURL = url;
                signupRequest();
            }

            @Override
            public void error(String errormsg) {
                // Sets the flag back so the next tap on Done uploads again; the error is only
                // logged.
                isPictureTaken = true;
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                Utility.printLog("RegistrationAct uploadProfilePic error " + errormsg);
            }
        });
    }

    /**
     * sign up with email id request to server
     */
    private void signupRequest() {
        isSignupRequset = false;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_first_name", fName);
            jsonObject.put("ent_last_name", lName);
            jsonObject.put("ent_email", email);
            jsonObject.put("ent_password", password);
            // The mobile number is the dial code shown in the picker row followed by the typed
            // digits, so "+91" and "9876543210" are sent as "+919876543210".
            jsonObject.put("ent_mobile", countryCode.getText() + contactNo);
            jsonObject.put("ent_dev_id", deviceId);
            jsonObject.put("ent_push_token", regId);
            jsonObject.put("ent_lang", "0");
            // Both the device type and the timestamp come from the app's own utility code; the
            // timestamp is in GMT.
            jsonObject.put("ent_device_type", AppConstants.getDeviceType.value);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            jsonObject.put("ent_profile_pic", imgURL);

            Utility.printLog("RegistrationAct signupRequest request JSON DATA");

            // The server's reply goes to signupResponseHandler. A transport error resets the flags
            // and drops the dialog, with no message shown to the user.
            OkHttp3Connection.doOkHttp3Connection("https://api.example/services.php/masterSignup1", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("RegistrationAct signupRequest onSuccess JSON DATA" + result);
                    signupResponseHandler(result);
                }

                @Override
                public void onError(String error) {
                    isSignupRequset = true;
                    isPictureTaken = true;
                    if (pDialog != null) {
                        pDialog.dismiss();
                        pDialog = null;
                    }
                    Utility.printLog("RegistrationAct loginRequest onError JSON DATA Error" + error);
                }
            });
        } catch (JSONException e) {
            Utility.printLog("ArvdAtShopAct updateEditedOrderList onError JSON DATA JSONException" + e);
        }
    }

    /**
     * handle sign up with email request response from server
     *
     * @param rcvdJsonResponse JSON Data as String
     */
    private void signupResponseHandler(String rcvdJsonResponse) {

        // The raw reply is logged in full before it is parsed.
        Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse: " + rcvdJsonResponse);

        // A null or empty body resets the flags, dismisses the dialog and shows the failure alert.
        if (rcvdJsonResponse == null || "".equals(rcvdJsonResponse)) {
            isSignupRequset = true;
            isPictureTaken = true;
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            myAlertDialogs.adNotificationAlert(this, getString(R.string.ADNoInternetTitle), getString(R.string.ServieceProviderNotWorking), false);
            Utility.printLog("RegistrationAct signupResponseHandler rcvdJsonResponse == null or empty");
        } else {
            try {
                JSONObject jsonErrorResponse = new JSONObject(rcvdJsonResponse);
                // errNum and errFlag come as strings and are parsed to int. A non-numeric value
                // throws, and the catch below resets the flags, dismisses the dialog and shows the
                // failure alert.
                int errNum = Integer.parseInt(jsonErrorResponse.getString("errNum"));
                String errMsg = jsonErrorResponse.getString("errMsg");
                int errFlag = Integer.parseInt(jsonErrorResponse.getString("errFlag"));
                // The dialog is dismissed but the field keeps it, so the next tap on Done reuses
                // the same instance.
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog.cancel();
                }
                // errFlag 0 is success and shows an alert that finishes the screen. errFlag 1
                // passes errNum and errMsg to the shared API error handler, and any other value
                // shows the generic failure alert.
                if (errFlag == 0) {
                    myAlertDialogs.adFinishCrntActivity(this, getString(R.string.ADSuccess), errMsg);

                } else if (errFlag == 1) {
                    Utility.apiErrorResponseHandler(this, errNum, errMsg);

                } else {
                    myAlertDialogs.adNotificationAlert(this, getString(R.string.ADNoInternetTitle), getString(R.string.ServieceProviderNotWorking), false);
                }

            } catch (Exception e) {
                // Also covers a reply that is not JSON or lacks errNum, errMsg or errFlag, because
                // getString throws when a key is absent.
                isSignupRequset = true;
                isPictureTaken = true;
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                myAlertDialogs.adNotificationAlert(this, getString(R.string.ADNoInternetTitle), getString(R.string.ServieceProviderNotWorking), false);
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The device id asked for in onCreate is read once READ_PHONE_STATE is allowed.
        if (requestCode == 456 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            deviceId = Utility.getDeviceId(this);
            if (deviceId != null && !"".equals(deviceId)) {
                sessionManager.setDeviceId(deviceId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops references held by the activity; Utility.freeMemory runs before the superclass
        // teardown.
        pDialog = null;
        myAlertDialogs = null;
        sessionManager = null;
        Utility.freeMemory();
        super.onDestroy();
    }

    public void showDialoagforcountrypicker() {
        // The picker is a dialog fragment. The listener is attached after show, and it is only
        // called once the user picks a country.
        final CountryPicker picker = CountryPicker.newInstance(getResources().getString(R.string.SelectConutry));  // dialog title
        picker.show(getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {

                // The flag drawable name is built from the country code: "IN" gives "flag_in".
                // Locale.ENGLISH keeps the lowercasing independent of the device language.
                String drawableName = "flag_" + code.toLowerCase(Locale.ENGLISH);
                flag.setBackgroundResource(getResId(drawableName));
                // This dial code text becomes the prefix of the mobile number in signupRequest.
                countryCode.setText(dialCode);
                Utility.hideSoftKeyboard(RegisterActivity.this);
                picker.dismiss();
            }
        });
    }

    /**
     * Looks up a drawable id by name through reflection on the public static fields of R.drawable,
     * so getInt(null) needs no instance. A name with no matching field is logged and returns -1.
     */
    public static int getResId(String drawableName) {
        Class res = R.drawable.class;
        Field field;
        try {
            field = res.getField(drawableName);
            return field.getInt(null);
        } catch (Exception e) {
            Log.e("CountryCodePicker", "Failure to get drawable id.", e);
        }
        return -1;
    }
}
