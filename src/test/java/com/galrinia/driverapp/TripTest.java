/*
 * Robolectric tests that run an accepted booking's trip screen against a stub server. The slider
 * moves the trip through arrival, start and completion, and a reasons screen cancels it. Customer
 * messages, calling, texting and drop-off changes also reach the screen. openTrip builds the state
 * every test needs: it edits the stub booking, fills the session as a sign-in would, starts the
 * trip activity and drives the service it launches. Results are checked in the stub's booking
 * data, in logged publish lines and in dialogs, while the pub/sub singleton is cleared before and
 * after each test.
 */
package com.galrinia.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.MyService;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Slider;
import com.galrinia.utility.VariableConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13 and 14: the trip of an accepted booking from on the way to completed, and cancelling it with a reason. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * Coordinates passed to Host.moveTo; DROP's longitude is later expected inside the stored trip
     * route.
     */
    private static final double[] PICKUP = {12.9756, 77.6050}, DROP = {12.9719, 77.6412};
    private StubServer server;
    /**
     * Set only by openTrip, so each test must open a trip before it reads the session.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Clearing it before the test as well means the first getInstance builds a fresh instance
        // bound to this test's application.
        dropPubnub();
        // the trip's sound (res/raw) plays as on a phone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Granted ahead of time so the location and phone-state checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        dropPubnub();
        Host.stopServer(server);
    }

    /** MyPubnub is made once per process: each test's app gets its own. */
    private static void dropPubnub() throws Exception {
        // Reads the private static field; get(null) works because the field belongs to the class,
        // not to an object.
        Field instance = MyPubnub.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((MyPubnub) instance.get(null)).getPubnubInstance().destroy();
        }
        // Nulled even when it was already empty, so the next getInstance always creates a new
        // instance.
        instance.set(null, null);
    }

    /**
     * Returns the stub's own JsonObject rather than a copy, so edits made through it change what
     * the server answers. An unknown bid fails with an AssertionError that names the bid.
     */
    private JsonObject booking(String bid) {
        for (com.google.gson.JsonElement b : server.data().getAsJsonArray("bookings")) {
            if (bid.equals(b.getAsJsonObject().get("bid").getAsString())) return b.getAsJsonObject();
        }
        throw new AssertionError(bid);
    }

    /** Driver signed in (LoginActivity's session), booking accepted on Home (status "6"), and Home's resume opening the trip. */
    private ArrivedActivity openTrip(int driverIndex, String bid) throws Exception {
        JsonObject driver = server.data().getAsJsonArray("drivers").get(driverIndex).getAsJsonObject();
        // Uses the same string as the session token set below, so the driver record and the
        // session agree.
        driver.addProperty("token", "token-" + bid);
        JsonObject booking = booking(bid);
        booking.addProperty("driverid", driver.get("driverid").getAsString());
        booking.addProperty("status", "6");
        session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setDeviceId("device-1");
        session.setSessionToken("token-" + bid);
        session.setDriverId(driver.get("driverid").getAsString());
        session.setServerChannel(driver.get("susbChn").getAsString());
        session.setDriverChannel(driver.get("chn").getAsString());
        session.setPUBKEY("pub-stub-key");
        session.setSUBKEY("sub-stub-key");
        session.setIsDriverLoggedIn(true);
        // The booking JSON is parsed once and feeds both the session fields and the APPOINTMENT
        // extra, so all of them describe the same booking.
        AppointmentDetailData apt = new Gson().fromJson(booking, AppointmentDetailData.class);
        session.setPassengerChannel(apt.getChn());
        session.setBid1(apt.getBid());
        session.setBid(apt.getBid());
        session.setChn(apt.getChn());
        session.setDt(apt.getDt());
        session.setDistanceType(apt.getDistanceParameter());
        session.setDistanceDivider(apt.getDistanceMatrix());
        // A static value that stays in force for later tests in the process; the refusal test
        // expects its 500 in the dialog text.
        VariableConstants.DriverCanArrivedOnlyRadiusOF = "500";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArrivedActivity.class).putExtra("APPOINTMENT", apt);
        ArrivedActivity trip = (ArrivedActivity) Host.start(intent);
        // Robolectric only records a started service, so the service is taken from the
        // application's queue and created and given a start command by hand.
        Robolectric.buildService(MyService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        return trip;
    }

    /** The driver's phone reports a position, as the location providers do. */
    private void slide(Activity trip) {
        Slider slider = trip.findViewById(R.id.seekbar);
        slider.setProgress(100);
        // Calls the release callback directly, as if a finger lifted at full travel.
        slider.onStopTrackingTouch(slider);
    }

    private String status(String bid) {
        return booking(bid).get("status").getAsString();
    }

    private boolean logged(String text) {
        // Matches substrings across every captured log message, such as the publish lines written
        // by MyPubnub.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start; it throws if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog waitForDialog(String message) {
        // The expected message doubles as the failure text, and the match on it must be exact.
        assertTrue(message, Host.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @SuppressWarnings("unchecked")
    private int markers(ArrivedActivity trip) throws Exception {
        // Reaches the private map helper, then its own private markers list, and counts the list's
        // entries.
        Field map = ArrivedActivity.class.getDeclaredField("googleMapJobDtlAct");
        map.setAccessible(true);
        Field list = map.getType().getDeclaredField("markers");
        list.setAccessible(true);
        return ((List<Object>) list.get(map.get(trip))).size();
    }

    @Test
    public void tripGoesThroughEveryStepToTheInvoice() throws Exception {
        ArrivedActivity trip = openTrip(0, "7001");
        TextView status = trip.findViewById(R.id.tv_status_jobDetailAct);
        assertEquals("On the way", status.getText().toString());
        assertEquals("MG Road, Bengaluru", text(trip, R.id.tv_pnumber_jobDetailAct));
        assertEquals("Asha Rao", text(trip, R.id.tv_passenger_name_jobDetailAct));
        assertEquals(3, markers(trip));

        Host.moveTo(PICKUP[0], PICKUP[1]);
        assertEquals(PICKUP[0], session.getDriverCurrentLat(), 1e-6);
        // The first slide at the pickup point must move the stub status from 6 to 7 and change the
        // label.
        slide(trip);
        assertTrue(Host.waitFor(() -> "7".equals(status("7001")) && "I have arrived".equals(status.getText().toString()), 10000));
        assertTrue(logged("MyPubnub publish on customer_7001 {\"a\":7,\"bid\":\"7001\""));

        slide(trip);
        assertTrue(Host.waitFor(() -> "Begin job".equals(status.getText().toString()), 10000));
        assertEquals("8", status("7001"));
        assertTrue(logged("MyPubnub publish on customer_7001 {\"a\":8"));

        trip.findViewById(R.id.image_yes).performClick();
        android.app.Dialog towing = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Runs pending UI work, so the dialog is laid out before its heights are checked.
        Host.idle();
        assertEquals("OK", ((TextView) towing.findViewById(R.id.text_ok)).getText().toString());
        assertEquals("Cancel", ((TextView) towing.findViewById(R.id.text_dismiss)).getText().toString());
        assertTrue(towing.findViewById(R.id.text_ok).getHeight() > 0 && towing.findViewById(R.id.text_dismiss).getHeight() > 0);
        towing.findViewById(R.id.text_ok).performClick();
        assertTrue(Host.waitFor(() -> "1".equals(booking("7001").get("TowingStatus").getAsString()), 10000));

        // Moving through a middle point before the drop makes the accumulated distance exceed
        // 3000.
        Host.moveTo(12.9740, 77.6230);
        Host.moveTo(DROP[0], DROP[1]);
        assertTrue(session.getDistanceInDouble() > 3000);
        slide(trip);
        // Completing the trip closes the screen; the stub then holds status 11, the
        // reverse-geocoded drop address, a route ending at DROP, and an invoice that the session
        // copies.
        assertTrue(Host.waitFor(trip::isFinishing, 10000));
        JsonObject done = booking("7001");
        assertEquals("11", done.get("status").getAsString());
        assertEquals("Indiranagar, Bengaluru", done.get("actualDropAddress").getAsString());
        assertTrue(done.get("tripRoute").getAsString().contains("77.6412"));
        assertEquals(MainActivity.class.getName(), next(trip));
        assertEquals(done.getAsJsonArray("invoice").get(0).getAsJsonObject().get("amount").getAsString(), session.getInvoice().getAmount());
        assertEquals("Indiranagar, Bengaluru", session.getInvoice().getDorp());
        assertEquals("7001", session.getBookingDetails().getBid());
    }

    @Test
    public void endingWhereNoAddressIsFoundIsStillSent() throws Exception {
        ArrivedActivity trip = openTrip(0, "7001");
        TextView status = trip.findViewById(R.id.tv_status_jobDetailAct);
        Host.moveTo(PICKUP[0], PICKUP[1]);
        slide(trip);
        assertTrue(Host.waitFor(() -> "I have arrived".equals(status.getText().toString()), 10000));
        slide(trip);
        assertTrue(Host.waitFor(() -> "Begin job".equals(status.getText().toString()), 10000));
        // Saved so it can be restored before the final slide.
        String origin = System.getProperty(Host.SERVER_PROPERTY);
        System.setProperty(Host.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network: neither geocoder finds an address
        slide(trip);
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 10000));
        // A slide with no address found resets the slider to 0 instead of advancing the trip.
        assertEquals(0, ((Slider) trip.findViewById(R.id.seekbar)).getProgress());
        System.setProperty(Host.SERVER_PROPERTY, origin);
        slide(trip);
        assertTrue(Host.waitFor(trip::isFinishing, 10000));
        assertEquals("11", status("7001"));
    }

    @Test
    public void cancelWithAReason() throws Exception {
        ArrivedActivity trip = openTrip(1, "7002");
        trip.findViewById(R.id.tv_cancel_jobDetailAct).performClick();
        Activity cancel = Host.follow(trip);
        assertEquals(CancelActivity.class, cancel.getClass());
        RecyclerView list = cancel.findViewById(R.id.reasons_list);
        // The stub serves four reasons; the row at index 2 is chosen.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 4, 10000));
        list.getChildAt(2).findViewById(R.id.ll_reason).performClick();
        cancel.findViewById(R.id.submit_btn).performClick();
        AlertDialog done = waitForDialog("The booking was cancelled.");
        // Cancelling sets status 5 and stores the chosen reason's text.
        assertEquals("5", status("7002"));
        assertEquals("Vehicle broke down", booking("7002").get("cancelReason").getAsString());
        assertTrue(logged("MyPubnub publish on customer_7002 {\"a\":5,\"bid\":\"7002\""));
        ok(done);
        assertEquals(MainActivity.class.getName(), next(cancel));
    }

    @Test
    public void reasonsShownAgainStillSendTheChosenOne() throws Exception {
        ArrivedActivity trip = openTrip(1, "7002");
        trip.findViewById(R.id.tv_cancel_jobDetailAct).performClick();
        Activity cancel = Host.follow(trip);
        RecyclerView list = cancel.findViewById(R.id.reasons_list);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 4, 10000));
        RecyclerView.Adapter adapter = list.getAdapter();
        // Rebinding each visible row at its own position checks that the selection still follows
        // the tapped row afterwards.
        for (int i = 0; i < 4; i++) { // the list shown again
            adapter.onBindViewHolder(list.getChildViewHolder(list.getChildAt(i)), i);
        }
        list.getChildAt(2).findViewById(R.id.ll_reason).performClick();
        cancel.findViewById(R.id.submit_btn).performClick();
        waitForDialog("The booking was cancelled.");
        assertEquals("Vehicle broke down", booking("7002").get("cancelReason").getAsString());
    }

    @Test
    public void arrivingIsRefusedOutsideTheRadius() throws Exception {
        ArrivedActivity trip = openTrip(0, "7001");
        // This point is about 0.0894 degrees of latitude north of the pickup, roughly 9.9 km, far
        // outside the 500 radius.
        Host.moveTo(13.0650, 77.6050);
        slide(trip);
        waitForDialog("You cannot mark arrived farther than 500mt from your customer");
        assertEquals(0, ((Slider) trip.findViewById(R.id.seekbar)).getProgress());
        // The slider resets and the stub status stays at 6.
        assertEquals("6", status("7001"));
    }

    @Test
    public void statusAnswersWithErrorsKeepOrLeaveTheTrip() throws Exception {
        ArrivedActivity trip = openTrip(0, "7001");
        Host.moveTo(PICKUP[0], PICKUP[1]);
        // Presetting the stub status changes the server's answer to the next step request, and
        // each answer gets its own dialog.
        booking("7001").addProperty("status", "7");
        slide(trip);
        waitForDialog("This booking is not at the step before this one.");

        booking("7001").addProperty("status", "10");
        slide(trip);
        waitForDialog("This booking was cancelled.");

        booking("7001").addProperty("driverid", "");
        slide(trip);
        // Peeks first, so that next() has an intent to remove once the blank driver id sends the
        // screen home.
        assertTrue(Host.waitFor(() -> shadowOf(trip).peekNextStartedActivity() != null, 10000));
        assertEquals(MainActivity.class.getName(), next(trip));
    }

    /** A customer-side message on the driver's channel, as MyPubnub's subscription hands it on. */
    private void customerSends(String message) throws Exception {
        // Calls the private handler directly with the raw JSON, and the idle afterwards runs the
        // UI work it posts.
        Method onMessage = MyPubnub.class.getDeclaredMethod("onMessage", String.class);
        onMessage.setAccessible(true);
        onMessage.invoke(MyPubnub.getInstance(RuntimeEnvironment.getApplication()), message);
        Host.idle();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void customerEventsReachTheTripScreen() throws Exception {
        ArrivedActivity trip = openTrip(0, "7001");
        Host.moveTo(PICKUP[0], PICKUP[1]);
        customerSends("{\"a\":16,\"adr\":\"Koramangala, Bengaluru\",\"ltg\":\"12.9352,77.6245\"}");
        ok(waitForDialog("The drop-off location was updated"));
        slide(trip);
        // After arriving, the stub and the session must both read 7.
        assertTrue(Host.waitFor(() -> "7".equals(status("7001")) && session.getAppointmentStatus() == 7, 10000));
        trip.findViewById(R.id.rl_google_jobDetailAct).performClick();
        Intent google = shadowOf(trip).getNextStartedActivity();
        // The start point is the driver's position written to six decimals (12.9756 becomes
        // 12.975600), and the destination is the ltg value sent in the message.
        assertEquals("http://maps.google.com/maps?saddr=12.975600,77.605000&daddr=12.935200,77.624500", google.getDataString());
        trip.findViewById(R.id.rl_waze_jobDetailAct).performClick();
        assertEquals("waze://?ll=12.9352,77.6245&navigate=yes", shadowOf(trip).getNextStartedActivity().getDataString());

        customerSends("{\"a\":420,\"payload\":\"Heavy traffic on MG Road\"}");
        waitForDialog("Heavy traffic on MG Road");
        // The customer cancels, then (booked again) the dispatcher pulls it: sent by the server, and Home opens no trip.
        booking("7001").add("customerEvents", JsonParser.parseString("[{\"whenStatus\":\"7\",\"message\":{\"a\":10,\"payload\":\"Customer cancelled the booking\"}}]"));
        // Each queued event's whenStatus equals the booking's status at that moment: 7 here, and 6
        // once openTrip resets it.
        ok(waitForDialog("Customer cancelled the booking"));
        assertEquals(4, session.getAppointmentStatus());
        homeOpensNoTrip(trip);

        // A second openTrip sets status 6 again and builds a new session for the same booking.
        ArrivedActivity again = openTrip(0, "7001");
        booking("7001").add("customerEvents", JsonParser.parseString("[{\"whenStatus\":\"6\",\"message\":{\"a\":14,\"bid\":\"7001\"}}]"));
        ok(waitForDialog("The booking was pulled back by the dispatcher"));
        homeOpensNoTrip(again);
    }

    /** The notice's OK opens Home, whose resume finds no current job: Home stays and starts no trip. */
    private void homeOpensNoTrip(Activity from) throws Exception {
        Intent home = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Counts earlier status requests, so the wait below needs one new request from Home's
        // resume.
        int asked = server.logged("services.php/getApptStatus").size();
        Activity main = Host.start(home);
        assertTrue(Host.waitFor(() -> server.logged("services.php/getApptStatus").size() > asked
                && !Host.progressShown(), 10000));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void callTextAndChangeTheDropOffOfAWalkInBooking() throws Exception {
        // Set before openTrip so that the parsed appointment carries the walk-in flag.
        booking("7001").addProperty("mannualBooking", "1");
        ArrivedActivity trip = openTrip(0, "7001");
        trip.findViewById(R.id.iv_phone_jobDetailAct).performClick();
        ok(waitForDialog("Call the customer? +919812345678"));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(trip).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so a grant under request code 100 is
        // delivered by hand.
        trip.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919812345678", call.getDataString());

        trip.findViewById(R.id.iv_message_jobDetailAct).performClick();
        Intent text = shadowOf(trip).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", text.getType());
        assertEquals("+919812345678", text.getStringExtra("address"));

        android.view.ViewGroup editAddress = trip.findViewById(R.id.ll_edit_address);
        assertEquals("Change drop-off", ((TextView) editAddress.getChildAt(0)).getText().toString());
        assertTrue(editAddress.isShown() && editAddress.getHeight() > 0);
        editAddress.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(trip).getNextStartedActivityForResult();
        // The place picker is started for result under code 111, and the result below is sent back
        // under that code.
        assertEquals(111, pick.requestCode);
        Intent place = new Intent().putExtra("place_address", "HSR Layout, Bengaluru")
                .putExtra("place_latitude", 12.9116).putExtra("place_longitude", 77.6474);
        shadowOf(trip).receiveResult(pick.intent, Activity.RESULT_OK, place);
        assertEquals("HSR Layout, Bengaluru", text(trip, R.id.tv_pnumber_jobDetailAct));
        assertEquals("HSR Layout, Bengaluru", session.getDropLoc());
        // The session stores the drop latitude as text.
        assertEquals("12.9116", session.getDropLat());
    }
}
