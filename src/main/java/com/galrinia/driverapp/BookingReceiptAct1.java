/*
 * Shows the finished-job invoice for an appointment handed in through the launching intent.
 * onCreate inflates the layout, has initLayout bind most views, and then fills pickup and drop
 * details, distance, duration and every fare line from the appointment. Each fee row is shown only
 * when its value is neither empty nor exactly "0". Several blocks run in sequence and later ones
 * overwrite text that earlier ones set, so the order of these steps decides what appears on
 * screen. The close button ends the activity with a slide-down animation.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinia.adapter.RVAShowServiceInInvoice;
import com.galrinia.pojo.AptDtlsPojo;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

/*
 * this is Job Invoice shows.
 * */

public class BookingReceiptAct1 extends Activity {
    /* TextView on Receipt design */
    private TextView tv_job_id, tv_system_cal_fare, tv_drop_loc, tv_distance_fee, tv_airport_fee, tv_duration,
            tv_credit_used_fee, tv_discount_fee, tv_total_fee, tv_app_commision, tv_driver_earn,
            tv_base_fee, tv_pick_time, tv_pic_loc, tv_drop_time, tv_distacne, tv_waiting_fee, tv_wait_fee, title_airport_fee;
    /**
     * Bound in initLayout, except tvTip, which onCreate looks up just before it fills the tip row.
     */
    private TextView tv_sub_total,tvTip,tv_misc_charge;
    private View view_total;
    /**
     * Row containers that are shown or hidden as a unit. The first four are looked up in onCreate;
     * the others are looked up in initLayout or just before their first use.
     */
    private LinearLayout ll_base_fare, ll_DistanceFee,ll_wait_fee, ll_waiting_fee,ll_tip_fee, ll_airport_fee,rl_sub_total_amount,ll_misc_charge,ll_discount_fee;
    private SessionManager sessionManager;
    LinearLayout ll_include_towing;

    /**
     * Fills the whole invoice in one pass, with no network call. Every value comes from the
     * appointment object and the session's currency settings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initLayout, because every findViewById call there searches this layout.
        setContentView(R.layout.agant_invoice_new_actvity);
        sessionManager = new SessionManager(this);

        // getActionBar can return null when the theme has no action bar, so any exception here is
        // only logged and the screen still loads.
        try {
            getActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds the fields that the steps below write to. Calling a setter before this point would
        // hit a null field.
        initLayout();

        Bundle bundle = getIntent().getExtras();
        // The intent must carry an AptDtlsPojo under "APT". Every later step dereferences it
        // without a null check.
        final AptDtlsPojo apt = (AptDtlsPojo) bundle.getSerializable("APT");


        tv_job_id.setText(getResources().getString(R.string.booking_id_hash) + " " + apt.getBid());
        // Reformats a yyyy-MM-dd HH:mm:ss value to a 12-hour clock. For example, a time part of
        // 14:05:00 is shown as 02:05 PM.
        tv_pick_time.setText(Utility.changeDateTimeFormate(apt.getApntTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        tv_pic_loc.setText(apt.getAddrLine1());
        tv_pic_loc.setText(apt.getAddrLine1());
        tv_drop_time.setText(Utility.changeDateTimeFormate(apt.getDropTime(), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        tv_drop_loc.setText(apt.getDropLine1());


        LinearLayout rlTowingHour = findViewById(R.id.rlTowingHour);
        View view_total_price =    findViewById(R.id.view_total_price);

        // Towing status "0" hides the towing-hours row. Any other value shows it, and also hides
        // the total-price divider when there are no updated services.
        if(apt.getTowingStatus().equals("0")){
            rlTowingHour.setVisibility(View.GONE);
        }else{
            rlTowingHour.setVisibility(View.VISIBLE);
            if(apt.getUpdatedservices().size()==0) {
                view_total_price.setVisibility(View.GONE);
            }
        }



        // The unit label comes from the session. For example, a distance of 12.4 with a stored
        // type of km reads "12.4 km".
        tv_distacne.setText(apt.getDistance() + " " + sessionManager.getDistanceType());
        tv_duration.setText(getResources().getString(R.string.duration_) + "( " + apt.getDuration() + " )");

        // Currency type "1" puts the symbol before the amount, for example "$" and "20" give
        // "$20". Any other type appends it, giving "20$".
        if (sessionManager.getCurrencyType().equals("1")) {
            tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + apt.getAmount());


            // Replaces the text set just above. Payment type "1" adds the cash label, and any
            // other value, including null, adds the card label.
            if (apt.getPayMentType() != null && apt.getPayMentType().matches("1")) {
                tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + apt.getAmount() + " " + getResources().getString(R.string.receipt_cash));
            } else {
                tv_system_cal_fare.setText(sessionManager.getCurrencySymbol() + " " + apt.getAmount() + " " + getResources().getString(R.string.receipt_Card));
            }

            tv_base_fee.setText(sessionManager.getCurrencySymbol() + apt.getBase_fare());
            tv_distance_fee.setText(sessionManager.getCurrencySymbol() + apt.getDistanceFee());
            tv_wait_fee.setText(sessionManager.getCurrencySymbol() + apt.getTimeFee());
            tv_discount_fee.setText(sessionManager.getCurrencySymbol() + apt.getDiscountVal());
            tv_total_fee.setText(sessionManager.getCurrencySymbol() + apt.getAmount());
            tv_waiting_fee.setText(sessionManager.getCurrencySymbol() + apt.getWaitingTimeFee());
            tv_driver_earn.setText(sessionManager.getCurrencySymbol() + apt.getMas_earning());
            tv_app_commision.setText(sessionManager.getCurrencySymbol() + apt.getAppCommision());
        } else {
            tv_system_cal_fare.setText(apt.getAmount() + sessionManager.getCurrencySymbol());
            tv_base_fee.setText(apt.getBase_fare() + sessionManager.getCurrencySymbol());
            tv_distance_fee.setText(apt.getDistanceFee() + sessionManager.getCurrencySymbol());
            tv_wait_fee.setText(apt.getTimeFee() + sessionManager.getCurrencySymbol());
            tv_discount_fee.setText(apt.getDiscountVal() + sessionManager.getCurrencySymbol());
            tv_total_fee.setText(apt.getAmount() + sessionManager.getCurrencySymbol());
            tv_waiting_fee.setText(apt.getWaitingTimeFee() + sessionManager.getCurrencySymbol());
            tv_driver_earn.setText(apt.getMas_earning() + sessionManager.getCurrencySymbol());
            tv_app_commision.setText(apt.getAppCommision() + sessionManager.getCurrencySymbol());
        }

        // Looked up here, before the visibility blocks further down use them.
        ll_base_fare = findViewById(R.id.ll_base_fare);
        ll_DistanceFee = findViewById(R.id.ll_DistanceFee);
        ll_waiting_fee = findViewById(R.id.ll_waiting_fee);
        ll_wait_fee = findViewById(R.id.ll_wait_fee);
        TextView closeBtn = findViewById(R.id.btn_close_invoice);
        // Sets the slide animations, then finishes; no result is passed back.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                finish();
            }
        });


        // Empty or exactly "0" hides the row. A value such as "0.00" is not equal to "0", so it is
        // still shown. The extra-charge title comes from the appointment.
        if (!apt.getAirport_fee().isEmpty() && !"0".equals(apt.getAirport_fee())) {
            if (sessionManager.getCurrencyType().equals("1")) {
                //AMERICAN
                tv_airport_fee.setText(sessionManager.getCurrencySymbol() + apt.getAirport_fee());
            } else {
                //EUROPEAN
                tv_airport_fee.setText(apt.getAirport_fee() + sessionManager.getCurrencySymbol());
            }
            title_airport_fee.setText(apt.getExtraChargeTitle());
            ll_airport_fee.setVisibility(View.VISIBLE);
        } else {
            ll_airport_fee.setVisibility(View.GONE);
        }

        /* -------TIP FEE---------*/
        ll_tip_fee = findViewById(R.id.ll_tip_fee);
        tvTip = findViewById(R.id.tv_tip_fee);
        // Uses the same empty or "0" rule as the airport fee, with symbol placement chosen by
        // currency type.
        if (!apt.getTip_amount().isEmpty() && !"0".equals(apt.getTip_amount())) {
            ll_tip_fee.setVisibility(View.VISIBLE);
            if (sessionManager.getCurrencyType().equals("1")) {
                tvTip.setText(sessionManager.getCurrencySymbol() + apt.getTip_amount());
            } else {
                tvTip.setText(apt.getTip_amount() + sessionManager.getCurrencySymbol());
            }
        } else {
            ll_tip_fee.setVisibility(View.GONE);
        }






        RecyclerView rvSelectedServices = findViewById(R.id.services_list);
        // This branch matches only exactly "1". It shows the list and the towing section but
        // attaches no adapter, so the list has no rows to draw.
        if (apt.getTowingStatus().matches("1")) {
            rvSelectedServices.setVisibility(View.GONE);

            rvSelectedServices.setVisibility(View.VISIBLE);

            ll_include_towing = findViewById(R.id.ll_include_towing);
            ll_include_towing.setVisibility(View.VISIBLE);

        }else{
            // Without towing, updated services fill the list through the adapter. An empty list
            // hides it.
            if (apt.getUpdatedservices().size() > 0) {
                RVAShowServiceInInvoice showServiceAdapter = new RVAShowServiceInInvoice(this, apt.getUpdatedservices());
                rvSelectedServices.setLayoutManager(new LinearLayoutManager(this));
                rvSelectedServices.setAdapter(showServiceAdapter);
                showServiceAdapter.notifyDataSetChanged();
            } else {
                rvSelectedServices.setVisibility(View.GONE);
            }
        }




        /* -------SubTotal Amount---------*/


        if (!apt.getSubtotal().isEmpty() && !"0".equals(apt.getSubtotal())) {
            // Always symbol-first with a space, whatever the currency type. When shown, the row
            // keeps the visibility set in the layout.
            String subTotal = sessionManager.getCurrencySymbol() + " " + apt.getSubtotal();
            tv_sub_total.setText(subTotal);
        } else {
            rl_sub_total_amount.setVisibility(View.GONE);
        }

        /***Miscellaneous Fare Charge**/

        if (!apt.getMisc_charge().isEmpty() && !"0".equals(apt.getMisc_charge())) {
           // A nonzero miscellaneous charge hides the credit-used text and the remark field, and
           // shows the misc row.
           TextView tv_credit_used_fee_missing = findViewById(R.id.tv_credit_used_fee_missing);
            EditText et_remark = findViewById(R.id.et_remark);
            tv_credit_used_fee_missing.setVisibility(View.GONE);
            et_remark.setVisibility(View.GONE);
            tv_misc_charge.setVisibility(View.VISIBLE);
            ll_misc_charge.setVisibility(View.VISIBLE);

            String misc_charges = sessionManager.getCurrencySymbol() + " " + apt.getMisc_charge();
            tv_misc_charge.setText(misc_charges);
        } else {
            ll_misc_charge.setVisibility(View.GONE);
        }







        /*----------Discount Charge----------*/
        if (!apt.getDiscountVal().isEmpty() && !"0".equals(apt.getDiscountVal())) {
            // Runs after the currency-type block, so for nonzero values this symbol, space, amount
            // text is what shows. For example, a discount of 5 with "$" reads "$ 5" even under a
            // suffix currency type.
            ll_discount_fee.setVisibility(View.VISIBLE);
            String discountFee = sessionManager.getCurrencySymbol() + " " + apt.getDiscountVal();
            tv_discount_fee.setText(discountFee);
        } else {
            ll_discount_fee.setVisibility(View.GONE);
        }



        /*----------Airport Charge----------*/
        if (!apt.getAirport_fee().isEmpty() && !"0".equals(apt.getAirport_fee())) {
            // Repeats the earlier airport check and overwrites its text with the symbol-first
            // format. The row's final visibility is decided here.
            ll_airport_fee.setVisibility(View.VISIBLE);
            String airportFee = sessionManager.getCurrencySymbol() + " " + apt.getAirport_fee();
            tv_airport_fee.setText(airportFee);
        } else {
            ll_airport_fee.setVisibility(View.GONE);
        }

        /*======Tip FEE======*/
        if (!apt.getTip_amount().isEmpty() && !"0".equals(apt.getTip_amount())) {
            // Overwrites the tip text from the earlier tip block with the symbol-first format.
            ll_tip_fee.setVisibility(View.VISIBLE);
            String tip_fee = sessionManager.getCurrencySymbol() + " " + apt.getTip_amount();
            tvTip.setText(tip_fee);
        } else {
            ll_tip_fee.setVisibility(View.GONE);
        }
        /*----------Base Fee Charge----------*/
        if (!apt.getBase_fare().isEmpty() && !"0".equals(apt.getBase_fare())) {
            // Base, distance, waiting and time fees follow the same rule: empty or "0" hides the
            // row, and otherwise it shows symbol, space, amount.
            ll_base_fare.setVisibility(View.VISIBLE);
            String baseFee = sessionManager.getCurrencySymbol() + " " + apt.getBase_fare();
            tv_base_fee.setText(baseFee);
        } else {
            ll_base_fare.setVisibility(View.GONE);
        }
        /*----------Distance Fee Charge----------*/
        if (!apt.getDistanceFee().isEmpty() && !"0".equals(apt.getDistanceFee())) {
            ll_DistanceFee.setVisibility(View.VISIBLE);
            String distanceFees = sessionManager.getCurrencySymbol() + " " + apt.getDistanceFee();
            tv_distance_fee.setText(distanceFees);
        } else {
            ll_DistanceFee.setVisibility(View.GONE);
        }
        /*----------Waiting Time Charge----------*/
        if (!apt.getWaitingTimeFee().isEmpty() && !"0".equals(apt.getWaitingTimeFee())) {
            // tv_waiting_fee in ll_waiting_fee holds the waiting-time fee, while tv_wait_fee in
            // ll_wait_fee holds the time fee. The two are separate values.
            ll_waiting_fee.setVisibility(View.VISIBLE);
            String waiting_fees = sessionManager.getCurrencySymbol() + " " + apt.getWaitingTimeFee();
            tv_waiting_fee.setText(waiting_fees);
        } else {
            ll_waiting_fee.setVisibility(View.GONE);
        }
        /*----------Time Fee Charge----------*/
        if (!apt.getTimeFee().isEmpty() && !"0".equals(apt.getTimeFee())) {
            ll_wait_fee.setVisibility(View.VISIBLE);
            String timefee = sessionManager.getCurrencySymbol() + " " + apt.getTimeFee();
            tv_wait_fee.setText(timefee);
        } else {
            ll_wait_fee.setVisibility(View.GONE);
        }
        /*----------Service type 1 shows the full fare breakdown----------*/
        if (apt.getServiceType().matches("1")) {
            // For service type "1", the base, distance and time rows are rewritten and forced
            // visible even when a fee was "0" and its row was hidden above.
            tv_base_fee.setText(sessionManager.getCurrencySymbol() + " " + apt.getBase_fare());
            tv_distance_fee.setText(sessionManager.getCurrencySymbol() + " " + apt.getDistanceFee());
            tv_wait_fee.setText(sessionManager.getCurrencySymbol() + " " + apt.getTimeFee());
            // only looked up when the towing status is "1"
            if (ll_include_towing != null) {
                ll_include_towing.setVisibility(View.GONE);
            }
            view_total = findViewById(R.id.view_total);
            view_total.setVisibility(View.VISIBLE);
            ll_base_fare.setVisibility(View.VISIBLE);
            ll_DistanceFee.setVisibility(View.VISIBLE);
            ll_wait_fee.setVisibility(View.VISIBLE);
        } else {
            // Any service type other than "1" hides the whole drop section along with the drop
            // address.
            LinearLayout rlDrop = findViewById(R.id.rlDrop);
            rlDrop.setVisibility(View.GONE);
            tv_drop_loc.setVisibility(View.GONE);
        }


    }

    /**
     * Hides the additional-charge label, the extra-charge block and the second services list, none
     * of which this screen fills. It then binds the fields that onCreate writes.
     */
    private void initLayout() {
        TextView tvAdditionalCharge = findViewById(R.id.tv_additional_charge);
        tvAdditionalCharge.setVisibility(View.GONE);
        LinearLayout extra_charge = findViewById(R.id.extra_charge);
        extra_charge.setVisibility(View.GONE);
        RecyclerView rvSelectedServicesSecond = findViewById(R.id.services_list_2);
        rvSelectedServicesSecond.setVisibility(View.GONE);

        tv_job_id = findViewById(R.id.tv_job_id);
        tv_system_cal_fare = findViewById(R.id.tv_system_cal_fare);
        tv_pick_time = findViewById(R.id.tv_pick_time);
        tv_pic_loc = findViewById(R.id.tv_pic_loc);

        tv_drop_time = findViewById(R.id.tv_drop_time);
        tv_drop_loc = findViewById(R.id.tv_drop_loc);
        tv_distacne = findViewById(R.id.tv_distacne);
        tv_duration = findViewById(R.id.tv_duration);
        tv_waiting_fee = findViewById(R.id.tv_waiting_fee);
        tv_base_fee = findViewById(R.id.tv_base_fee);
        tv_distance_fee = findViewById(R.id.tv_distance_fee);
        tv_wait_fee = findViewById(R.id.tv_wait_fee);
        tv_airport_fee = findViewById(R.id.tv_airport_fee);
        /*----------Credit use in purchased----------*/
        tv_credit_used_fee = findViewById(R.id.tv_credit_used_fee);
        tv_discount_fee = findViewById(R.id.tv_discount_fee);
        tv_total_fee = findViewById(R.id.tv_total_fee);
        tv_app_commision = findViewById(R.id.tv_app_commision);
        tv_driver_earn = findViewById(R.id.tv_driver_earn);
        title_airport_fee = findViewById(R.id.title_airport_fee);
        ll_airport_fee = findViewById(R.id.ll_airport_fee);
        /*-----sub total fare amount-----*/
        tv_sub_total = findViewById(R.id.tv_subtotal_fair_amount);
        tv_misc_charge = findViewById(R.id.tv_misc_charge);
        rl_sub_total_amount = findViewById(R.id.rl_sub_total_amount);
        ll_misc_charge = findViewById(R.id.ll_misc_charge);
        ll_discount_fee = findViewById(R.id.ll_discount_fee);
    }

}
