/*
 * Shows the invoice for a finished booking, lets the driver adjust it, and takes the submit
 * through the server calls that close the job. onCreate reads the Invoice and
 * AppointmentDetailData from SessionManager, fills the fare rows and marks the booked service.
 * Service edits go through EditServiveDialog and AddServices, which posts the new set and redraws
 * the fares from the reply. Cropped photos arrive in onActivityResult and are uploaded by
 * uploadDriverImage into amazonUploadedimg, and a typed misc charge is added to total_amount on
 * screen. Submit goes either straight to Amount_to_be_collect or first through
 * UpdateServicesDetails, then to amountRecieved and RatingValue, which finishes the activity and
 * clears the booking from the session. Every request reuses the mDialog field for its progress
 * dialog.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrinia.adapter.ImageUploadRVA;
import com.galrinia.adapter.RVAInvoiceAddRemoveService;
import com.galrinia.adapter.RVAShowServiceInInvoice;
import com.galrinia.pojo.AppointmentDetailData;
import com.galrinia.pojo.Invoice_towme.AddedInvoicePojo;
import com.galrinia.pojo.Invoice_towme.Invoice;
import com.galrinia.pojo.Invoice_towme.InvoiceServiceslist;
import com.galrinia.pojo.UpdateCustomerWallet;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.AppPermissionsRunTime;
import com.galrinia.utility.ImageEditUpload;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Upload_file_AmazonS3;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the add/remove services link, the pay-mode label, the
 * submit button and the add-image tile, and onClick tells them apart by view id.
 */
public class InvoiceActivity1 extends Activity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult. CROP_IMAGE is the one startCropImage launches
     * with, and only its result adds an image to the list and starts an upload.
     */
    private static final int CAMERA_PIC_REQUEST = 11;
    private static final int GALLERY_PIC_REQUEST = 12;
    private static final int CROP_IMAGE = 13;

    /**
     * Created without a title bar in onCreate, given the cash-collection layout by
     * Amount_to_be_collect, and dismissed by amountRecieved once the wallet update succeeds.
     */
    Dialog cashCollectionDialog;
    /**
     * Parsed from minimumAmtToCollect in onCreate, so a minimum that isn't a number makes
     * Float.parseFloat throw while the screen is being built.
     */
    private float minAmt;
    private TextView tv_job_id, tv_system_cal_fare, tv_pick_time, tv_pic_loc, tv_drop_time, tv_drop_loc, tv_distacne, tv_duration;
    private TextView tv_add_remove_services;
    private TextView tv_base_fee, tv_distance_fee, tv_wait_fee, tv_airport_fee, tv_credit_used_fee, tv_discount_fee, tv_total_fee, tvTip;
    private TextView tv_sub_total, tv_driver_earn, tv_app_commision;
    private TextView tv_no_cash_collect;
    private SessionManager sessionManager;
    private Invoice invoice;
    private AppointmentDetailData appointmentDetailData;
    private Dialog ServiceListDialog, ConformDialog;
    /**
     * Replaced by the adapter's own list each time the add/remove dialog reports a change.
     */
    private ArrayList<InvoiceServiceslist> selectedService;
    private RecyclerView rv_services;
    private View view_total;
      LinearLayout ll_include_towing;
    private ImageView iv_pay_type;
    /**
     * Pay mode shown by iv_pay_type: "1" shows the card icon and any other value the insurance
     * icon. initLayout seeds it from the booking, and ShowAlertPay flips it between "1" and "2".
     */
    private String payStaus = "1";
    private LinearLayout ll_waiting_fee, ll_wait_fee, ll_DistanceFee, ll_base_fare, ll_airport_fee, ll_tip_fee, ll_discount_fee;
    /**
     * Copied from the invoice in onCreate. Amount_to_be_collect later overwrites
     * minimumAmtToCollect with the due invoice's minimum, and amountRecieved sends whatever value
     * it holds at that moment.
     */
    String tripAmount, minimumAmtToCollect;
    String maxAmtToCollect;
    /**
     * Shared by all four requests. Each request builds a new progress dialog into this field and
     * its callbacks dismiss whichever dialog the field holds when the reply arrives.
     */
    private ProgressDialog mDialog;
    private RatingBar ratingbar;
    private TextView tv_cust_rate, title_airport_fee;
    private TextView tv_customerwallet_outstandings, tv_waiting_fee;
    private TextView btn_submit;
    /**
     * Last value reported by the rating bar, left at 0 if the driver never touches it, and sent as
     * ent_rating_num by RatingValue.
     */
    private float ratingvalue = 0;
    private TextView et_misc_charge;
    /**
     * Base for the misc-charge total. onCreate sets it from the amount or the subtotal, and
     * AddServices replaces it with the amount from its reply.
     */
    private Double total_amount = 0.0;
    private RelativeLayout rl_plus;
    private ImageUploadRVA imageUploadRVA;
    /**
     * Local paths of cropped images in the order they were cropped. The image adapter shows this
     * list, and ImageRemoved takes entries out of it by position.
     */
    private ArrayList<String> imagefile;
    /**
     * Remote URLs of finished uploads. UpdateServicesDetails joins them with commas into
     * ent_images.
     */
    private ArrayList<String> amazonUploadedimg;
    private Gson gson;
    private String fileType = "image";
    /**
     * Images added minus images removed. It is compared with Licence_image_no to hide or show the
     * add tile.
     */
    private int imageCount;
    private String fileName;
    /**
     * Image limit. With 2, the second crop makes imageCount 2, which is greater than 1, so the
     * tile hides. Removing one drops the count to 1, below 2, and the tile shows again.
     */
    private int Licence_image_no = 2;
    /**
     * Built only on API 23 and above, so it stays null on older devices. onClick touches it only
     * under the same version check.
     */
    private ArrayList<AppPermissionsRunTime.MyPermissionConstants> myPermissionConstantsArrayList;
    private String takenNewImage;
    private String state;
    private Upload_file_AmazonS3 uploadAmazonS3;

    /**
     * Builds the whole invoice screen from the session. The fare rows are filled once here and
     * redrawn later only by the AddServices and UpdateServicesDetails replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three dialogs exist before any layout is set on them, and requestWindowFeature has
        // to come before a dialog gets its content, which Amount_to_be_collect and
        // EditServiveDialog do later.
        ServiceListDialog = new Dialog(this);
        cashCollectionDialog = new Dialog(this);
        ConformDialog = new Dialog(this);
        cashCollectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ServiceListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ConformDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadAmazonS3 = Upload_file_AmazonS3.getInstance(this, "YOUR_COGNITO_IDENTITY_POOL_ID");
        // The layout must be set before initLayout and the findViewById calls below, which return
        // null without it.
        setContentView(R.layout.activity_invoice);
        imagefile = new ArrayList<>();
        amazonUploadedimg = new ArrayList<>();


        // reverseLayout is true, so the first entry of imagefile sits at the end edge and later
        // images are laid out toward the start.
        final RecyclerView rv_img = findViewById(R.id.rv_upload_doc);
        rv_img.setLayoutManager(new LinearLayoutManager(InvoiceActivity1.this, LinearLayoutManager.HORIZONTAL, true));
        // Uploads append their URL only on success and in completion order, so the removed image's
        // URL is found by its file name, the last part of the upload key.
        imageUploadRVA = new ImageUploadRVA(InvoiceActivity1.this, imagefile, new ImageUploadRVA.RemoveImage() {
            @Override
            public void ImageRemoved(int pos) {
                // imagefile.remove(pos) returns the removed path, so the path is dropped and its
                // file name taken in one step.
                String removedName = new File(imagefile.remove(pos)).getName();
                // Walking backward keeps the indices of entries not yet visited valid while
                // matches are removed. Every URL ending in the name goes, so a name that was
                // uploaded twice is cleared from all its copies.
                for (int i = amazonUploadedimg.size() - 1; i >= 0; i--) {
                    if (amazonUploadedimg.get(i).endsWith("/" + removedName))
                        amazonUploadedimg.remove(i);
                }
                imageCount--;
                imageUploadRVA.notifyDataSetChanged();
                if (imageCount < Licence_image_no) {
                    rl_plus.setVisibility(View.VISIBLE);
                }
            }
        });
        rv_img.setAdapter(imageUploadRVA);
        imageUploadRVA.notifyDataSetChanged();

        gson = new Gson();

        // Below API 23 no list is made. Permissions are then granted at install and the add-image
        // click skips the runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myPermissionConstantsArrayList = new ArrayList<>();
            myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
        }
        // getActionBar() returns null when the theme has no action bar, so the hide call is
        // wrapped and the resulting NullPointerException is only printed.
        try {

            getActionBar().hide();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        sessionManager = new SessionManager(this);

        // Every line below reads from these two session objects. The invoice supplies the amounts
        // and the booking supplies the service list, towing status, service type and payment type.
        invoice = sessionManager.getInvoice();
        appointmentDetailData = sessionManager.getBookingDetails();

        tripAmount = invoice.getTripamount();
        minimumAmtToCollect = invoice.getMininumAmtToCollect();
        maxAmtToCollect = invoice.getMax_amountTocallect();
        selectedService = new ArrayList<>();
        // initLayout has to run after appointmentDetailData is loaded, because it reads the
        // service list, payment type and towing status. It also has to run before the code below,
        // which uses rv_services and the fee rows it binds.
        initLayout();
        ArrayList<InvoiceServiceslist> selectedServiceList = new ArrayList<>();
        // Each service whose id matches the booked service is checked and collected, and every
        // other service is unchecked, so the edit dialog opens from the booking's state.
        // String.matches treats the booked service as a regular expression over the whole id.
        for (int i = 0; i < appointmentDetailData.getServiceslist().size(); i++) {

            if (appointmentDetailData.getServiceslist().get(i).getId().matches(appointmentDetailData.getService())) {
                Utility.printLog("app id : " + appointmentDetailData.getServiceslist().get(i).getId());
                appointmentDetailData.getServiceslist().get(i).setCheck(true);
                selectedServiceList.add(appointmentDetailData.getServiceslist().get(i));

            } else {
                appointmentDetailData.getServiceslist().get(i).setCheck(false);
            }
        }
        // Towing status "1" leaves the services list visible and shows the towing section. Any
        // other status renders the matched services only when at least one matched.
        if (appointmentDetailData.getTowingStatus().matches("1")){
                rv_services.setVisibility(View.GONE);
                rv_services.setVisibility(View.VISIBLE);
            ll_include_towing = findViewById(R.id.ll_include_towing);
            ll_include_towing.setVisibility(View.VISIBLE);

        }else {
            if (selectedServiceList.size() > 0) {


                ShowSelectedService(selectedServiceList);
            }
            }
        minAmt = Float.parseFloat(minimumAmtToCollect);
            tv_job_id.setText(getResources().getString(R.string.job_id) + " " + appointmentDetailData.getBid());
        Utility.printLog("min amount to be collect is =" + minimumAmtToCollect);
        tv_pic_loc.setText(invoice.getPickup());
        tv_drop_loc.setText(invoice.getDorp());
        // The trip distance is shown with two decimals in the default locale, so 3.456 appears as
        // "3.46" next to the session's distance unit.
        double appInvoiceDistance = Double.parseDouble(invoice.getTripDistance());
        String distanceText = String.format("%.2f", appInvoiceDistance);
        tv_distacne.setText(sessionManager.getDistanceType() + " ( " + distanceText + " )");
        LinearLayout ll_depart_add = findViewById(R.id.ll_depart_add);
        LinearLayout ll_drop_add = findViewById(R.id.ll_drop_add);
        // The depart-address row is hidden for every towing status. Status "2" also hides view_tv.
        if (appointmentDetailData.getTowingStatus().equals("0")) {
            ll_depart_add.setVisibility(View.GONE);
        } else {
            ll_depart_add.setVisibility(View.GONE);
            if (appointmentDetailData.getTowingStatus().equals("2")) {
                View view_tv = findViewById(R.id.view_tv);
                view_tv.setVisibility(View.GONE);
            }
        }

        // Trip time is read as minutes and turned into seconds, and only the minutes within the
        // hour are shown. For 135 the seconds are 8100, toMinutes gives 135 and toHours gives 2,
        // so 135 − 120 shows "45" and the whole hours are dropped.
        int intTripTimeInSec = Integer.parseInt(invoice.getTripTime()) * 60;
        long minutes = TimeUnit.SECONDS.toMinutes(intTripTimeInSec) - (TimeUnit.SECONDS.toHours(intTripTimeInSec) * 60);

        tv_duration.setText(getResources().getString(R.string.duration) + "( " + minutes + " )");

        // Currency type "1" puts the symbol before the fare, subtotal, total, commission and
        // earnings. Any other type puts it after.
        if (sessionManager.getCurrencyType().equals("1")) {
            // This text is overwritten just below by the pay-type variant. A payment type of "1"
            // appends the card label, and anything else, null included, appends the cash label.
            tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + invoice.getApp_total_amount());
            if (appointmentDetailData.getInvoice().get(0).getPayMentType() != null
                    && appointmentDetailData.getInvoice().get(0).getPayMentType().matches("1")) {
                tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + invoice.getApp_total_amount() + " " + getResources().getString(R.string.payby_card));
            } else {
                tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + invoice.getApp_total_amount() + " " + getResources().getString(R.string.payby_cash));
            }
            tv_sub_total.setText(sessionManager.getCurrencySymbol() + " " + invoice.getSubtotal());
            // With no wallet deduction, meaning empty or "0", the total is the invoice amount,
            // otherwise the subtotal. total_amount gets the same figure in each branch because the
            // misc-charge watcher adds to it. A value that isn't a number makes parseDouble throw
            // here.
            if (invoice.getWalletDeducted().isEmpty() || "0".equals(invoice.getWalletDeducted())) {
                tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getAmount());
                total_amount = Double.parseDouble(invoice.getAmount());
            } else {
                tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getSubtotal());
                total_amount = Double.parseDouble(invoice.getSubtotal());
            }
            tv_app_commision.setText(sessionManager.getCurrencySymbol() + " " + invoice.getApp_commission());
            tv_driver_earn.setText(sessionManager.getCurrencySymbol() + " " + invoice.getMas_earning());

        } else {
            tv_system_cal_fare.setText(invoice.getApp_total_amount() + " " + sessionManager.getCurrencySymbol());
            tv_sub_total.setText(invoice.getSubtotal() + " " + sessionManager.getCurrencySymbol());
            if (invoice.getWalletDeducted().isEmpty() || "0".equals(invoice.getWalletDeducted())) {
                tv_total_fee.setText(invoice.getAmount() + " " + sessionManager.getCurrencySymbol());
                total_amount = Double.parseDouble(invoice.getAmount());
            } else {
                tv_total_fee.setText(invoice.getSubtotal() + " " + sessionManager.getCurrencySymbol());
                total_amount = Double.parseDouble(invoice.getSubtotal());
            }
            tv_app_commision.setText(invoice.getApp_commission() + " " + sessionManager.getCurrencySymbol());
            tv_driver_earn.setText(invoice.getMas_earning() + " " + sessionManager.getCurrencySymbol());
        }


        // Each optional fee row below follows the same test: it is shown only when the value is
        // non-empty and not exactly the string "0". A value like "0.00" therefore still shows its
        // row.
        if (!invoice.getDiscountVal().isEmpty() && !"0".equals(invoice.getDiscountVal())) {
            ll_discount_fee.setVisibility(View.VISIBLE);
            tv_discount_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getDiscountVal());
        } else {
            ll_discount_fee.setVisibility(View.GONE);
        }

        //region set AirPort Fee
        if (!invoice.getAirportFee().isEmpty() && !"0".equals(invoice.getAirportFee())) {
            ll_airport_fee.setVisibility(View.VISIBLE);
            // A SURGECHARGE value is a multiplier, so "1.5" shows as "1.5X" with no currency
            // symbol. Any other charge type shows as a currency amount.
            if (invoice.getchargeType().equals("SURGECHARGE")) {
                tv_airport_fee.setText(invoice.getAirportFee() + "X");
            } else {
                tv_airport_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getAirportFee());
            }
            // The row title joins the extra-charge title with the charge type in parentheses, for
            // example "Airport(FIXED)".
            title_airport_fee.setText(invoice.getExtraChargeTitle() + "(" + invoice.getchargeType() + ")");
        } else {
            ll_airport_fee.setVisibility(View.GONE);
        }
        if (!invoice.getTip().isEmpty() && !"0".equals(invoice.getTip())) {
            ll_tip_fee.setVisibility(View.VISIBLE);
            tvTip.setText(sessionManager.getCurrencySymbol() + " " + invoice.getTip());
        } else {
            ll_tip_fee.setVisibility(View.GONE);
        }

        //region Set Base Fee
        if (!invoice.getBaseFare().isEmpty() && !"0".equals(invoice.getBaseFare())) {
            // The base-fare row stays hidden in both branches. Only its text is filled, and the
            // service-type check below fills it again.
            ll_base_fare.setVisibility(View.GONE);
            tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getBaseFare());
        } else {
            ll_base_fare.setVisibility(View.GONE);
        }
        ll_DistanceFee.setVisibility(View.GONE);
        // The distance fee shown is amount minus base fare as floats, so 25.5 and 10 give "15.5".
        // An empty base fare, which the check above allows, counts as 0.
        tv_distance_fee.setText(sessionManager.getCurrencySymbol() + " " + (Float.parseFloat(invoice.getAmount()) - (invoice.getBaseFare().isEmpty() ? 0 : Float.parseFloat(invoice.getBaseFare()))));

        //endregion

        //region Set Waiting Fee
        if (!invoice.getWaitingTimeFee().isEmpty() && !"0".equals(invoice.getWaitingTimeFee())) {
            ll_waiting_fee.setVisibility(View.VISIBLE);
            tv_waiting_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getWaitingTimeFee());
        } else {
            ll_waiting_fee.setVisibility(View.GONE);
        }
        //endregion

        //region Outstandings / wallet deducted
        if (!invoice.getApp_outstandings().isEmpty() && !"0".equals(invoice.getApp_outstandings())) {
            tv_customerwallet_outstandings.setText(getResources().getString(R.string.totaloustanding));
            ll_wait_fee.setVisibility(View.VISIBLE);
            tv_wait_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getApp_outstandings());
        } else if (!invoice.getWalletDeducted().isEmpty() && !"0".equals(invoice.getWalletDeducted())) {

            tv_customerwallet_outstandings.setText(getResources().getString(R.string.walletdeducted));
            ll_wait_fee.setVisibility(View.VISIBLE);
            tv_wait_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getWalletDeducted());
        } else {
            ll_wait_fee.setVisibility(View.GONE);
        }
        //endregion

        tv_pick_time.setText(Utility.changeDateTimeFormate(sessionManager.getpickuptime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        tv_drop_time.setText(Utility.changeDateTimeFormate(sessionManager.getdropuptime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));

        // Service type "1" hides the towing section and shows the total divider. Any other type
        // hides the drop-address row and the drop location instead.
        if (appointmentDetailData.getServiceType().matches("1")) {
            tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + invoice.getBaseFare());
            ll_include_towing.setVisibility(View.GONE);
            view_total.setVisibility(View.VISIBLE);
            ll_base_fare.setVisibility(View.GONE);
            ll_DistanceFee.setVisibility(View.GONE);

        } else {
            ll_drop_add.setVisibility(View.GONE);
            tv_drop_loc.setVisibility(View.GONE);
        }

        // The no-cash note follows the same payment-type test as the fare label above, using the
        // first invoice in the booking.
        if (appointmentDetailData.getInvoice().get(0).getPayMentType() != null
                && appointmentDetailData.getInvoice().get(0).getPayMentType().matches("1")) {
            tv_no_cash_collect.setVisibility(View.VISIBLE);
        } else {
            tv_no_cash_collect.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and listeners. It is called once from onCreate after the session objects are
     * loaded, because it reads the booking's service list, payment type and towing status.
     */
    private void initLayout() {


        //region Initialize Textview
        tv_job_id = findViewById(R.id.tv_job_id);
        tv_system_cal_fare = findViewById(R.id.tv_system_cal_fare);
        tv_pick_time = findViewById(R.id.tv_pick_time);
        tv_pic_loc = findViewById(R.id.tv_pic_loc);
        tv_drop_time = findViewById(R.id.tv_drop_time);
        tv_drop_loc = findViewById(R.id.tv_drop_loc);
        tv_distacne = findViewById(R.id.tv_distacne);
        tv_duration = findViewById(R.id.tv_duration);
        tv_customerwallet_outstandings = findViewById(R.id.tv_customerwallet_outstandings);
        tv_waiting_fee = findViewById(R.id.tv_waiting_fee);


        tv_add_remove_services = findViewById(R.id.tv_add_remove_services);
        rv_services = findViewById(R.id.rv_services);
        ll_include_towing = findViewById(R.id.ll_include_towing);
        // The services link only gets a listener when the booking has services to offer. onClick
        // repeats the size check before it opens the dialog.
        if (appointmentDetailData.getServiceslist().size() > 0) {
            tv_add_remove_services.setOnClickListener(this);
        }
        tv_base_fee = findViewById(R.id.tv_base_fee);
        tv_distance_fee = findViewById(R.id.tv_distance_fee);
        tv_wait_fee = findViewById(R.id.tv_wait_fee);
        tv_airport_fee = findViewById(R.id.tv_airport_fee);

        tv_credit_used_fee = findViewById(R.id.tv_credit_used_fee);
        tv_discount_fee = findViewById(R.id.tv_discount_fee);
        tv_total_fee = findViewById(R.id.tv_total_fee);
        tvTip = findViewById(R.id.tv_tip_fee);

        title_airport_fee = findViewById(R.id.title_airport_fee);
        ll_airport_fee = findViewById(R.id.ll_airport_fee);
        ll_tip_fee = findViewById(R.id.ll_tip_fee);
        ll_discount_fee = findViewById(R.id.ll_discount_fee);


        tv_sub_total = findViewById(R.id.tv_sub_total);

        tv_driver_earn = findViewById(R.id.tv_driver_earn);
        tv_app_commision = findViewById(R.id.tv_app_commision);
        view_total = findViewById(R.id.view_total);


        ll_base_fare = findViewById(R.id.ll_base_fare);
        ll_DistanceFee = findViewById(R.id.ll_DistanceFee);
        ll_waiting_fee = findViewById(R.id.ll_waiting_fee);
        ll_wait_fee = findViewById(R.id.ll_wait_fee);
        tv_no_cash_collect = findViewById(R.id.tv_no_cash_collect);
        ratingbar = findViewById(R.id.ratingbar);
        tv_cust_rate = findViewById(R.id.tv_cust_rate);

        // The rating bar and its label are always shown, whatever the booking state, so a rating
        // can be set before submit.
        ratingbar.setVisibility(View.VISIBLE);
        tv_cust_rate.setVisibility(View.VISIBLE);

        // Only stores the value. Nothing is sent until RatingValue runs at the end of the submit
        // chain.
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                ratingvalue = v;
            }
        });


        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        et_misc_charge = findViewById(R.id.et_misc_charge);

        et_misc_charge.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The total is recomputed from total_amount on every edit rather than added
                // cumulatively. With total_amount 40.0, typing "5" shows 45.0 and clearing the
                // field shows 40.0 again. A lone ".", the start of a decimal charge, counts as empty.
                Double totalInvoice = 0.0;

                String miscCharge = et_misc_charge.getText().toString();

                if (!miscCharge.matches("") && !miscCharge.equals(".")) {
                    totalInvoice = Double.parseDouble(et_misc_charge.getText().toString());
                    totalInvoice = totalInvoice + total_amount;
                } else {
                    totalInvoice = total_amount;

                }
                // The symbol always goes before the number here, whatever the currency type. The
                // figure is the Double's default text, so 45 shows as "45.0".
                tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + totalInvoice);
            }
        });

        TextView tv_pay_mode = findViewById(R.id.tv_pay_mode);
        tv_pay_mode.setOnClickListener(this);

        rl_plus = findViewById(R.id.rl_plus);
        rl_plus.setOnClickListener(this);

        iv_pay_type = findViewById(R.id.iv_pay_type);
        // The icon starts from the booking's payment type. ShowAlertPay can flip it afterwards.
        payStaus = appointmentDetailData.getPayMentType();
        if ("1".equals(payStaus)) {
            iv_pay_type.setImageResource(R.drawable.invoice_card_icon);
        } else {
            iv_pay_type.setImageResource(R.drawable.invoice_insurance_icon);

        }

        // Towing status "2" hides the services link, both second-amount rows and the services
        // list, so services can't be edited for these bookings from this screen.
        if (appointmentDetailData.getTowingStatus().matches("2")) {
            LinearLayout ll_second_amount = findViewById(R.id.ll_second_amount);
            LinearLayout ll_second_ammount = findViewById(R.id.ll_second_ammount);
            tv_add_remove_services.setVisibility(View.GONE);
            ll_second_amount.setVisibility(View.GONE);
            ll_second_ammount.setVisibility(View.GONE);
            rv_services.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        Utility.printLog("the invoice is : ");

        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views registered in initLayout. Any other id falls through the
        // switch and nothing happens.
        switch (v.getId()) {
            case R.id.tv_add_remove_services:
                if (appointmentDetailData.getServiceslist().size() > 0) {
                    EditServiveDialog();
                }

                break;
            case R.id.tv_pay_mode:
                ShowAlertPay(getResources().getString(R.string.message_do_you));

                break;
            // A session appointment status of 12 skips the service update and opens cash
            // collection with the booking's first invoice. Any other status first posts the images
            // and misc charge through UpdateServicesDetails, whose reply then picks the next step.
            case R.id.btn_submit:
                if (sessionManager.getAppointmentStatus() == 12) {
                    Amount_to_be_collect(appointmentDetailData.getInvoice().get(0));
                } else {
                    UpdateServicesDetails();
                }


                break;
            // On API 23 and above, the four permissions are checked together under request code
            // 123, and ImageEditUpload is created only when checkPermission returns true. Below
            // API 23 it is created directly.
            case R.id.rl_plus:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    myPermissionConstantsArrayList.clear();
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_PHONE_STATE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_CAMERA);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_WRITE_EXTERNAL_STORAGE);
                    myPermissionConstantsArrayList.add(AppPermissionsRunTime.MyPermissionConstants.PERMISSION_READ_EXTERNAL_STORAGE);
                    if (AppPermissionsRunTime.checkPermission(this, myPermissionConstantsArrayList, 123)) {
                        new ImageEditUpload(this);
                    }
                } else {
                    new ImageEditUpload(this);

                }
                break;
        }
    }


    /**
     * Posts the wallet update for the session's booking. ent_amount is the current
     * minimumAmtToCollect and ent_actual_amt is the amount Amount_to_be_collect stored with
     * setApprAmount. On success the submit label becomes OK, the rating is sent and the cash
     * dialog closes. Any other reply shows the server's message and the driver stays on the
     * screen.
     */
    public void amountRecieved() {

        // The dialog can't be cancelled, so the driver waits for the reply. Both callbacks dismiss
        // it.
        mDialog = Utility.GetProcessDialog(this);
        mDialog.setMessage(getResources().getString(R.string.sending_request));
        mDialog.show();
        mDialog.setCancelable(false);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_sid", sessionManager.getSID());
            jsonObject.put("ent_amount", minimumAmtToCollect);
            jsonObject.put("ent_balance_type", "1");
            jsonObject.put("ent_appnt_id", sessionManager.getBid());
            jsonObject.put("ent_actual_amt", sessionManager.getApprAmount());
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            // The request is logged without its session token. The object that is sent keeps the
            // token.
            Utility.printLog("request  of amount  : " + withoutSessionToken(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://backend.example/services.php/UpdateCustomerWallet",
                OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Utility.printLog("response of amount  :" + result);

                        Gson gson = new Gson();
                        final UpdateCustomerWallet pojoObj = gson.fromJson(result, UpdateCustomerWallet.class);


                        // The dialog is closed before the reply is checked, so it goes away on
                        // success and on failure alike.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();

                        }
                        try {

                            Utility.printLog("getAppointmentDetails  response " + result);


                            // Both conditions must hold. An errFlag of "0" with any other errNum
                            // is handled like an error.
                            if (pojoObj.getErrFlag().equals("0") && pojoObj.getErrNum().equals("69")) {


                                btn_submit.setText(getResources().getString(R.string.ok));
                                RatingValue();
                                if (cashCollectionDialog != null) {
                                    cashCollectionDialog.dismiss();
                                    cashCollectionDialog.cancel();
                                }


                            } else {
                                // Passing false keeps the activity open, so the driver can retry
                                // the submit.
                                ErrorMessage(getResources().getString(R.string.error_head), pojoObj.getErrMsg(), false);


                            }
                        } catch (Exception e) {
                            Utility.printLog("getAppointmentDetailException = " + e);
                            ErrorMessage(getResources().getString(R.string.error_head), getResources().getString(R.string.message_internal_error_occured), true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // Only the progress dialog is closed. No message is shown, and the screen
                        // stays as it was.
                        Utility.printLog("Animation action Response Didnt Came Error");
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Builds an alert that can't be cancelled. With goToMainOnOk set, OK opens MainActivity and
     * finishes this activity. Otherwise OK only closes the alert.
     */
    private void ErrorMessage(String title, String message, final boolean goToMainOnOk) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        // set dialog message
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message).setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        if (goToMainOnOk) {
                            Intent intent = new Intent(InvoiceActivity1.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        // For a booking whose manual-booking flag is "1", the alert is built but never shown, so
        // these errors pass silently there.
        if (!appointmentDetailData.getMannualBooking().equals("1")) {
            alertDialog.show();
        }
    }

    /**
     * Sends the driver's rating for the session's booking and closes the job. On success it
     * finishes the activity, clears the session's bid and sid, and publishes the completed status
     * over MyPubnub.
     */
    public void RatingValue() {

        mDialog = Utility.GetProcessDialog(this);
        mDialog.setMessage(getResources().getString(R.string.sending_request));
        mDialog.show();
        mDialog.setCancelable(false);
        JSONObject jsonObject = new JSONObject();

        try {
            // The timestamp comes from the device clock in GMT at the moment of the request, not
            // from the trip times shown on screen.
            String date = Utility.getCurrentDateTimeStringGMT();
            jsonObject.put("ent_date_time", date);

            jsonObject.put("ent_reason", "");
            jsonObject.put("ent_booking_id", sessionManager.getBid());
            jsonObject.put("ent_rating_num", ratingvalue);
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            Utility.printLog("request  of rating  : " + withoutSessionToken(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://backend.example/services.php/updateDriverReview",
                OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Utility.printLog("response of amount  :" + result);


                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        try {

                            Utility.printLog("updateDriverReview response " + result);
                            // finish() only schedules the end of the activity, so the session
                            // clearing and the publish below still run in this callback.
                            finish();
                            sessionManager.setBid("");
                            sessionManager.setSid("");

                            MyPubnub pubnub = MyPubnub.getInstance(getApplicationContext());
                            pubnub.publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(), sessionManager.getDt(), AppConstants.getAptStatus_Completed.value);

                        } catch (Exception e) {

                            ErrorMessage(getResources().getString(R.string.error_head), getResources().getString(R.string.message_internal_error_occured), true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Utility.printLog("Animation action Response Didnt Came Error");
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Shows the add/remove dialog over the booking's service list. The adapter reports the full
     * list after each change, the callback keeps the checked entries, and Confirm closes the
     * dialog and posts those entries through AddServices.
     */
    public void EditServiveDialog() {


        ServiceListDialog.setContentView(R.layout.custom_addremove_service_layout);
        ServiceListDialog.setCanceledOnTouchOutside(false);
        ServiceListDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        ServiceListDialog.show();
        LinearLayout ll_linearLayout2 = ServiceListDialog.findViewById(R.id.ll_linearLayout2);
        ll_linearLayout2.setVisibility(View.VISIBLE);

        // Only the booked service is set to checked. Other services keep whatever check state
        // earlier dialogs left on the shared list objects, because nothing here clears them.
        for (int i = 0; i < appointmentDetailData.getServiceslist().size(); i++) {

            if (appointmentDetailData.getServiceslist().get(i).getId().matches(appointmentDetailData.getService())) {
                appointmentDetailData.getServiceslist().get(i).setCheck(true);

            }
        }

        // These lists are captured by the callbacks below and filled only by the adapter's
        // callback. The confirm handler posts whatever they hold when it is tapped.
        ArrayList<String> serviceID = new ArrayList<>();
        ArrayList<InvoiceServiceslist> selctedServiceFromDialog = new ArrayList<>();

        RVAInvoiceAddRemoveService rvaInvoiceAddRemoveService;
        RecyclerView rv_addremove_service = ServiceListDialog.findViewById(R.id.rv_addremove_service);

        rvaInvoiceAddRemoveService = new RVAInvoiceAddRemoveService(InvoiceActivity1.this, appointmentDetailData.getServiceslist(), new RVAInvoiceAddRemoveService.ReturnselectedService() {
            @Override
            public void selectedService(ArrayList<InvoiceServiceslist> list) {
                // After these three lines selectedService is the adapter's own list object, not a
                // copy.
                selectedService = new ArrayList<>();
                selectedService.clear();
                selectedService = list;
                serviceID.clear();
                selctedServiceFromDialog.clear();
                // Both collections are cleared first and then refilled from the whole list, so
                // each report replaces the earlier selection instead of adding to it.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        serviceID.add(list.get(i).getId());
                        selctedServiceFromDialog.add(list.get(i));

                    }
                }
            }
        });
        rv_addremove_service.setLayoutManager(new LinearLayoutManager(InvoiceActivity1.this));
        rv_addremove_service.setAdapter(rvaInvoiceAddRemoveService);
        rvaInvoiceAddRemoveService.notifyDataSetChanged();

        TextView tv_addremove_confirm = ServiceListDialog.findViewById(R.id.tv_addremove_confirm);
        // Confirm closes the dialog before the request starts. If the post fails, the dialog has
        // to be opened again from the link.
        tv_addremove_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ServiceListDialog.dismiss();
                AddServices(selctedServiceFromDialog);
            }
        });
    }

    /**
     * Each call builds a new adapter over the given list and replaces whatever the services list
     * showed before.
     */
    private void ShowSelectedService(ArrayList<InvoiceServiceslist> selectedServiceList) {
        RVAShowServiceInInvoice rvaShowServiceInInvoice = new RVAShowServiceInInvoice(this, selectedServiceList);
        rv_services.setLayoutManager(new LinearLayoutManager(this));
        rv_services.setAdapter(rvaShowServiceInInvoice);
        rvaShowServiceInInvoice.notifyDataSetChanged();
    }

    /**
     * The negative button, labelled "switch", flips payStaus between "1" and "2" and swaps the
     * icon to match. The positive button, labelled "cancel", only closes the alert. The dialog
     * can't be dismissed any other way.
     */
    public void ShowAlertPay(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder.setTitle(getResources().getString(R.string.message_change));
        alertDialogBuilder.setMessage(message).setNegativeButton(getResources().getString(R.string.switch_msg),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Any value other than "1", including a null seeded from the booking,
                        // flips to "1".
                        if ("1".equals(payStaus)) {
                            payStaus = "2";
                            iv_pay_type.setImageResource(R.drawable.invoice_insurance_icon);

                        } else {
                            payStaus = "1";
                            iv_pay_type.setImageResource(R.drawable.invoice_card_icon);

                        }
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * The body is empty and super isn't called, so the back button does nothing. The screen is
     * left through RatingValue's finish or the error dialog's route to MainActivity.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, a user cancel included, returns before the request code
        // is looked at.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == -1)
            return;

        switch (requestCode) {
            // startCropImage reads VariableConstants.newFile, so this case relies on that field
            // already pointing at the captured photo.
            case CAMERA_PIC_REQUEST:
                fileType = "image";
                startCropImage();
                break;

            case GALLERY_PIC_REQUEST:
                // The picked content is copied into a new PNG file, and the crop screen works on
                // that copy, because it is given a file path rather than the content URI.
                try {
                    Utility.printLog("RegistrationAct in GALLERY_PIC:");
                    takenNewImage = "";
                    state = Environment.getExternalStorageState();
                    // The name uses System.nanoTime() so that each pick gets its own file. The
                    // file goes under external storage when it is mounted, otherwise under the
                    // app's files directory.
                    takenNewImage = "Driver" + String.valueOf(System.nanoTime()) + ".png";
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        VariableConstants.newFile = new File(Environment.getExternalStorageDirectory() + "/Driver/Media/Images/CropImages/", takenNewImage);
                    } else
                        VariableConstants.newFile = new File(getFilesDir() + "/Driver/Media/Images/CropImages/", takenNewImage);
                    // mkdirs creates the whole CropImages folder chain, which the FileOutputStream
                    // below needs to exist.
                    VariableConstants.newFile.getParentFile().mkdirs();

                    // Any failure while opening, copying or closing lands in the catch below,
                    // which only logs. The crop then doesn't start and no image is added.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());

                    FileOutputStream fileOutputStream = new FileOutputStream(VariableConstants.newFile);
                    Utility.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    VariableConstants.newProfileImageUri = Uri.fromFile(VariableConstants.newFile);
                    Utility.printLog("RegistrationAct in GALLERY_PIC fileOutputStream: " + fileOutputStream);

                    startCropImage();
                } catch (Exception e) {
                    Utility.printLog("RegistrationAct in GALLERY_PIC Error while creating newfile:" + e);
                }
                break;

            case CROP_IMAGE:
                fileName = "";
                String imagePath = data.getStringExtra("image-path");
                // The path is added before the upload starts because the upload's success callback
                // keeps the URL only while imagefile still contains this path.
                imagefile.add(imagePath);
                uploadDriverImage(new File(imagePath));
                ImageView iv_upload_doc = findViewById(R.id.iv_upload_doc);
                iv_upload_doc.setImageURI(Uri.parse(imagePath));

                Utility.printLog("RegistrationAct CROP_IMAGE file path " + imagefile.size());
                imageCount++;
                imageUploadRVA.notifyDataSetChanged();
                // Equivalent to imageCount >= Licence_image_no. With the limit of 2 the tile hides
                // as soon as the second image arrives.
                if (imageCount > Licence_image_no - 1) {
                    rl_plus.setVisibility(View.GONE);
                }
                break;

            // A RESULT_OK result with any other request code shows an error toast.
            default:
                Toast.makeText(InvoiceActivity1.this, getResources().getString(R.string.message_error_code) + " " + getResources().getString(R.string.message_internal_error_occured), Toast.LENGTH_LONG).show();
                break;
        }
    }

    // Start cropping the image using simple crop library.
    private void startCropImage() {
        Intent intent = new Intent(InvoiceActivity1.this, CropImage.class);
        // The crop screen receives the file path along with a 4:4 ratio and scaling, so every crop
        // comes back square.
        intent.putExtra("image-path", VariableConstants.newFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 4);

        startActivityForResult(intent, CROP_IMAGE);
    }


    /**
     * Posts the chosen services for the session's booking and redraws the fare rows from the first
     * invoice in the reply. An error flag of "1" shows the server's message and leaves the screen
     * unchanged.
     */
    private void AddServices(ArrayList<InvoiceServiceslist> selctedServiceFromDialog) {

        mDialog = Utility.GetProcessDialog(this);
        mDialog.setMessage(getResources().getString(R.string.sending_request));
        mDialog.show();
        mDialog.setCancelable(false);
        String appointServices = "";
        // Every id gets a leading comma, so ids 3 and 5 become ",3,5". An empty selection sends
        // "".
        for (int i = 0; i < selctedServiceFromDialog.size(); i++) {
            appointServices = (appointServices + "," + selctedServiceFromDialog.get(i).getId());
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_services", appointServices);

            jsonObject.put("ent_booking_id", sessionManager.getBid());
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            Utility.printLog("request  of amount  : " + withoutSessionToken(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://backend.example/services.php/addServices",
                OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Utility.printLog("response of AddServices  :" + result);


                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();

                        }
                        try {

                            Gson gson = new Gson();
                            final AddedInvoicePojo pojoObj = gson.fromJson(result, AddedInvoicePojo.class);

                            // Only "1" counts as an error here. Any other flag value goes on to
                            // redraw the fares.
                            if (pojoObj.getErrFlag().matches("1")) {
                                String errorMessage = pojoObj.getErrMsg();
                                Toast.makeText(InvoiceActivity1.this, "" + errorMessage, Toast.LENGTH_SHORT).show();

                            } else {
                                // The services list now shows exactly what was confirmed in the
                                // dialog.
                                ShowSelectedService(selctedServiceFromDialog);
                                tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getAmount());
                                tv_sub_total.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getSubtotal());
                                tv_discount_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getDiscountVal());
                                tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getAmount());
                                // total_amount now holds the new amount, but the misc-charge
                                // watcher only applies it on the next edit. Until then, the shown
                                // total is the reply's amount without any misc charge already
                                // typed.
                                total_amount = Double.parseDouble(pojoObj.getInvoice().get(0).getAmount());

                                if (!pojoObj.getInvoice().get(0).getDiscountVal().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getDiscountVal())) {
                                    ll_discount_fee.setVisibility(View.VISIBLE);
                                    tv_discount_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getDiscountVal());
                                } else {
                                    ll_discount_fee.setVisibility(View.GONE);
                                }

                                //region set AirPort Fee
                                if (!pojoObj.getInvoice().get(0).getAirportFee().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getAirportFee())) {
                                    ll_airport_fee.setVisibility(View.VISIBLE);
                                    if (pojoObj.getInvoice().get(0).getchargeType().equals("SURGECHARGE")) {
                                        tv_airport_fee.setText(pojoObj.getInvoice().get(0).getAirportFee() + "X");
                                    } else {
                                        tv_airport_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getAirportFee());
                                    }
                                    // The title comes from the invoice loaded in onCreate, not
                                    // from the reply, so the title and charge type stay as they
                                    // were even when the fee value changes.
                                    title_airport_fee.setText(invoice.getExtraChargeTitle() + "(" + invoice.getchargeType() + ")");
                                } else {
                                    ll_airport_fee.setVisibility(View.GONE);
                                }
                                if (!pojoObj.getInvoice().get(0).getTip().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getTip())) {
                                    ll_tip_fee.setVisibility(View.VISIBLE);
                                    tvTip.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getTip());
                                } else {
                                    ll_tip_fee.setVisibility(View.GONE);
                                }
                                // The base-fare and distance rows stay hidden in both branches
                                // below. Only their texts take the reply's values.
                                if (!pojoObj.getInvoice().get(0).getBaseFare().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getBaseFare())) {
                                    ll_base_fare.setVisibility(View.GONE);
                                    tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getBaseFare());
                                } else {
                                    ll_base_fare.setVisibility(View.GONE);
                                }
                                if (!pojoObj.getInvoice().get(0).getTripDistanceFee().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getTripDistanceFee())) {
                                    ll_DistanceFee.setVisibility(View.GONE);
                                    tv_distance_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getTripDistanceFee());
                                } else {
                                    ll_DistanceFee.setVisibility(View.GONE);
                                }

                                //endregion

                                //region Set Waiting Fee
                                if (!pojoObj.getInvoice().get(0).getWaitingTimeFee().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getWaitingTimeFee())) {
                                    ll_waiting_fee.setVisibility(View.VISIBLE);
                                    tv_waiting_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getWaitingTimeFee());
                                } else {
                                    ll_waiting_fee.setVisibility(View.GONE);
                                }
                                //endregion

                                //region Trip Time Fee
                                if (!pojoObj.getInvoice().get(0).getTripTimeFee().isEmpty() && !"0".equals(pojoObj.getInvoice().get(0).getTripTimeFee())) {
                                    ll_wait_fee.setVisibility(View.GONE);
                                    tv_wait_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getTripTimeFee());
                                } else {
                                    ll_wait_fee.setVisibility(View.GONE);
                                }
                                //endregion


                            }


                        } catch (Exception e) {
                            // Any exception while reading the reply, for example a missing invoice
                            // list or an amount that isn't a number, shows an error whose OK
                            // returns to MainActivity.
                            ErrorMessage(getResources().getString(R.string.error_head), getResources().getString(R.string.message_internal_error_occured), true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Utility.printLog("Animation action Response Didnt Came Error");
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Uploads one cropped image to S3. The success callback stores the returned URL, and a failure
     * is only logged, so the image stays in the list without a URL.
     */
    private void uploadDriverImage(File file) {

        Upload_file_AmazonS3 uploadAmazonS3 = Upload_file_AmazonS3.getInstance(InvoiceActivity1.this, "YOUR_COGNITO_IDENTITY_POOL_ID");
        String newName = "https://s3.amazonaws.com/sample-bucket/ServiceImage/" + file.getName();

        Log.d("baby", "amzonUpload: " + newName);
        Log.d("baby", "amzonUpload: " + imagefile);
        // Each image is keyed by its file name under ServiceImage/, the same name ImageRemoved
        // looks for at the end of a stored URL.
        uploadAmazonS3.Upload_data("sample-bucket", "ServiceImage/" + file.getName(), file, new Upload_file_AmazonS3.Upload_CallBack() {
            @Override
            public void sucess(String url) {
                // URLs are appended in the order uploads complete, not the order images were
                // cropped. A failed upload adds nothing, so this list can be shorter than
                // imagefile; an image removed while its upload ran adds nothing either.
                if (imagefile.contains(file.getPath()))
                    amazonUploadedimg.add(url);

                Log.d("success amzonUpload : ", amazonUploadedimg + "");
            }

            @Override
            public void error(String errormsg) {
                // No retry and no message. The image stays on screen, but its URL is never added
                // for ent_images.
                Log.d("Suri", "error");
            }
        });


    }

    /**
     * Posts the uploaded image URLs and the misc charge for the session's booking. If the reply's
     * minimum to collect is above zero, it opens cash collection with the reply's invoice.
     * Otherwise it goes straight to the rating.
     */
    private void UpdateServicesDetails() {

        mDialog = Utility.GetProcessDialog(this);
        mDialog.setMessage(getResources().getString(R.string.sending_request));
        mDialog.show();
        mDialog.setCancelable(false);
        String imageUrls = "";
        // URLs are joined with commas and no leading comma, so two uploads give "urlA,urlB". With
        // no uploads the field is sent empty.
        for (int i = 0; i < amazonUploadedimg.size(); i++) {
            if (i == 0) {
                imageUrls = amazonUploadedimg.get(i);
            } else {
                imageUrls = imageUrls + "," + amazonUploadedimg.get(i);
            }

        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ent_images", imageUrls);

            jsonObject.put("ent_booking_id", sessionManager.getBid());
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            // An empty field sends "0". Any other text is sent exactly as typed, including a lone
            // ".", which the total watcher treats as empty.
            if (!et_misc_charge.getText().toString().matches("")) {
                if (et_misc_charge.getText().toString() != "") {
                    jsonObject.put("misc_charge", et_misc_charge.getText().toString());
                } else {
                    jsonObject.put("misc_charge", "0");
                }

            } else {
                jsonObject.put("misc_charge", "0");
            }
            Utility.printLog("request  of amount  : " + withoutSessionToken(jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttp3Connection.doOkHttp3Connection("https://backend.example/services.php/updateServicesDetails",
                OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Utility.printLog("response of AddServices  ::" + result);


                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();

                        }
                        try {

                            Gson gson = new Gson();
                            final AddedInvoicePojo pojoObj = gson.fromJson(result, AddedInvoicePojo.class);

                            // Unlike AddServices, this handler checks no error flag. A reply
                            // without invoice data throws on these lines and ends in the catch
                            // below.
                            tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getAmount());
                            tv_sub_total.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getSubtotal());
                            tv_discount_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getDiscountVal());
                            tv_total_fee.setText(sessionManager.getCurrencySymbol() + " " + pojoObj.getInvoice().get(0).getAmount());
                            // For example, a minimum of "12.50" opens cash collection, while "0"
                            // or "-3" goes to the rating. A value that isn't a number throws into
                            // the catch.
                            Double minAmountToCollect = Double.parseDouble(pojoObj.getInvoice().get(0).getMininumAmtToCollect());


                            if (minAmountToCollect > 0) {
                                Amount_to_be_collect(pojoObj.getInvoice().get(0));
                            } else {
                                RatingValue();
                            }


                        } catch (Exception e) {
                            // The error's OK returns to MainActivity, so a bad reply here leaves
                            // the invoice screen.
                            ErrorMessage(getResources().getString(R.string.error_head), getResources().getString(R.string.message_internal_error_occured), true);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Utility.printLog("Animation action Response Didnt Came Error");
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Prepares the cash-collection dialog for the given invoice and starts the wallet update. All
     * of this runs only when AppConstants' amount-collect status value is "11". For any other
     * value the method does no more than set the dialog's layout.
     */
    public void Amount_to_be_collect(final Invoice dueInvoice) {
        cashCollectionDialog.setCanceledOnTouchOutside(false);
        cashCollectionDialog.setContentView(R.layout.app_amtcollected);
        cashCollectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The minimum to collect is read from the invoice passed in, which is the booking's first
        // invoice on the status-12 path or the reply's invoice after UpdateServicesDetails.
        float invoiceMinAmt = Float.parseFloat(dueInvoice.getMininumAmtToCollect());
        if (AppConstants.getAptStatus_AmountCollect.value.equals("11")) {

            Utility.printLog("min amount to be collect is =" + invoiceMinAmt);

            // A positive minimum does nothing in this branch and goes on to fill the dialog. A
            // negative one does the same, because only exactly 0 takes the early return.
            if (invoiceMinAmt > 0) {

            } else if (invoiceMinAmt == 0) {
                MyPubnub pubnub = MyPubnub.getInstance(getApplicationContext());
                pubnub.publishOrderStatus(sessionManager.getBid1(), sessionManager.getChn(), sessionManager.getDt(), AppConstants.getAptStatus_Completed.value);
                sessionManager.setAppointmentStatus(4);
                // RatingValue is called before bid is cleared because it reads
                // sessionManager.getBid() while it builds its request. That happens synchronously
                // inside the call, so the request still carries the booking.
                RatingValue();
                sessionManager.setBid("");
                sessionManager.setSid("");
                return;
            }
            TextView tv_bus_due = cashCollectionDialog.findViewById(R.id.tv_bus_due);
            TextView tv_prv_due = cashCollectionDialog.findViewById(R.id.tv_prv_due);
            TextView tv_tot_due = cashCollectionDialog.findViewById(R.id.tv_tot_due);


            // Here currency type "0" puts the symbol after the amount and any other type puts it
            // before. onCreate uses the opposite test, where "1" puts it before.
            if (sessionManager.getCurrencyType().equals("0")) {
                tv_bus_due.setText(dueInvoice.getTripamount() + " " + sessionManager.getCurrencySymbol());
                tv_prv_due.setText(dueInvoice.getSumLastDue() + " " + sessionManager.getCurrencySymbol());
            } else {
                tv_bus_due.setText(sessionManager.getCurrencySymbol() + " " + dueInvoice.getTripamount());
                tv_prv_due.setText(sessionManager.getCurrencySymbol() + " " + dueInvoice.getSumLastDue());
            }


            // An empty trip amount or previous due counts as 0. A value that is present but isn't
            // a number still throws in parseFloat.
            float tripAmt = 0;
            if (!dueInvoice.getTripamount().isEmpty()) {
                tripAmt = Float.parseFloat(dueInvoice.getTripamount());
            } else {
                tripAmt = 0;
            }
            float walletAmt = 0;
            if (!dueInvoice.getSumLastDue().isEmpty()) {
                walletAmt = Float.parseFloat(dueInvoice.getSumLastDue());
            } else {
                walletAmt = 0;
            }
            // The total due is the trip amount plus the previous due, shown with two decimals, so
            // 12.5 and 3 show as "15.50".
            float appTotal = tripAmt + walletAmt;
            if (sessionManager.getCurrencyType().equals("0")) {
                tv_tot_due.setText(String.format("%.2f", appTotal) + " " + sessionManager.getCurrencySymbol());
            } else {
                tv_tot_due.setText(sessionManager.getCurrencySymbol() + " " + String.format("%.2f", appTotal));
            }

            final TextView etamount = cashCollectionDialog.findViewById(R.id.et_amt);
            TextView tvpay_mode_lable = cashCollectionDialog.findViewById(R.id.tvpay_mode_lable);
            tvpay_mode_lable.setText(sessionManager.getCurrencySymbol());
            Button btn_amt = cashCollectionDialog.findViewById(R.id.bt_amount);
            // The minimum and trip amount are stored first because amountRecieved sends this
            // invoice's minimum as ent_amount and reads the trip amount back from the session as
            // ent_actual_amt.
            minimumAmtToCollect = dueInvoice.getMininumAmtToCollect();
            sessionManager.setMinimumAmount(dueInvoice.getMininumAmtToCollect());
            sessionManager.setApprAmount(dueInvoice.getTripamount());
            // The wallet update is posted as soon as the dialog is prepared, without waiting for
            // the amount button.
            amountRecieved();

            btn_amt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Utility.printLog("entered amount: =" + etamount.getText().toString() + " getMininumAmtToCollect=" + dueInvoice.getMininumAmtToCollect() + " getTripamount=" + tripAmount);

                }
            });
        }
    }

    // Request body as text for logging, with the session token left out
    private static String withoutSessionToken(JSONObject jsonObject) {
        try {
            // Re-parsing the text gives a separate object, so removing the token doesn't touch the
            // request that is sent. If the re-parse fails, an empty string is logged instead.
            JSONObject copy = new JSONObject(jsonObject.toString());
            copy.remove("ent_sess_token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
