/*
 * Tests the invoice screen of a finished trip against the stub server. open() fills the session
 * with driver 102 and a booking the way the home screen's resume would, then starts
 * InvoiceActivity1. Tests then change services, the misc charge, photos and the rating, and check
 * the fare rows, the server's booking record and its request log. Photo helpers feed camera or
 * gallery results and a CropImage result back into the activity. Some tests point the server
 * property at an unreachable address so an upload or a submit fails, then restore it.
 */
package com.galrinia.driverapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.VariableConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import eu.janmuller.android.simplecropimage.CropImage;
import host.Host;
import stubserver.InvoiceMethods;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the invoice of a completed trip, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private StubServer server;
    /**
     * Built on the application context; open() writes through it, and tests read back what the
     * submit cleared.
     */
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        session = new SessionManager(RuntimeEnvironment.getApplication());
        // Granted up front so the phone-state and camera or storage prompts never interrupt the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        Host.stopServer(server);
    }

    /**
     * Looks up the booking by bid in the server's live data, so edits made here before open() and
     * by the app afterwards are both visible. An unknown bid fails the test.
     */
    private JsonObject booking(String bid) {
        for (JsonElement booking : server.data().getAsJsonArray("bookings")) {
            if (bid.equals(booking.getAsJsonObject().get("bid").getAsString())) {
                return booking.getAsJsonObject();
            }
        }
        throw new AssertionError(bid);
    }

    /** The signed-in driver 102 and the session that HomeFrag's resume leaves for a booking in 11 or 12, then its intent. */
    private InvoiceActivity1 open(String bid) throws Exception {
        // The same token goes into the server record and the session, so the server accepts driver
        // 102's requests.
        server.data().getAsJsonArray("drivers").get(1).getAsJsonObject().addProperty("token", "h7-token");
        session.setSessionToken("h7-token");
        session.setDeviceId("h7-device");
        session.setDriverId("102");
        JsonObject booking = booking(bid);
        // Builds the booking's invoice in the server data first, so the Gson copy below carries
        // it.
        InvoiceMethods.invoiceOf(booking, server.data());
        AppointmentDetailData data = new Gson().fromJson(booking, AppointmentDetailData.class);
        session.setAppointmentStatus(Integer.parseInt(data.getStatus()));
        session.setSID(data.getSid());
        session.setBid(data.getBid());
        session.setBookingDetails(data);
        session.setCurrencySymbol(data.getCurrencySymbol());
        session.setCurrencyType(data.getCurrencyType());
        session.setDistanceType(data.getDistanceParameter());
        session.setDistanceDivider(data.getDistanceMatrix());
        // Only the first invoice entry is stored; the screen's fare rows are drawn from it.
        session.setInvoice(data.getInvoice().get(0));
        return (InvoiceActivity1) Host.start(new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity1.class));
    }

    private static String text(Activity activity, int id) {
        // Delegates to the View overload on the window's decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the view or any ancestor is not VISIBLE, so a row inside a hidden
     * group counts as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Opens the add/remove dialog, ticks the rows as given (Towing, Jump start, Flat tyre) and confirms. */
    private void chooseServices(InvoiceActivity1 invoice, boolean... ticks) {
        invoice.findViewById(R.id.tv_add_remove_services).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_addremove_service);
        // The dialog fills its list asynchronously; the wait also asserts that the list has
        // exactly one row per tick given.
        assertTrue(Host.waitFor(() -> list.getChildCount() == ticks.length, 2000));
        for (int i = 0; i < ticks.length; i++) {
            ((CheckBox) list.getChildAt(i).findViewById(R.id.cb_services)).setChecked(ticks[i]);
        }
        dialog.findViewById(R.id.tv_addremove_confirm).performClick();
    }

    /**
     * Plus → camera or gallery (source); the camera app writes, or the gallery hands, a picture (side + 10) x side;
     * CropImage crops it to a square; the upload finishes.
     */
    private void addPhoto(InvoiceActivity1 invoice, int source, int side) throws Exception {
        // The activity's list of uploaded image URLs, read by reflection; its size before this
        // photo is the baseline for the final wait.
        List<String> uploaded = ReflectionHelpers.getField(invoice, "amazonUploadedimg");
        int before = uploaded.size();
        invoice.findViewById(R.id.rl_plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        ShadowActivity.IntentForResult chosen = shadowOf(invoice).getNextStartedActivityForResult();
        // Ten pixels wider than tall, so the crop has to trim it to a square: side 50 gives 60x50,
        // cropped to 50x50, which the removal test reads back as width 50.
        BufferedImage picture = new BufferedImage(side + 10, side, BufferedImage.TYPE_INT_RGB);
        if (source == R.id.camera) {
            // Request code 11 is the camera request, and its EXTRA_OUTPUT URI goes through the
            // app's FileProvider.
            assertEquals(11, chosen.requestCode);
            assertEquals("com.galrinia.driverapp.fileprovider", ((Uri) chosen.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
            // Written to the shared path the app handed to the camera.
            ImageIO.write(picture, "png", VariableConstants.newFile);
            shadowOf(invoice).receiveResult(chosen.intent, Activity.RESULT_OK, null);
        } else {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            // The current upload count makes the URI different for each gallery photo.
            Uri picked = Uri.parse("content://media/external/images/media/" + before);
            shadowOf(invoice.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(invoice).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent().setData(picked));
        }
        Intent cropIntent = shadowOf(invoice).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // The crop's result code and intent are passed back unchanged.
        shadowOf(invoice).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // An upload lands while the server setting points at the stub; with no network it adds nothing.
        if (server.origin().equals(System.getProperty(Host.SERVER_PROPERTY)))
            assertTrue(Host.waitFor(() -> uploaded.size() == before + 1, 5000));
    }

    private void submit(InvoiceActivity1 invoice) {
        // Success means the activity finishes; a failed submit leaves it open, and the wait fails.
        invoice.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(invoice::isFinishing, 10000));
    }

    private static boolean alertShows(String message) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the shadow and compared as a String; a missing or dismissed
        // alert gives false.
        return alert != null && alert.isShowing() && message.equals(String.valueOf(shadowOf(alert).getMessage()));
    }

    @Test
    public void invoiceSubmittedWithServiceChangePhotoAndRating() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        // Towing and Jump start are ticked and Flat tyre is not; the total changes asynchronously
        // to ₹ 225.
        chooseServices(invoice, true, true, false);
        assertTrue(Host.waitFor(() -> "₹ 225".equals(text(invoice, R.id.tv_total_fee)), 5000));
        ((EditText) invoice.findViewById(R.id.et_misc_charge)).setText("10");
        // The misc charge is added on the screen, and the text switches to a decimal: 225 + 10 =
        // 235.0.
        assertEquals("₹ 235.0", text(invoice, R.id.tv_total_fee));
        addPhoto(invoice, R.id.camera, 30);
        ((RatingBar) invoice.findViewById(R.id.ratingbar)).setRating(4);

        submit(invoice);
        JsonObject booking = booking("7101");
        assertEquals("9", booking.get("status").getAsString());
        // Service ids are sent comma-joined in row order: rows 1 and 2.
        assertEquals("1,2", booking.get("invoiceServices").getAsString());
        assertEquals("10", booking.get("miscCharge").getAsString());
        assertEquals("4", booking.get("customerRating").getAsString());
        String url = booking.getAsJsonArray("images").get(0).getAsString();
        String key = url.substring("https://s3.amazonaws.com/".length());
        // The photo's key has the ServiceImage/Driver prefix, and the server stored its bytes
        // under that key.
        assertTrue(key, key.startsWith("sample-bucket/ServiceImage/Driver"));
        assertTrue(server.data().getAsJsonObject("uploads").has(key));
        // Paid in full in cash, so the outstanding drops to 0.
        assertEquals("0", booking.get("outstandings").getAsString());
        assertEquals("250", booking.get("amountCollected").getAsString()); // the invoice as sent: 235 and 15 due
        // A submitted invoice leaves an empty booking id in the session.
        assertEquals("", session.getBid());
    }

    @Test
    public void fareRowsFollowTheStoredInvoice() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        assertEquals("Job ID 7101", text(invoice, R.id.tv_job_id));
        // The fare row joins symbol, amount and pay-type text.
        assertEquals("₹ 175 Pay by cash", text(invoice, R.id.tv_system_cal_fare));
        assertEquals("km ( 12.50 )", text(invoice, R.id.tv_distacne));
        assertEquals("Duration( 35 )", text(invoice, R.id.tv_duration));
        assertEquals("₹ 175", text(invoice, R.id.tv_total_fee));
        // Commission 17.5 and driver earnings 157.5 add up to the 175 total.
        assertEquals("₹ 17.5", text(invoice, R.id.tv_app_commision));
        assertEquals("₹ 157.5", text(invoice, R.id.tv_driver_earn));
        assertTrue(shown(invoice, R.id.ll_wait_fee));
        assertEquals("Total outstanding", text(invoice, R.id.tv_customerwallet_outstandings));
        // The outstanding amount uses the wait-fee row ids, which here show ₹ 15 under the
        // outstanding label.
        assertEquals("₹ 15", text(invoice, R.id.tv_wait_fee));
        // Rows with no amount in this invoice stay hidden.
        for (int hidden : new int[]{R.id.ll_discount_fee, R.id.ll_tip_fee, R.id.ll_airport_fee, R.id.ll_waiting_fee, R.id.tv_no_cash_collect}) {
            assertFalse(shown(invoice, hidden));
        }
        RecyclerView services = invoice.findViewById(R.id.rv_services);
        // Only Jump start is on this booking's stored invoice.
        assertEquals(1, services.getChildCount());
        assertEquals("Jump start", text(services.getChildAt(0), R.id.tv_service_name));
        assertEquals("₹ 30", text(services.getChildAt(0), R.id.tv_service_price));

        EditText misc = invoice.findViewById(R.id.et_misc_charge);
        misc.setText("25");
        // 175 + 25 = 200.0; emptying the field counts the charge as 0, giving 175.0.
        assertEquals("₹ 200.0", text(invoice, R.id.tv_total_fee));
        misc.setText("");
        assertEquals("₹ 175.0", text(invoice, R.id.tv_total_fee));
        misc.setText("."); // the start of a decimal charge
        // A lone dot also counts as 0 instead of failing to parse.
        assertEquals("₹ 175.0", text(invoice, R.id.tv_total_fee));
    }

    @Test
    public void fareRowsOfASymbolAfterCurrencyAndAnInvoiceWithoutBaseFare() throws Exception {
        JsonObject booking = booking("7101");
        // currencyType 0 puts the symbol after the amount in every fare row.
        booking.addProperty("currencyType", "0");
        // An empty baseFare must leave the rows and the total intact.
        InvoiceMethods.invoiceOf(booking, server.data()).get(0).getAsJsonObject().addProperty("baseFare", "");
        InvoiceActivity1 invoice = open("7101");
        assertEquals("175 ₹", text(invoice, R.id.tv_system_cal_fare));
        assertEquals("175 ₹", text(invoice, R.id.tv_sub_total));
        assertEquals("175 ₹", text(invoice, R.id.tv_total_fee));
        assertEquals("17.5 ₹", text(invoice, R.id.tv_app_commision));
        assertEquals("157.5 ₹", text(invoice, R.id.tv_driver_earn));
        ((EditText) invoice.findViewById(R.id.et_misc_charge)).setText("25");
        // Checked with contains only, so the symbol's place in the misc total is not pinned here.
        assertTrue(text(invoice, R.id.tv_total_fee).contains("200.0"));
    }

    @Test
    public void servicesRemovedAndAddedRecomputeTheInvoice() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        // Only Flat tyre is kept: the total becomes 170, one row remains, and the server stores id
        // 3.
        chooseServices(invoice, false, false, true);
        assertTrue(Host.waitFor(() -> "₹ 170".equals(text(invoice, R.id.tv_total_fee)), 5000));
        RecyclerView services = invoice.findViewById(R.id.rv_services);
        assertTrue(Host.waitFor(() -> services.getChildCount() == 1, 2000));
        assertEquals("Flat tyre", text(services.getChildAt(0), R.id.tv_service_name));
        assertEquals("3", booking("7101").get("invoiceServices").getAsString());
    }

    @Test
    public void reusedServiceRowsShowAndKeepEachChoice() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        invoice.findViewById(R.id.tv_add_remove_services).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_addremove_service);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3, 2000));
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder towing = list.getChildViewHolder(list.getChildAt(0));
        CheckBox box = towing.itemView.findViewById(R.id.cb_services);
        // Rebinding one holder to another position must set the box from that row's own state
        // rather than keep the old check: Jump start is ticked and Flat tyre is not.
        adapter.onBindViewHolder(towing, 1); // unticked Towing's row shown for the ticked Jump start
        assertTrue(box.isChecked());
        adapter.onBindViewHolder(towing, 2); // then for the unticked Flat tyre
        assertFalse(box.isChecked());
        dialog.findViewById(R.id.tv_addremove_confirm).performClick();
        // Confirming without changes still sends addServices, and the booking keeps only Jump
        // start, id 2.
        assertTrue(Host.waitFor(() -> !server.logged("services.php/addServices").isEmpty(), 5000));
        assertEquals("2", booking("7101").get("invoiceServices").getAsString());
    }

    @Test
    public void twoPhotosAtMostAndARemovedOneIsNotSent() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        addPhoto(invoice, R.id.galery, 30); // a gallery photo first: its folder is not made yet
        assertTrue(shown(invoice, R.id.rl_plus));
        // The second photo reaches the limit of two, so the plus button hides.
        addPhoto(invoice, R.id.camera, 50);
        assertFalse(shown(invoice, R.id.rl_plus));
        RecyclerView photos = invoice.findViewById(R.id.rv_upload_doc);
        assertTrue(Host.waitFor(() -> photos.getChildCount() == 2, 2000));
        List<String> uploaded = ReflectionHelpers.getField(invoice, "amazonUploadedimg");
        // The second photo's URL, which must be the only one sent.
        String kept = uploaded.get(1);

        // Tapping a photo asks to remove it; confirming drops the first photo and brings the plus
        // back.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_licence).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_conform).performClick();
        assertTrue(shown(invoice, R.id.rl_plus));
        assertTrue(Host.waitFor(() -> photos.getChildCount() == 1, 2000));
        ImageView left = photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_licence);
        // The remaining photo is the 50x50 crop of the 60x50 camera picture.
        assertEquals(50, left.getDrawable().getIntrinsicWidth());

        submit(invoice);
        // Only the kept photo's URL reaches the booking's images.
        assertEquals(1, booking("7101").getAsJsonArray("images").size());
        assertEquals(kept, booking("7101").getAsJsonArray("images").get(0).getAsString());
    }

    @Test
    public void aPhotoWhoseUploadFailedIsRemovedAlone() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        addPhoto(invoice, R.id.camera, 30);
        String origin = System.getProperty(Host.SERVER_PROPERTY);
        System.setProperty(Host.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network for the second photo's upload
        addPhoto(invoice, R.id.camera, 50);
        RecyclerView photos = invoice.findViewById(R.id.rv_upload_doc);
        assertTrue(Host.waitFor(() -> photos.getChildCount() == 2, 2000));
        List<String> uploaded = ReflectionHelpers.getField(invoice, "amazonUploadedimg");
        // The list holds only the first photo's URL, because the second upload failed.
        String kept = uploaded.get(0);

        // Removing the failed photo at position 1 must leave the first photo's URL in place.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_licence).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_conform).performClick();
        assertTrue(Host.waitFor(() -> photos.getChildCount() == 1, 2000));
        // Restored before the submit so that it reaches the server.
        System.setProperty(Host.SERVER_PROPERTY, origin);
        submit(invoice);
        assertEquals(1, booking("7101").getAsJsonArray("images").size());
        assertEquals(kept, booking("7101").getAsJsonArray("images").get(0).getAsString());
    }

    @Test
    public void cashIsCollectedOnlyWhenThereIsAnAmountToCollect() throws Exception {
        // Paid by card: nothing to collect, straight to the rating.
        booking("7101").addProperty("PayMentType", "1");
        InvoiceActivity1 card = open("7101");
        // Card payment shows the no-cash-to-collect label.
        assertTrue(shown(card, R.id.tv_no_cash_collect));
        assertEquals("₹ 175 Paid by card", text(card, R.id.tv_system_cal_fare));
        submit(card);
        // One invoice update and no wallet update; the outstanding stays 15 because nothing was
        // collected.
        assertEquals(1, server.logged("services.php/updateServicesDetails").size());
        assertEquals(0, server.logged("services.php/UpdateCustomerWallet").size());
        assertEquals("9", booking("7101").get("status").getAsString());
        assertEquals("15", booking("7101").get("outstandings").getAsString());

        // Cash, invoice already sent (status 12): the collection goes first, without sending the invoice again.
        JsonObject booking = booking("7101");
        booking.addProperty("PayMentType", "2");
        // Status 12 means the invoice was already sent, so the submit collects cash without
        // sending the services update again.
        booking.addProperty("status", "12");
        booking.remove("invoice");
        InvoiceActivity1 cash = open("7101");
        submit(cash);
        assertEquals(1, server.logged("services.php/updateServicesDetails").size());
        assertEquals(List.of("services.php/UpdateCustomerWallet -> 69"), server.logged("services.php/UpdateCustomerWallet"));
        // The amount collected, 190, is the 175 fare plus the 15 outstanding, which clears the
        // outstanding to 0.
        assertEquals("190", booking.get("amountCollected").getAsString());
        assertEquals("0", booking.get("outstandings").getAsString());
        assertEquals("9", booking.get("status").getAsString());
    }

    @Test
    public void aFailedSubmitLeavesTheInvoiceUsable() throws Exception {
        InvoiceActivity1 invoice = open("7101");
        String origin = System.getProperty(Host.SERVER_PROPERTY);
        System.setProperty(Host.SERVER_PROPERTY, "http://127.0.0.1:1"); // no network
        invoice.findViewById(R.id.btn_submit).performClick();
        // The failed request must hide the progress dialog and leave the screen open for another
        // try.
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 5000));
        System.setProperty(Host.SERVER_PROPERTY, origin);

        // The booking was closed meanwhile: the answer carries no invoice.
        booking("7101").addProperty("status", "9");
        // The second submit goes through, but the booking is now closed, so the screen shows its
        // internal-error string and hides the progress.
        invoice.findViewById(R.id.btn_submit).performClick();
        assertTrue(Host.waitFor(() -> alertShows(invoice.getString(R.string.message_internal_error_occured)), 5000));
        assertFalse(Host.progressShown());
    }

    @Test
    public void collectionOfASentInvoiceRatesOnceOrShowsTheRefusal() throws Exception {
        // Paid by card: nothing to collect, one rating and no wallet update.
        JsonObject booking = booking("7101");
        booking.addProperty("PayMentType", "1");
        booking.addProperty("status", "12");
        // Card with status 12: one driver review call and no wallet update.
        submit(open("7101"));
        assertTrue(Host.waitFor(() -> !Host.progressShown(), 5000));
        assertEquals(1, server.logged("services.php/updateDriverReview").size());
        assertEquals(0, server.logged("services.php/UpdateCustomerWallet").size());

        // Cash, the driver signed in elsewhere meanwhile: the wallet update's refusal shows.
        booking.addProperty("PayMentType", "2");
        booking.addProperty("status", "12");
        booking.remove("invoice");
        InvoiceActivity1 cash = open("7101");
        // Changing the server's token after the screen opens makes the wallet call fail as a
        // sign-in from elsewhere.
        server.data().getAsJsonArray("drivers").get(1).getAsJsonObject().addProperty("token", "other-token");
        cash.findViewById(R.id.btn_submit).performClick();
        // The refusal message from the wallet update is shown in an alert.
        assertTrue(Host.waitFor(() -> alertShows("Your session has expired, please sign in again."), 5000));
    }
}
