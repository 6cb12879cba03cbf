/*
 * Drives the sign-in, registration and password-recovery screens under Robolectric against a stub
 * server that each test starts and stops. Helpers type into fields, wait for the next started
 * activity or a showing alert, and feed camera, gallery and crop results back into the register
 * screen. The tests then check what the screens show, what the session stores, and the server's
 * live data and request log. Most tests reach their screens from the sign-in activity; some start
 * a screen directly with an intent.
 */
package com.galrinia.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinia.utility.SessionManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;
import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 5: sign in, register (and the sign-up web page), forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The server's refusal text for a bad sign-in; both the wrong-password test and the reset test
     * expect it in the alert.
     */
    private static final String WRONG = "The email, phone or password is wrong.";
    /**
     * Its data() is the live JSON that the app's requests change, and logged(prefix) returns the
     * request-log lines that start with that prefix.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance, and tearDown stops it so the next test starts
        // another.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer(server);
    }

    /**
     * Returns the sign-in activity reached from the launcher with every activity the launch
     * already started drained from the queue, so next() sees only what the sign-in itself starts.
     */
    private Activity openLogin() throws Exception {
        Activity login = Host.openSignIn();
        // The launch's overlay-permission request is for the phone's settings.
        while (shadowOf(login).getNextStartedActivityForResult() != null || shadowOf(login).getNextStartedActivity() != null) {
        }
        return login;
    }

    /**
     * Works for EditText because it is a TextView; setText runs the field's text watchers as
     * typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to 10 seconds because answers arrive on a background thread. peek leaves the
     * intent queued until the wait succeeds, then get removes it so a later call sees the
     * following launch.
     */
    private static Intent next(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        assertTrue(Host.waitFor(() -> shadow.peekNextStartedActivity() != null, 10000));
        return shadow.getNextStartedActivity();
    }

    /**
     * Returns the latest alert only if it is still showing and is not a ProgressDialog, which is
     * itself an AlertDialog; otherwise null, so waiting on it skips spinners and dismissed alerts.
     */
    private static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private static String waitForAlert() {
        assertTrue(Host.waitFor(() -> alert() != null, 10000));
        AlertDialog dialog = alert();
        // Dismissed before its text is read, so a later waitForAlert cannot match this same
        // dialog, because alert() ignores dialogs that are no longer showing.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void signIn(Activity login, String user, String password) {
        type(login, R.id.et_email_phone, user);
        type(login, R.id.et_password, password);
        // Only clicks; the caller decides whether to expect a started activity or an alert.
        login.findViewById(R.id.tv_login).performClick();
    }

    private static void assertSignsIn(Activity login, String user, String password) {
        signIn(login, user, password);
        // Compares the class name in the started intent's component, because the activity is
        // recorded but never created here.
        assertEquals(SelectVehicle.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void signInFromTheLauncherReachesSelectVehicle() throws Exception {
        Activity login = openLogin();
        assertSignsIn(login, "ravi@example.com", "ride2024");
        // A new SessionManager on the same context reads back what the sign-in stored: the
        // logged-in flag and the first driver's token from the server data.
        SessionManager session = new SessionManager(login);
        assertTrue(session.getIsDriverLoggedIn());
        assertEquals(StubServer.str(server.data().getAsJsonArray("drivers").get(0).getAsJsonObject(), "token"), session.getSessionToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
        Activity login = openLogin();
        // The same field accepts a phone number; the wrong password must produce the server's
        // message.
        signIn(login, "+919876543210", "wrong");
        assertEquals(WRONG, waitForAlert());
        // Null means the refused sign-in started no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Grants the media permissions up front, gives the device a fixed Android id, and opens the
     * register screen from the sign-in. That screen asks for phone state on first run, so the test
     * grants it and delivers the result itself.
     */
    private Activity openRegister(Activity login) throws Exception {
        shadowOf(login.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "device-h3");
        login.findViewById(R.id.tv_register).performClick();
        Activity register = Host.follow(login);
        // first run: the driver allows the phone state that the screen asks for
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(register).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivered by hand because Robolectric records permission requests but never answers them
        // on its own.
        register.onRequestPermissionsResult(456, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return register;
    }

    /** A 300x200 picture from the camera or the gallery (source), cropped by CropImage: returns the cropped file. */
    private static File choosePhoto(Activity register, int source) throws Exception {
        register.findViewById(R.id.iv_profile_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity.IntentForResult chosen = shadowOf(register).getNextStartedActivityForResult();
        // A solid blue 300x200 image. After the crop to 200x200, the register test checks that the
        // centre pixel is still opaque blue, 0xff0000ff.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        // Camera path: the screen passes a FileProvider URI for its newFile field, so the test
        // writes the PNG into that file and returns RESULT_OK with no data, as camera apps do when
        // EXTRA_OUTPUT is given.
        if (source == R.id.camera) {
            Uri output = chosen.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.galrinia.driverapp.fileprovider", output.getAuthority());
            File file = ReflectionHelpers.getField(register, "newFile");
            assertEquals(file.getName(), output.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(register).receiveResult(chosen.intent, Activity.RESULT_OK, null);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(register.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(register).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }

        ShadowActivity.IntentForResult crop = shadowOf(register).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // setup() runs CropImage through create, start and resume; the crop sets RESULT_OK and its
        // result intent during that run, and these are handed back to the register screen.
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        shadowOf(register).receiveResult(crop.intent, Activity.RESULT_OK, result);
        // The crop's image path equals the one the register screen asked for, so the returned File
        // is the one the screen uploads.
        assertEquals(crop.intent.getStringExtra("image-path"), result.getStringExtra("image-path"));
        // Drains any launches the crop result triggered, so later next() calls see only new ones.
        while (shadowOf(register).getNextStartedActivity() != null) {
        }
        return new File(result.getStringExtra("image-path"));
    }

    /**
     * Does not tick the terms box; callers click iv_checkBox themselves when they need it. The
     * phone number is typed without its country code.
     */
    private static void fill(Activity register, String email) {
        type(register, R.id.et_first_name, "Asha");
        type(register, R.id.et_last_name, "Nair");
        type(register, R.id.et_email, email);
        type(register, R.id.et_phone_number, "509876543");
        type(register, R.id.et_your_password, "asha2025");
    }

    @Test
    public void registerSendsTheSignUpAndTheNewDriverSignsIn() throws Exception {
        Activity login = openLogin();
        RegisterActivity register = (RegisterActivity) openRegister(login);
        File photo = choosePhoto(register, R.id.camera);
        // Read with ImageIO: the 300x200 input comes back as a 200x200 square matching its shorter
        // side.
        BufferedImage cropped = ImageIO.read(photo);
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertEquals(0xff0000ff, cropped.getRGB(100, 100));

        register.findViewById(R.id.rel_country_code_picker).performClick();
        Host.idle();
        DialogFragment picker = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER");
        ListView countries = (ListView) picker.getView().findViewById(R.id.country_picker_listview);
        // A linear scan for the first adapter item whose label starts with the country name; if no
        // item matches, getItem runs past the end and throws.
        int uae = 0;
        while (!countries.getAdapter().getItem(uae).toString().startsWith("United Arab Emirates")) {
            uae++;
        }
        // Clicking the row by position sets the code label to +971, which later prefixes the typed
        // number on the server: +971 followed by 509876543.
        countries.performItemClick(null, uae, uae);
        assertEquals("+971", ((TextView) register.findViewById(R.id.country_code)).getText().toString());

        // The terms link opens an intermediate screen whose button opens the web view with the
        // terms title and URL.
        register.findViewById(R.id.terms).performClick();
        Activity terms = Host.follow(register);
        terms.findViewById(R.id.butto_term).performClick();
        Activity web = Host.follow(terms);
        assertEquals("Terms and conditions", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        // The shadow WebView records the URL passed to loadUrl, so the check needs no page load.
        assertEquals("http://admin.example/drv_terms_of_use.php", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        fill(register, "asha@example.com");
        register.findViewById(R.id.iv_checkBox).performClick();
        register.findViewById(R.id.btnDone).performClick();
        assertEquals("Thank you for signing up. You can now sign in.", waitForAlert());
        JsonArray drivers = server.data().getAsJsonArray("drivers");
        // The last driver record is the one the sign-up appended; its phone joins the picked code
        // and the typed number.
        assertEquals("+971509876543", StubServer.str(drivers.get(drivers.size() - 1).getAsJsonObject(), "phone"));
        String pic = StubServer.str(drivers.get(drivers.size() - 1).getAsJsonObject(), "profilePic");
        // The profile picture URL is the upload bucket path plus the cropped file's name.
        assertEquals("https://s3.amazonaws.com/sample-bucket/ProfileImages/" + photo.getName(), pic);
        // uploads maps each object key, the URL after the host, to base64 content; decoding it
        // must give exactly the cropped file's size, which shows the whole file was sent.
        assertEquals(photo.length(), Base64.getDecoder().decode(server.data().getAsJsonObject("uploads")
                .get(pic.substring("https://s3.amazonaws.com/".length())).getAsString()).length);

        // The sign-in activity is still open under the register screen, so the new account signs
        // in on it.
        assertSignsIn(login, "asha@example.com", "asha2025");
        assertEquals("Asha Nair", new SessionManager(login).getDriverName());
    }

    @Test
    public void signUpAnswerWithoutItsFieldsClosesTheDialog() throws Exception {
        Activity register = openRegister(openLogin());
        choosePhoto(register, R.id.galery);
        fill(register, "asha@example.com");
        register.findViewById(R.id.iv_checkBox).performClick();
        // Replaces the sign-up handler with one that answers an empty JSON object, so the reply
        // lacks every field the screen reads.
        server.method("masterSignup1", request -> new JsonObject());
        register.findViewById(R.id.btnDone).performClick();
        // The screen falls back to its service-unavailable string, and its progress dialog must be
        // gone as well.
        assertEquals(register.getString(R.string.ServieceProviderNotWorking), waitForAlert());
        assertFalse(Host.progressShown());
    }

    @Test
    public void signUpWebPageShowsTheLaunchUrl() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_register_web).performClick();
        // The web sign-up screen loads its page on creation; the shadow reports that URL.
        WebView page = (WebView) Host.follow(login).findViewById(R.id.nba_registration_webview);
        assertEquals("http://api.example/driverSignup", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Types one digit into each of the five boxes; a code shorter than five characters makes
     * substring throw. No button is clicked, because entering the digits alone makes the screen
     * act.
     */
    private static void enterCode(Activity otp, String code) {
        int[] ids = {R.id.stup2text1, R.id.stup2text2, R.id.stup2text3, R.id.stup2text4, R.id.stup2text5};
        for (int i = 0; i < ids.length; i++) {
            type(otp, ids[i], code.substring(i, i + 1));
        }
    }

    /**
     * Each issued code is logged as otp, the recipient and the code; the last space-separated word
     * of the newest such line is the current code. An empty log makes get throw.
     */
    private String lastCode() {
        List<String> sent = server.logged("otp ");
        String line = sent.get(sent.size() - 1);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Submits the email or phone on the forgot-password screen, then starts the code-entry screen
     * that it launched.
     */
    private static Activity requestCode(Activity forgot, String who) throws Exception {
        type(forgot, R.id.editText_forgot_email, who);
        forgot.findViewById(R.id.button_forgot_pass_submit).performClick();
        return Host.start(next(forgot));
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Activity otp = requestCode(Host.follow(login), "ravi@example.com");
        // The first logged code line equals the newest one, so this request sent a single code to
        // the given email.
        assertEquals("otp ravi@example.com " + lastCode(), server.logged("otp ").get(0));

        enterCode(otp, lastCode());
        Activity newPass = Host.start(next(otp));
        assertEquals(ForgotpassNewPassActivity.class, newPass.getClass());
        type(newPass, R.id.editText_forgot_email, "fresh2025");
        type(newPass, R.id.editText_forgot_confirm_pass, "fresh2025");
        newPass.findViewById(R.id.button_forgot_pass_submit).performClick();
        // The new-password screen finishes once the server accepts the change.
        assertTrue(Host.waitFor(newPass::isFinishing, 10000));

        // The old password is now refused with the same message as any wrong one.
        signIn(login, "ravi@example.com", "ride2024");
        assertEquals(WRONG, waitForAlert());
        assertSignsIn(login, "ravi@example.com", "fresh2025");
    }

    @Test
    public void wrongCodeIsRefusedAndResendIssuesANewOne() throws Exception {
        // Starts the forgot-password screen directly rather than through the sign-in, and uses a
        // phone number as the identifier.
        Activity otp = requestCode(Host.start(new Intent(RuntimeEnvironment.getApplication(), ForgotPwdActivity.class)), "+971501234567");
        String first = lastCode();
        // A code other than the one issued is refused, and no activity starts.
        enterCode(otp, "00000");
        assertEquals("The code is wrong.", waitForAlert());
        assertNull(shadowOf(otp).getNextStartedActivity());

        // Resend issues a second code: this phone now has two log lines and a different newest
        // code.
        otp.findViewById(R.id.textView_forgot_pass_resentotp).performClick();
        assertEquals("Please check your mail", waitForAlert());
        assertEquals(2, server.logged("otp +971501234567").size());
        assertNotEquals(first, lastCode());
        // After the resend, the first code no longer works; only the newest one is accepted.
        enterCode(otp, first);
        assertEquals("The code is wrong.", waitForAlert());
        enterCode(otp, lastCode());
        assertEquals(ForgotpassNewPassActivity.class.getName(), next(otp).getComponent().getClassName());
    }

    @Test
    public void formChecksStopTheRequests() throws Exception {
        Activity register = openRegister(openLogin());
        // With no photo chosen, the photo check fires first, shown as a toast rather than an
        // alert.
        register.findViewById(R.id.btnDone).performClick();
        assertEquals("Please choose profile picture", ShadowToast.getTextOfLatestToast());
        choosePhoto(register, R.id.galery);
        // This address fails the screen's email check, so the next toast is about the email.
        fill(register, "asha@example");
        register.findViewById(R.id.btnDone).performClick();
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_email, "asha@example.com");
        // With the form valid but the terms unticked, the terms toast comes next.
        register.findViewById(R.id.btnDone).performClick();
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());

        // Opened directly with the MOBILE extra, so the mismatch check runs without a code step.
        Activity newPass = Host.start(new Intent(register, ForgotpassNewPassActivity.class).putExtra("MOBILE", "ravi@example.com"));
        type(newPass, R.id.editText_forgot_email, "one");
        type(newPass, R.id.editText_forgot_confirm_pass, "two");
        newPass.findViewById(R.id.button_forgot_pass_submit).performClick();
        assertEquals("Passwords do not match", waitForAlert());

        // Lets pending background work run before the log is read, so a request sent late would
        // still show up.
        Host.idle();
        // None of the refused forms reached the server: neither a sign-up nor a password update
        // was logged.
        assertTrue(server.logged("services.php/masterSignup1").isEmpty());
        assertTrue(server.logged("services.php/updatePasswordForUser").isEmpty());
    }
}
