package com.galrinia;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.galrinia.driverapp.*;
import com.galrinia.utility.*;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.LocalDate;
import java.time.ZoneOffset;

import host.Host;
import stubserver.StubServer;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The program as a driver runs it: sign-in, vehicle, online, booking 7001 from request to receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp") // tall: History lays out all rows
public class JourneyTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_PHONE_STATE);
        // The customer booked 7001 today (the data file dates it on its day), as HistoryTest does.
        booking().addProperty("dt", LocalDate.now(ZoneOffset.UTC) + " 00:00:01");
    }

    @After
    public void tearDown() throws Exception {
        Host.stopServer(server);
    }

    private JsonObject booking() {
        return server.data().getAsJsonArray("bookings").get(0).getAsJsonObject();
    }

    /** Waits until the app asks for this activity, then starts it. */
    private Activity next(Class<? extends Activity> type) throws Exception {
        return Host.start(Host.nextStarted(type));
    }

    /** Runs the service of this type that the app asked for, as Android does. */
    private void runService(Class<? extends Service> type, String action) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())
                    && (action == null || action.equals(intent.getAction()))) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail(type.getSimpleName() + " was not started");
    }

    private static void awaitAnswer() {
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 10000));
    }

    private void slide(Activity trip, String status) {
        Slider slider = trip.findViewById(R.id.seekbar);
        slider.setProgress(100);
        slider.onStopTrackingTouch(slider);
        assertTrue(status, Host.waitFor(() -> status.equals(booking().get("status").getAsString()), 10000));
        awaitAnswer();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherToReceipt() throws Exception {
        // Launcher → Sign In → LoginActivity → SelectVehicle.
        Activity login = Host.openSignIn();
        ((EditText) login.findViewById(R.id.et_email_phone)).setText("ravi@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ride2024");
        login.findViewById(R.id.tv_login).performClick();
        Activity select = next(SelectVehicle.class);

        // Vehicle KA01AB1234 checked, Towing and Jump start chosen, Done → MainActivity.
        ListView vehicles = select.findViewById(R.id.vehicle_List);
        assertTrue(Host.waitFor(() -> vehicles.getChildCount() == 2, 2000));
        assertEquals("KA01AB1234", ((TextView) vehicles.getChildAt(0).findViewById(R.id.tvVehcleLicense)).getText().toString());
        ((CheckBox) vehicles.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        Dialog services = ShadowDialog.getLatestDialog();
        RecyclerView rv = services.findViewById(R.id.rvService);
        assertTrue(Host.waitFor(() -> rv.getChildCount() == 3, 2000));
        ((CheckBox) rv.getChildAt(0).findViewById(R.id.cb_services)).setChecked(true);
        ((CheckBox) rv.getChildAt(1).findViewById(R.id.cb_services)).setChecked(true);
        services.findViewById(R.id.tvOk).performClick();
        select.findViewById(R.id.update).performClick();
        Activity main = next(MainActivity.class);
        awaitAnswer();
        JsonObject ravi = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
        assertEquals("501", ravi.get("vehicleId").getAsString());

        // Home: on the job, services run; a position near 7001's pickup brings its request.
        main.findViewById(R.id.of_lay).performClick();
        awaitAnswer();
        assertEquals("3", ravi.get("status").getAsString());
        runService(LocationService.class, null);
        runService(ForegroundService.class, "com.labaih.foregroundservice.action.startforeground");
        Host.moveTo(12.9750, 77.6040);
        PopupActivity popup = (PopupActivity) next(PopupActivity.class);
        assertEquals("7001", text(popup, R.id.tv_bid));
        popup.findViewById(R.id.btnAccept).performClick();
        assertTrue(Host.waitFor(popup::isFinishing, 10000));
        assertEquals("6", booking().get("status").getAsString());

        // Home's resume opens the trip; on the way → arrived → begun → completed.
        next(MainActivity.class);
        ArrivedActivity trip = (ArrivedActivity) next(ArrivedActivity.class);
        runService(MyService.class, null);
        Host.moveTo(12.9756, 77.6050);
        slide(trip, "7");
        slide(trip, "8");
        Host.moveTo(12.9740, 77.6230);
        Host.moveTo(12.9719, 77.6412);
        slide(trip, "11");
        assertTrue(Host.waitFor(trip::isFinishing, 10000));
        assertEquals("Indiranagar, Bengaluru", booking().get("actualDropAddress").getAsString());

        // Home's resume opens the invoice of the status-11 booking; rated and submitted, it is closed.
        main = next(MainActivity.class);
        InvoiceActivity1 invoice = (InvoiceActivity1) next(InvoiceActivity1.class);
        assertEquals("Job ID 7001", text(invoice, R.id.tv_job_id));
        ((RatingBar) invoice.findViewById(R.id.ratingbar)).setRating(5);
        invoice.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(invoice::isFinishing, 10000));
        assertEquals("9", booking().get("status").getAsString());
        assertEquals("5", booking().get("customerRating").getAsString());

        // Back on the MainActivity under it, History lists it today; its row opens the receipt.
        main.findViewById(R.id.rl_history).performClick();
        Host.idle();
        ListView list = main.findViewById(R.id.lvBookings);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 1, 10000));
        int row = list.getChildCount() - 1; // today's rows: history's, then the state's 7001
        assertEquals("Asha Rao", ((TextView) list.getChildAt(row).findViewById(R.id.tv_passenger_name)).getText().toString());
        list.getChildAt(row).findViewById(R.id.llMyOrdersCell).performClick();
        Activity receipt = next(BookingReceiptAct1.class);
        assertEquals("Booking ID # 7001", text(receipt, R.id.tv_job_id));
        // The trip as driven: km, begun and dropped (not the booking's time), the booking's pay type ("1", cash).
        assertEquals("3.95 km", text(receipt, R.id.tv_distacne));
        assertEquals(clock("beganAt"), text(receipt, R.id.tv_pick_time));
        assertEquals(clock("droppedAt"), text(receipt, R.id.tv_drop_time));
        assertTrue(text(receipt, R.id.tv_system_cal_fare).endsWith(" Cash"));
    }

    private String clock(String field) {
        return Utility.changeDateTimeFormate(booking().get(field).getAsString(), "yyyy-MM-dd HH:mm:ss", "hh:mm a");
    }
}
