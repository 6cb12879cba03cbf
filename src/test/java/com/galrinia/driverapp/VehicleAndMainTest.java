/*
 * Robolectric tests that drive the app from sign-in, through the choice of vehicle and services,
 * to the main screen, then exercise logout, the More menu's screens, the portal web view, plate
 * search and an expired session. Each test gets a fresh server in setUp, which is stopped in
 * tearDown. Tests read or change that server's data to check what the app sent or to shape its
 * answers. The helpers build on one another: signIn fills the login form and reaches
 * SelectVehicle, checkVehicle ticks a row and returns its services dialog, and main chains both to
 * reach MainActivity. next links every screen change by taking the app's next started intent and
 * starting that activity through Host.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinia.utility.SessionManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6, 7 and 8: choosing the vehicle, logging out, the main tabs, More, profile, invite, about, portal. */
@RunWith(RobolectricTestRunner.class)
public class VehicleAndMainTest {
    /**
     * Server for the current test, created again before each test so data changed by one test
     * cannot reach the next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The tests read this server's data and request log to see what the app sent.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        Host.stopServer(server);
    }

    /** Waits until the app asks for one of its own activities, then starts it. */
    private static Activity next(Activity from) throws Exception {
        // One-element array so the lambda below can store the intent it finds, since locals
        // captured by a lambda must be effectively final.
        Intent[] found = new Intent[1];
        assertTrue(Host.waitFor(() -> {
            Intent intent;
            // Drains the started intents, skipping any without a component such as an implicit
            // share intent, and stops at the first one that names an activity class.
            while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                found[0] = intent.getComponent() != null ? intent : null;
            }
            // Polled by Host.waitFor, whose result is asserted, so the test fails if no explicit
            // intent appears within ten seconds.
            return found[0] != null;
        }, 10000));
        // Robolectric only records a started intent, so the activity it names is started here
        // explicitly.
        return Host.start(found[0]);
    }

    /**
     * Reads a TextView found under any root view, so it serves list rows and dialogs as well as
     * whole screens.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * First driver in the server's data; assertions read the fields the app's requests change on
     * it, such as services, vehicleId and token.
     */
    private JsonObject ravi() {
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** From the launcher through sign-in to the vehicle screen, its two vehicles listed. */
    private Activity signIn() throws Exception {
        Activity login = Host.openSignIn();
        ((EditText) login.findViewById(R.id.et_email_phone)).setText("ravi@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ride2024");
        // The next screen follows the server's reply, and next waits for it.
        login.findViewById(R.id.tv_login).performClick();
        Activity select = next(login);
        assertEquals(SelectVehicle.class, select.getClass());
        ListView list = (ListView) select.findViewById(R.id.vehicle_List);
        // The vehicle rows appear after the screen itself, so the helper polls for both rows
        // rather than reading at once.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2, 2000));
        return select;
    }

    /** Checks the vehicle of the row and returns the services dialog it opens. */
    private static Dialog checkVehicle(Activity select, int row) {
        ListView list = (ListView) select.findViewById(R.id.vehicle_List);
        ((CheckBox) list.getChildAt(row).findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the row's box opens the dialog, so the latest dialog shown is taken to be the
        // services dialog.
        Dialog services = ShadowDialog.getLatestDialog();
        assertTrue(services.isShowing());
        RecyclerView rv = (RecyclerView) services.findViewById(R.id.rvService);
        // Service rows are filled after the dialog shows, so the helper waits for at least one.
        assertTrue(Host.waitFor(() -> rv.getChildCount() > 0, 2000));
        return services;
    }

    /** Signs in, takes the first vehicle with Towing and Jump start, and opens the main screen. */
    private Activity main() throws Exception {
        return main(0);
    }

    /** Signs in, takes the vehicle of the row with its first two services, and opens the main screen. */
    private Activity main(int row) throws Exception {
        Activity select = signIn();
        Dialog services = checkVehicle(select, row);
        RecyclerView rv = (RecyclerView) services.findViewById(R.id.rvService);
        // Checks that the first service row is Towing, so the two rows ticked below are the
        // services the tests expect.
        assertEquals("Towing", text(rv.getChildAt(0), R.id.tv_services));
        ((CheckBox) rv.getChildAt(0).findViewById(R.id.cb_services)).setChecked(true);
        ((CheckBox) rv.getChildAt(1).findViewById(R.id.cb_services)).setChecked(true);
        // OK closes the dialog only when a service is ticked;
        // vehicleWithoutChosenServicesIsRefused shows it staying open otherwise.
        services.findViewById(R.id.tvOk).performClick();
        assertFalse(services.isShowing());
        // update sends the chosen vehicle and services, after which the app moves on to
        // MainActivity.
        select.findViewById(R.id.update).performClick();
        Activity main = next(select);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    @Test
    public void chosenVehicleAndServicesAreSentThenMain() throws Exception {
        Activity main = main(1);
        // The ids of the two ticked services reach the server joined by a comma, here 1 and 4 for
        // the vehicle in row 1, whose id is 502.
        assertEquals("1,4", ravi().get("services").getAsString());
        assertEquals("502", ravi().get("vehicleId").getAsString());
        // A new SessionManager on the same context reads back what the app stored: the vehicle
        // flag, the vehicle id, and its city and type ids.
        SessionManager session = new SessionManager(main);
        assertTrue(session.getIsDriverVehicleSet());
        assertEquals("502", session.getVehicleID());
        assertEquals("1", session.getCityId());
        assertEquals("2", session.getVehTypeId());
    }

    @Test
    public void reusedRowsShowTheirOwnVehicleAndServiceChecks() throws Exception {
        Activity select = signIn();
        Dialog services = checkVehicle(select, 0);
        RecyclerView rv = (RecyclerView) services.findViewById(R.id.rvService);
        CheckBox towing = rv.getChildAt(0).findViewById(R.id.cb_services);
        // Both adapters reuse row views, so binding a ticked row to another item has to reset its
        // box, or the tick would carry over.
        towing.setChecked(true);
        RecyclerView.Adapter adapter = rv.getAdapter();
        adapter.onBindViewHolder(rv.getChildViewHolder(rv.getChildAt(0)), 1); // Towing's row shown for Jump start
        assertFalse(towing.isChecked());
        services.findViewById(R.id.tvOk).performClick();
        ListView list = (ListView) select.findViewById(R.id.vehicle_List);
        View row = list.getChildAt(0);
        list.getAdapter().getView(1, row, list); // the checked vehicle's row shown for the other vehicle
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        select.findViewById(R.id.update).performClick();
        // Waits for the vehicle request to be logged, then checks that only Towing (id 1) and
        // vehicle 501 reached the server, so rebinding the rows changed no selection.
        assertTrue(Host.waitFor(() -> !server.logged("services.php/DefaultWorkplaceForDriver").isEmpty(), 10000));
        assertEquals("1", ravi().get("services").getAsString());
        assertEquals("501", ravi().get("vehicleId").getAsString());
    }

    @Test
    public void logOutFromTheVehicleScreen() throws Exception {
        Activity select = signIn();
        String token = ravi().get("token").getAsString();
        select.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog's negative button is the one that logs out.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity splash = next(select);
        assertEquals(SplashActivity.class, splash.getClass());
        // Logout blanks the driver's token on the server and in the local session.
        assertEquals("", ravi().get("token").getAsString());
        assertEquals("", new SessionManager(select).getSessionToken());
        // The old token, sent as ent_sess_token, no longer finds a driver on the server.
        JsonObject stale = new JsonObject();
        stale.addProperty("ent_sess_token", token);
        assertNull(server.driverBySession(stale));
    }

    @Test
    public void logOutSendsTheDateAndTime() throws Exception {
        Activity select = signIn();
        String[] sent = new String[1];
        // Replaces the server's logout handler so the test can capture ent_date_time, answering
        // through StubServer.ok with code 29.
        server.method("logout", request -> {
            sent[0] = StubServer.str(request, "ent_date_time");
            return StubServer.ok(29, "You have been logged out.");
        });
        select.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(() -> sent[0] != null, 10000));
        // The time must have a four-digit year, then two-digit month and day, a space, and
        // two-digit hours, minutes and seconds; a failed match reports the value that was sent.
        assertTrue(sent[0], sent[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void moreOpensProfileInviteAndAbout() throws Exception {
        Activity main = main();
        // More opens a menu inside MainActivity; Host.idle lets the menu settle before its entries
        // are clicked.
        main.findViewById(R.id.rl_more).performClick();
        Host.idle();

        main.findViewById(R.id.tv_profile).performClick();
        Activity profile = next(main);
        // Profile fields are filled after a server request, so the first name is polled before the
        // other fields are read.
        assertTrue(Host.waitFor(() -> "Ravi".equals(text(profile, R.id.tv_fname)), 10000));
        assertEquals("ravi@example.com", text(profile, R.id.tv_email_data));
        assertEquals("Tata Ace", text(profile, R.id.tv_vehicle_make_data));
        assertEquals("KA01AB1234", text(profile, R.id.tv_lic_plate_no_data));
        assertEquals("Tow truck", text(profile, R.id.tv_vehicle_type_data));

        main.findViewById(R.id.tv_invite).performClick();
        Activity invite = next(main);
        // The invite text is also filled later; it ends with the driver's referral code.
        assertTrue(Host.waitFor(() -> text(invite, R.id.txt_invite_text).endsWith("RAVI101"), 10000));
        invite.findViewById(R.id.btn_send_twitter).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT holds the send intent; that intent
        // must carry the text shown on screen.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(invite, R.id.txt_invite_text), share.getStringExtra(Intent.EXTRA_TEXT));
        invite.findViewById(R.id.btn_send_mail).performClick();
        Intent mail = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Mail uses ACTION_SENDTO rather than the plain send action, with the same text.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(text(invite, R.id.txt_invite_text), mail.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.tv_about).performClick();
        Activity about = next(main);
        about.findViewById(R.id.tvLinkOfWeb).performClick();
        // The web link leaves the app through ACTION_VIEW, while the terms row opens
        // TermandCondtion inside the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        about.findViewById(R.id.rlTermsConditions).performClick();
        assertEquals(TermandCondtion.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void portalShowsTheDashboardLinkAndOtherTabsOpen() throws Exception {
        Activity main = main();
        main.findViewById(R.id.rl_portal).performClick();
        Host.idle();
        WebView web = (WebView) main.findViewById(R.id.wv);
        // Portal loads the dashboard address, which ends with driver id 101.
        assertEquals("http://api.example/dashboard/101", shadowOf(web).getLastLoadedUrl());
        // Back walks the portal's pages back one by one.
        for (String page : new String[]{"http://api.example/dashboard/101", "http://api.example/dashboard/101/trips", "http://api.example/dashboard/101/trips/7001"}) {
            // Three history entries are pushed; two Back taps step from the trip detail to the
            // dashboard without finishing the activity, so Back walks the web history before it
            // leaves the screen.
            shadowOf(web).pushEntryToHistory(page);
        }
        main.findViewById(R.id.ivBackBtn).performClick();
        main.findViewById(R.id.ivBackBtn).performClick();
        assertEquals("http://api.example/dashboard/101", web.getUrl());
        assertFalse(main.isFinishing());
        // Moving to History and then Home replaces the portal, so the WebView is gone from the
        // layout.
        main.findViewById(R.id.rl_history).performClick();
        Host.idle();
        main.findViewById(R.id.rl_home).performClick();
        Host.idle();
        assertNull(main.findViewById(R.id.wv));
    }

    @Test
    public void searchFiltersVehiclesByPlate() throws Exception {
        Activity select = signIn();
        ListView list = (ListView) select.findViewById(R.id.vehicle_List);
        ((EditText) select.findViewById(R.id.et_searchvehicle)).setText("ka05");
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1, 2000));
        assertEquals("KA05CD5678", text(list.getChildAt(0), R.id.tvVehcleLicense));
        ((EditText) select.findViewById(R.id.et_searchvehicle)).setText("");
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2, 2000));
    }

    @Test
    public void vehicleWithoutChosenServicesIsRefused() throws Exception {
        Activity select = signIn();
        // Row 1's vehicle is ticked but none of its services.
        Dialog services = checkVehicle(select, 1);
        services.findViewById(R.id.tvOk).performClick();
        assertTrue(services.isShowing());
        // Empties the started-activity queue so the check below sees only what update starts.
        while (shadowOf(select).getNextStartedActivity() != null) {
        }
        select.findViewById(R.id.update).performClick();
        Host.idle();
        // update is refused with a toast, starts no activity and sends no vehicle request to the
        // server.
        assertEquals(select.getString(R.string.select_services_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertTrue(server.logged("services.php/DefaultWorkplaceForDriver").isEmpty());
    }

    @Test
    public void staleSessionTokenSignsOut() throws Exception {
        Activity main = main();
        // Replacing the token on the server makes the token the app stored stale.
        ravi().addProperty("token", "signed-in-elsewhere");
        main.findViewById(R.id.rl_more).performClick();
        Host.idle();
        main.findViewById(R.id.tv_profile).performClick();
        Activity profile = next(main);
        // The profile request fails with the old token, and the app returns to SplashActivity with
        // its local token cleared.
        Activity splash = next(profile);
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals("", new SessionManager(profile).getSessionToken());
    }
}
