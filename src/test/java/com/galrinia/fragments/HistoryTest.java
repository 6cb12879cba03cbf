/*
 * Robolectric tests of the History tab: a month calendar that marks days with bookings, the list
 * of one day's bookings below it, and the receipt a row opens. setUp rewrites the server's history
 * so each entry's time is relative to the current day. openHistory fills the session directly,
 * starts MainActivity and switches to History. The helpers find a day's mark in the calendar's map
 * of date backgrounds, tap grid cells on the page on show, and read the names listed for the
 * selected day. The tests cover month changes, refused future months, server error answers, and
 * receipts in two currency layouts.
 */
package com.galrinia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinia.driverapp.BookingReceiptAct1;
import com.galrinia.driverapp.MainActivity;
import com.galrinia.driverapp.R;
import com.galrinia.driverapp.SplashActivity;
import com.galrinia.pojo.AptDtlsPojo;
import com.galrinia.utility.SessionManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.DateGridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hirondelle.date4j.DateTime;
import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the History tab (MyBookingsFrag, Caldroid, MyBookingsLVA) and a booking's receipt. */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so the day's list lays out all its rows under the calendar.
@Config(qualifiers = "w360dp-h1200dp")
public class HistoryTest {
    /**
     * Read once per test instance, so every date built in setUp and in the tests agrees.
     */
    private final LocalDate today = LocalDate.now();
    private final LocalDate lastMonth = today.minusMonths(1);
    private StubServer server;
    /**
     * Set by openHistory; calendar, tap and listed read from it, so they work only after
     * openHistory has run.
     */
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // History dated from today: 6898 and 6902 today, 6901 and 6895 last month, 6890 the month
        // before; driver 102's booking today.
        JsonObject data = server.data();
        data.addProperty("historyAsOf", today.toString());
        // One day per history entry, in the entries' order; the loop also gives each entry its own
        // hour, e.g. entry 2 gets today at 12:00:00.
        LocalDate[] days = {lastMonth.withDayOfMonth(10), today, today, lastMonth.withDayOfMonth(20),
                today.minusMonths(2).withDayOfMonth(5), today};
        JsonArray history = data.getAsJsonArray("history");
        for (int i = 0; i < days.length; i++) {
            history.get(i).getAsJsonObject().addProperty("apntTime", days[i] + " 1" + i + ":00:00");
        }
        // The first driver's token becomes token-101; the last test also passes another token to
        // draw a session error.
        data.getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("token", "token-101");
    }

    @After
    public void tearDown() {
        Host.stopServer(server);
    }

    /** Signs driver 101 in as LoginActivity leaves the session, starts MainActivity, opens History. */
    private MyBookingsFrag openHistory(String token) throws Exception {
        // Uses the application context, so what is written here is what MainActivity reads when it
        // starts.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setDeviceId("device-1");
        session.setSessionToken(token);
        session.setDriverId("101");
        session.setDriverName("Ravi Kumar");
        session.setIsDriverLoggedIn(true);
        session.setIsDriverVehicleSet(true);
        main = (FragmentActivity) Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rl_history).performClick();
        Host.idle();
        // History's fragment is placed in frameLayout, so it is looked up there after the click
        // has settled.
        return (MyBookingsFrag) main.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private CaldroidFragment calendar() {
        // Null until History has inflated its calendar, which is why the tests' wait conditions
        // check it first.
        return (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    private static boolean same(DateTime time, LocalDate day) {
        // Compares year, month and day only, across date4j's DateTime and java.time's LocalDate,
        // whose months both run from 1 to 12.
        return time.getYear() == day.getYear() && time.getMonth() == day.getMonthValue() && time.getDay() == day.getDayOfMonth();
    }

    private Drawable mark(LocalDate day) {
        // Caldroid's background map is where the fragment marks days; null is returned when the
        // day has no mark in the data shown.
        for (Map.Entry<DateTime, Drawable> entry : calendar().getBackgroundForDateTimeMap().entrySet()) {
            if (same(entry.getKey(), day)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private int color(LocalDate day) {
        // Assumes the mark is a ColorDrawable; any other drawable fails the cast.
        return ((ColorDrawable) mark(day)).getColor();
    }

    private boolean marked(LocalDate day) {
        return mark(day) != null;
    }

    /** Taps a cell of the month on show (a day of the next month when the date is later). */
    private void tap(LocalDate day) {
        CaldroidFragment calendar = calendar();
        // The pager's current item modulo the page count picks which of Caldroid's reused page
        // fragments shows the month on screen.
        DateGridFragment page = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        List<DateTime> cells = page.getGridAdapter().getDatetimeList();
        // Scans from the last cell backward, so the later cell wins when a date shows twice; a
        // date missing from the grid drives the index below zero and throws.
        int at = cells.size() - 1;
        while (!same(cells.get(at), day)) {
            at--;
        }
        // performItemClick fires the grid's item listener with the cell's view and position, as a
        // touch would.
        grid.performItemClick(grid.getChildAt(at), at, at);
        Host.idle();
    }

    /** The names on the day's list, as its rows show them. */
    private List<String> listed() {
        Host.idle();
        ListView list = main.findViewById(R.id.lvBookings);
        List<String> names = new ArrayList<>();
        // Child 0 is skipped and not read as a booking row.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_passenger_name)).getText().toString());
        }
        return names;
    }

    private int color(int id) {
        // Resolves a color resource so marks are compared with the app's own colors.
        return main.getResources().getColor(id, null);
    }

    @Test
    public void monthMarkedDayListedAndReceiptOpens() throws Exception {
        // A booking that the driver finished in the server's state joins today's history.
        JsonObject booking = server.data().getAsJsonArray("bookings").get(0).getAsJsonObject();
        booking.addProperty("status", "11");
        booking.addProperty("driverid", "101");
        booking.addProperty("dt", today + " 15:00:00");
        server.data().getAsJsonArray("history").get(3).getAsJsonObject().addProperty("serviceType", "2"); // 6895
        openHistory("token-101");
        // Today carries the blue selected mark and lists three bookings, the finished one last;
        // last month's days have no mark on this page.
        assertTrue(Host.waitFor(() -> calendar() != null && marked(today), 10000));
        assertEquals(color(R.color.colorBlue), color(today));
        assertFalse(marked(lastMonth.withDayOfMonth(10)));
        assertEquals(List.of("Arjun Das", "Kavya Iyer", "Asha Rao"), listed());

        calendar().getLeftArrowButton().performClick();
        // Going back a month waits for its marks; a day with bookings then shows green_time, and
        // today's mark is gone.
        assertTrue(Host.waitFor(() -> marked(lastMonth.withDayOfMonth(20)), 10000));
        assertEquals(color(R.color.green_time), color(lastMonth.withDayOfMonth(10)));
        assertFalse(marked(today));
        tap(lastMonth.withDayOfMonth(20)); // 6895's row hides its drop line; Meera's reuses it
        tap(lastMonth.withDayOfMonth(10));
        // Tapping moves the blue mark to the tapped day and lists its single booking.
        assertEquals(color(R.color.colorBlue), color(lastMonth.withDayOfMonth(10)));
        assertEquals(List.of("Meera Nair"), listed());
        View row = ((ListView) main.findViewById(R.id.lvBookings)).getChildAt(1);
        assertEquals("Completed", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("₹ 128", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        // The drop line shows again on the row reused from one that hid it, so visibility is set
        // on every bind.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_drop_loc).getVisibility());

        row.findViewById(R.id.llMyOrdersCell).performClick();
        // Tapping the row opens the receipt, whose id, total and service lines come from that
        // booking.
        Activity receipt = Host.follow(main);
        assertEquals(BookingReceiptAct1.class, receipt.getClass());
        assertEquals("Booking ID # 6901", ((TextView) receipt.findViewById(R.id.tv_job_id)).getText().toString());
        assertEquals("₹128", ((TextView) receipt.findViewById(R.id.tv_total_fee)).getText().toString());
        RecyclerView services = receipt.findViewById(R.id.services_list);
        // The service lines come after the screen starts, so their count is polled.
        assertTrue(Host.waitFor(() -> services.getChildCount() == 2, 2000));
        assertEquals("Flat tyre", ((TextView) services.getChildAt(1).findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("₹ 20", ((TextView) services.getChildAt(1).findViewById(R.id.tv_service_price)).getText().toString());
    }

    @Test
    public void receiptOfASymbolAfterCurrencyShowsTheEarnings() throws Exception {
        // 6897 in AED (currency type "2"), with the session its History row leaves.
        AptDtlsPojo apt = new Gson().fromJson(server.data().getAsJsonArray("history").get(5), AptDtlsPojo.class);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.setCurrencyType(apt.getCurrencyType());
        session.setCurrencySymbol(apt.getCurrencySymbol());
        Activity receipt = Host.start(new Intent(RuntimeEnvironment.getApplication(), BookingReceiptAct1.class).putExtra("APT", apt));
        // With currency type 2 the symbol follows the amount with no space, e.g. earnings of 64
        // show as 64AED and the commission of 16 as 16AED.
        assertEquals("64AED", ((TextView) receipt.findViewById(R.id.tv_driver_earn)).getText().toString());
        assertEquals("16AED", ((TextView) receipt.findViewById(R.id.tv_app_commision)).getText().toString());
    }

    @Test
    public void monthChangeFetchesAndFutureIsRefused() throws Exception {
        openHistory("token-101");
        assertTrue(Host.waitFor(() -> calendar() != null && marked(today), 10000));
        CaldroidFragment calendar = calendar();
        // The right arrow is hidden on the current month, since no later month may be shown.
        assertEquals(View.GONE, calendar.getRightArrowButton().getVisibility());

        // A day of the next month, shown in the grid's last row, is refused.
        tap(today.withDayOfMonth(1).plusMonths(1));
        assertEquals("Bookings of future months are not available", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves today's two bookings listed.
        assertEquals(List.of("Arjun Das", "Kavya Iyer"), listed());

        // Swiping on to the next month pages straight back; today is still today's list.
        calendar.getDateViewPager().setCurrentItem(calendar.getDateViewPager().getCurrentItem() + 1);
        assertTrue(Host.waitFor(() -> marked(today), 10000));
        // After the swipe forward the calendar is back on the current month, and tapping today
        // keeps it there.
        assertEquals(today.getMonthValue(), calendar.getMonth());
        assertEquals(today.getYear(), calendar.getYear());
        tap(today);
        assertEquals(today.getMonthValue(), calendar.getMonth());
        assertEquals(List.of("Arjun Das", "Kavya Iyer"), listed());

        // Each month change asks the server for that month: two months back shows only its day.
        calendar.getLeftArrowButton().performClick();
        assertTrue(Host.waitFor(() -> marked(lastMonth.withDayOfMonth(10)), 10000));
        calendar.getLeftArrowButton().performClick();
        LocalDate twoBack = today.minusMonths(2).withDayOfMonth(5);
        assertTrue(Host.waitFor(() -> marked(twoBack), 10000));
        // Each month's answer replaces the marks: only the single day two months back remains, and
        // the right arrow shows again because a later month is now allowed.
        assertFalse(marked(lastMonth.withDayOfMonth(10)));
        assertEquals(View.VISIBLE, calendar.getRightArrowButton().getVisibility());
        assertEquals(1, calendar.getBackgroundForDateTimeMap().size());
    }

    @Test
    public void refusedMonthIsNotFetched() throws Exception {
        openHistory("token-101");
        assertTrue(Host.waitFor(() -> calendar() != null && marked(today), 10000));
        CaldroidFragment calendar = calendar();
        // Counts the month requests so far; the swipe into the refused month must add exactly one.
        int asked = server.logged("services.php/getMasterAppointments").size();
        calendar.getDateViewPager().setCurrentItem(calendar.getDateViewPager().getCurrentItem() + 1);
        assertTrue(Host.waitFor(() -> server.logged("services.php/getMasterAppointments").size() > asked, 10000));
        // The short sleep, then the wait for the progress indicator to hide, give a late extra
        // request time to be logged before the count is checked.
        Thread.sleep(300);
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 10000));
        assertEquals(asked + 1, server.logged("services.php/getMasterAppointments").size());
    }

    @Test
    public void answersOtherThan31AreNotShownAsBookings() throws Exception {
        // flag 0 with another number: the server's message, the calendar kept.
        MyBookingsFrag history = openHistory("token-101");
        assertTrue(Host.waitFor(() -> calendar() != null && marked(today), 10000));
        // Calls the response handler directly: errFlag 0 with errNum 30 is only toasted, and the
        // marks and list stay as they were.
        history.getMasterAppointmentsHandler("{\"errFlag\":\"0\",\"errNum\":\"30\",\"errMsg\":\"No bookings\"}");
        assertEquals("No bookings", ShadowToast.getTextOfLatestToast());
        assertTrue(marked(today));
        assertEquals(List.of("Arjun Das", "Kavya Iyer"), listed());
        // Finishing this activity lets the second openHistory start a fresh MainActivity.
        main.finish();

        // flag 1 with a session error: the session is cleared and the app starts over.
        openHistory("expired-token");
        // A token the server does not hold gets the session error, logged once; the app then
        // finishes, starts SplashActivity, clears the logged-in flag and marks no day.
        assertTrue(Host.waitFor(() -> main.isFinishing(), 10000));
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.logged("services.php/getMasterAppointments -> " + StubServer.ERR_SESSION).size());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).getIsDriverLoggedIn());
        assertNull(mark(today));
    }
}
