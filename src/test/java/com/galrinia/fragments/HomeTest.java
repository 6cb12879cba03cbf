/*
 * Robolectric tests of the driver app's Home screen, run against a stub server that is started
 * fresh for each test and whose JSON data the tests change beforehand to shape its answers. Most
 * tests sign in through LoginActivity, mark the vehicle as chosen and open MainActivity through
 * the helpers, then act through views, Host's position and wait helpers, and the main looper's
 * clock. They check the outcome in the server's data, in its log of requests and PubNub publishes,
 * and in the intents and services the app started. The helpers build on each other: goOnline needs
 * an open Home, and offeredPopup chains home, goOnline and a first position.
 */
package com.galrinia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrinia.driverapp.*;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.utility.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-12 and 17: on/off the job, position, booking requests over PubNub, walk-in, resume, notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        // Location is allowed by default so Home gets past its permission check; the
        // map-permission test denies it again to reach the request path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() throws Exception {
        Host.stopServer(server);
    }

    /**
     * getDeclaredField looks only at the class given, so type must be the class that declares the
     * field, not a subclass.
     */
    private static Object field(Class<?> type, Object of, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    private MainActivity home() throws Exception {
        return home("ravi@example.com", "ride2024");
    }

    /** Signs in on LoginActivity, takes the vehicle as chosen (SelectVehicle's flag) and opens Home. */
    private MainActivity home(String email, String password) throws Exception {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.et_email_phone)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishing is the sign that the server answered the sign-in; the test
        // fails if that takes longer than the 10000 timeout.
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        new SessionManager(app).setIsDriverVehicleSet(true);
        return openHome();
    }

    private MainActivity openHome() throws Exception {
        // Drains the intents already started so later lookups of started intents see only what
        // Home asks for.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens asked for before Home
        }
        MainActivity main = (MainActivity) Host.start(new Intent(app, MainActivity.class));
        // Home loads its state from the server first, so callers get it only once the progress
        // indicator is gone.
        awaitAnswer();
        return main;
    }

    private static void awaitAnswer() {
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 10000));
    }

    private JsonObject driver() {
        // The first driver record is the signed-in one, whose id 101 appears in the PubNub channel
        // and message checks.
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    private JsonObject booking(int index) {
        return server.data().getAsJsonArray("bookings").get(index).getAsJsonObject();
    }

    private AppointmentDetailData tripOpened() {
        // The trip screen gets the booking as the Serializable extra "APPOINTMENT".
        return (AppointmentDetailData) Host.nextStarted(ArrivedActivity.class).getSerializableExtra("APPOINTMENT");
    }

    /** Goes on the job on Home and runs the services it asks for, as Android would. */
    private ServiceController<ForegroundService> goOnline(MainActivity main) {
        while (shadowOf(app).getNextStartedService() != null) {
            // asked for by the resume, off the job
        }
        main.findViewById(R.id.of_lay).performClick();
        awaitAnswer();
        // Going on the job must start LocationService first and then the foreground service with
        // its start action, in that order.
        Intent location = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), location.getComponent().getClassName());
        Intent foreground = shadowOf(app).getNextStartedService();
        assertEquals("com.labaih.foregroundservice.action.startforeground", foreground.getAction());
        // Robolectric only records started services, so both are created and given their start
        // command by hand (flags 0, start id 1).
        Robolectric.buildService(LocationService.class, location).create().startCommand(0, 1);
        // The controller is returned so a test can later hand the same service the stop intent.
        return Robolectric.buildService(ForegroundService.class, foreground).create().startCommand(0, 1);
    }

    /** The booking request that reaches an online driver over PubNub once he has published a position. */
    private PopupActivity offeredPopup() throws Exception {
        goOnline(home());
        Host.moveTo(12.9716, 77.5946);
        // The popup intent is found among the started intents and then launched, so its views can
        // be read.
        return (PopupActivity) Host.start(Host.nextStarted(PopupActivity.class));
    }

    @Test
    public void goOnlinePublishesPositionThenGoOffline() throws Exception {
        MainActivity main = home();
        View on = main.findViewById(R.id.on_lay), off = main.findViewById(R.id.of_lay);
        assertEquals(View.VISIBLE, off.getVisibility());

        ServiceController<ForegroundService> foreground = goOnline(main);
        // The driver record's status is 3 while on the job and goes back to 4 when off it, as
        // checked below.
        assertEquals("3", driver().get("status").getAsString());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        // The foreground notification must be an ongoing one, which the user cannot swipe away.
        assertTrue((shadowOf(foreground.get()).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Host.moveTo(12.9716, 77.5946);
        assertTrue(Host.waitFor(() -> server.logged("pubnub server_channel").size() == 1, 10000));
        // The message is matched as raw JSON text, so key order and number formatting matter: mid
        // and chn carry driver 101, lt the latitude just set.
        assertTrue(server.logged("pubnub server_channel").get(0).contains("\"a\":4,\"mid\":\"101\",\"chn\":\"driver_101\",\"lt\":12.9716,"));
        // Reads HomeFrag's private marker and then the map marker's private position to show the
        // map followed the new position.
        Object marker = field(HomeFrag.class, main.getSupportFragmentManager().findFragmentById(R.id.frameLayout), "marker");
        LatLng shown = (LatLng) field(Marker.class, ((PicassoMarker) marker).getmMarker(), "position");
        assertEquals(77.5946, shown.longitude, 1e-9);
        Host.moveTo(12.9800, 77.5946); // within the publish interval: kept, not published
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // 12.97165 is 0.00005 degrees (about 5 m) from the published 12.9716, so only the next
        // move publishes.
        Host.moveTo(12.97165, 77.5946); // interval passed but within the radius of the last published
        Host.moveTo(12.9900, 77.5946);
        assertTrue(Host.waitFor(() -> server.logged("pubnub server_channel").size() == 2, 10000));
        // 0.0184 degrees (about 2 km) from the last published point and past the interval, so it
        // is published; the double prints as 12.99.
        assertTrue(server.logged("pubnub server_channel").get(1).contains("\"lt\":12.99,"));

        on.performClick();
        awaitAnswer();
        assertEquals("4", driver().get("status").getAsString());
        assertEquals(View.VISIBLE, off.getVisibility());
        // Going off the job stops LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The next started intent is the stop request; delivered with start id 2, it must make the
        // foreground service stop itself.
        foreground.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(foreground.get()).isStoppedBySelf());
    }

    @Test
    public void homeAsksForLocationAndSetsUpTheMapOnceAllowed() throws Exception {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // With location denied, Home must ask for both permissions and leave the marker unset.
        shadowOf(app).denyPermissions(location);
        MainActivity main = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(location, asked.requestedPermissions);
        Object home = main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertNull(field(HomeFrag.class, home, "marker"));
        shadowOf(app).grantPermissions(location);
        // Robolectric shows no permission dialog, so the grant is delivered by calling the result
        // callback directly.
        main.onRequestPermissionsResult(asked.requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(field(HomeFrag.class, home, "marker"));
        // setMyLocationEnabled(true) throws a SecurityException without a location permission, so
        // this passing shows the grant came before the map was set up.
        assertTrue((Boolean) field(GoogleMap.class, field(HomeFrag.class, home, "googleMapHomeFrag"), "myLocationEnabled"));
    }

    @Test
    public void bookingRequestAcceptedOpensTheTrip() throws Exception {
        PopupActivity popup = offeredPopup();
        assertEquals("7001", ((TextView) popup.findViewById(R.id.tv_bid)).getText().toString());
        assertEquals("MG Road, Bengaluru", ((TextView) popup.findViewById(R.id.tvPick_up_address)).getText().toString());
        assertEquals("Towing", ((TextView) popup.findViewById(R.id.tv_service)).getText().toString());

        popup.findViewById(R.id.btnAccept).performClick();
        assertTrue(Host.waitFor(popup::isFinishing, 10000));
        // Accepting writes status 6 to booking 0 and assigns it to driver 101 on the server.
        assertEquals("6", booking(0).get("status").getAsString());
        assertEquals("101", booking(0).get("driverid").getAsString());
        Host.follow(popup);
        AppointmentDetailData trip = tripOpened();
        // The trip screen opens on the same booking 7001, already at status 6.
        assertEquals("7001", trip.getBid());
        assertEquals("6", trip.getStatus());
    }

    @Test
    public void rejectedRequestCloses() throws Exception {
        PopupActivity popup = offeredPopup();
        popup.findViewById(R.id.btnReject).performClick();
        assertTrue(Host.waitFor(popup::isFinishing, 10000));
        // Rejecting puts booking 0 back at status 3 with no driver assigned.
        assertEquals("3", booking(0).get("status").getAsString());
        assertEquals("", booking(0).get("driverid").getAsString());
    }

    @Test
    public void lapsedRequestClosesUnanswered() throws Exception {
        PopupActivity popup = offeredPopup();
        // After 10 seconds the countdown shows 19 and the popup is still open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("19", ((TextView) popup.findViewById(R.id.timer)).getText().toString());
        assertFalse(popup.isFinishing());
        // Another 21 seconds, 31 in all, runs the countdown out; the popup closes without sending
        // a response, so the booking keeps status 1 and the stored booking detail is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(popup.isFinishing());
        assertEquals("1", booking(0).get("status").getAsString());
        assertTrue(server.logged("services.php/respondToAppointment").isEmpty());
        assertNull(new SessionManager(app).getBookingDetail());
    }

    @Test
    public void requestThatHasAlreadyLapsedIsDropped() throws Exception {
        // With an expiry of 0 seconds the popup must close at once and keep no booking detail.
        booking(0).addProperty("ExpirySecond", 0);
        PopupActivity popup = offeredPopup();
        assertTrue(popup.isFinishing());
        assertNull(new SessionManager(app).getBookingDetail());
    }

    @Test
    public void backOnALockedPhoneGivesBackLockScreenWakeLockSoundAndTimer() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the phone count as locked.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        goOnline(home());
        Host.moveTo(12.9716, 77.5946);
        ActivityController<PopupActivity> popup = Robolectric.buildActivity(PopupActivity.class, Host.nextStarted(PopupActivity.class)).setup();
        // The popup's player is kept here so its state can still be checked after the popup is
        // destroyed.
        MediaPlayer sound = PopupActivity.mediaPlayer;
        // While the request is shown, the lock screen is turned off.
        assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        popup.get().onBackPressed();
        popup.pause().stop().destroy();
        // Five more seconds pass after the popup is gone; the timer still reads 19, so the
        // countdown stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("19", ((TextView) popup.get().findViewById(R.id.timer)).getText().toString());
        // Leaving must release the sound, let go of the wake lock and turn the lock screen back
        // on.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
    }

    @Test
    public void walkInBookingOpensTheTrip() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.tv_manually_start_trip).performClick();
        // The first dialog confirms the walk-in; the next one asks for the number of riders.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Dialog seats = ShadowDialog.getLatestDialog();
        ((Spinner) seats.findViewById(R.id.spin_select_seat)).setSelection(2);
        // Lets the spinner's selection reach its listener before the choice is confirmed.
        Host.idle();
        seats.findViewById(R.id.tvConfirm).performClick();
        awaitAnswer();
        Intent opened = Host.nextStarted(ArrivedActivity.class);
        AppointmentDetailData trip = (AppointmentDetailData) opened.getSerializableExtra("APPOINTMENT");
        assertEquals("7102", trip.getBid());
        // The booking the server creates, 7102, is flagged as a manual booking and assigned to
        // driver 101.
        assertEquals("1", trip.getMannualBooking());
        assertEquals("101", booking(3).get("driverid").getAsString());
        assertEquals("3", booking(3).get("riders").getAsString());
        // A walk-in starts now: the trip screen does not show it as an advance booking.
        TextView service = Host.start(opened).findViewById(R.id.tv_vehicle_name);
        assertFalse(service.getText().toString().contains("Advance"));
    }

    @Test
    public void resumeOpensTheCurrentJobsScreen() throws Exception {
        // A driver already at status 3 when signing in must land on Home on the job, with
        // LocationService started.
        driver().addProperty("status", "3");
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.on_lay).getVisibility());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The last trip is history's latest, 6902 (moved to today).
        assertEquals("2:05 PM", ((TextView) main.findViewById(R.id.tvLastTripTime)).getText().toString());
        assertEquals("Hyundai i20 2019", ((TextView) main.findViewById(R.id.tvLastTripCarType)).getText().toString());

        // Booking 0 set to status 7 and assigned to this driver makes the next opening of Home go
        // straight to its trip screen at that status.
        booking(0).addProperty("status", "7");
        booking(0).addProperty("driverid", "101");
        openHome();
        assertEquals("7", tripOpened().getStatus());

        // Sara's 7101 came at 11 in the data file: its invoice is computed from its distance and services.
        home("sara@example.com", "drive4you");
        Activity invoice = Host.start(Host.nextStarted(InvoiceActivity1.class));
        assertEquals("Job ID 7101", ((TextView) invoice.findViewById(R.id.tv_job_id)).getText().toString());
        assertEquals("₹ 175", ((TextView) invoice.findViewById(R.id.tv_total_fee)).getText().toString());
    }

    @Test
    public void noticesShowOnLaunchAndHome() throws Exception {
        Activity splash = Host.launch();
        assertTrue(Host.waitFor(() -> splash.findViewById(R.id.tvSignIn) != null, 10000));
        new SessionManager(app).setNotificationMessage("Update your documents");
        // Action 420 sent while on the launch screen must show its payload in an alert and clear
        // the stored notice.
        app.sendBroadcast(new Intent("com.driver.push").putExtra("action", "420").putExtra("payload", "Update your documents"));
        Host.idle();
        assertEquals("Update your documents", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", new SessionManager(app).getNotificationMessage());

        home();
        // On Home, action 11 shows its payload in an alert too.
        app.sendBroadcast(new Intent("com.driver.push").putExtra("action", "11").putExtra("payload", "Road closed at MG Road"));
        Host.idle();
        assertEquals("Road closed at MG Road", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void customerEventsReachTheDriverOnceOverPubnub() throws Exception {
        // Two events are due at status 1 and one at status 9; booking 0 is at status 1, so only
        // the first two should reach the driver.
        booking(0).add("customerEvents", JsonParser.parseString("[{\"whenStatus\":\"1\",\"message\":{\"a\":16,\"adr\":\"Koramangala\",\"ltg\":\"12.93,77.62\"}},"
                + "{\"whenStatus\":\"1\",\"message\":{\"a\":420,\"payload\":\"Customer is waiting\"}},{\"whenStatus\":\"9\",\"message\":{\"a\":10}}]"));
        home();
        assertTrue(Host.waitFor(() -> "Customer is waiting".equals(ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000));
        // The a:16 event sets the address the app keeps in VariableConstants.
        assertEquals("Koramangala", VariableConstants.address);
        // Gives any extra publish time to arrive before the count is taken, so a repeated send
        // would show up.
        Thread.sleep(300);
        assertEquals(2, server.logged("pubnub driver_101").size());
        assertTrue(booking(0).getAsJsonArray("customerEvents").get(1).getAsJsonObject().get("sent").getAsBoolean());
        // The status-9 event is never marked as sent.
        assertFalse(booking(0).getAsJsonArray("customerEvents").get(2).getAsJsonObject().has("sent"));
    }

    @Test
    public void expiredSessionSignsOut() throws Exception {
        MainActivity main = home();
        // With the driver's token changed on the server, the next request is refused as an expired
        // session.
        driver().addProperty("token", "expired");
        main.findViewById(R.id.of_lay).performClick();
        awaitAnswer();
        // The driver is left off the job, the launch screen is opened, and the session no longer
        // counts as signed in.
        assertEquals("4", driver().get("status").getAsString());
        Host.nextStarted(SplashActivity.class);
        assertFalse(new SessionManager(app).getIsDriverLoggedIn());
    }
}
