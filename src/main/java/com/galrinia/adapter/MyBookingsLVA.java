/*
 * Lists bookings with ViewHolder reuse through view tags, so each call sets every shown field
 * again. Each row shows the passenger name, pickup line, drop line, booking id, time as hours and
 * minutes with AM or PM, amount, and a status label. The amount places the currency symbol by
 * currency type. Clicking a row opens BookingReceiptAct1 with the booking as a serializable extra,
 * only for status "9". A font loaded once from assets is applied to the text views of each newly
 * inflated row.
 */
package com.galrinia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinia.driverapp.BookingReceiptAct1;
import com.galrinia.pojo.AptDtlsPojo;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.ArrayList;

/**
 * ---------------------------------------------------------------------------------------------------
 * Purpose: This Class contain Adapter for the bookings list
 * ---------------------------------------------------------------------------------------------------
 */
public class MyBookingsLVA extends ArrayAdapter<AptDtlsPojo> {

    private String imageUrl = "";

    private Context mContext;
    private ArrayList<AptDtlsPojo> aptDtlsData;

    private SessionManager sessionManager;
    private Typeface clanProNew;

    public MyBookingsLVA(Context context, int resource, ArrayList<AptDtlsPojo> aptDtlsData) {
        super(context, 2131492932, aptDtlsData);

        this.mContext = context;
        this.aptDtlsData = aptDtlsData;
        sessionManager = new SessionManager(context);

        // Loaded once per adapter and shared by every inflated row.
        clanProNew = Typeface.createFromAsset(mContext.getAssets(), "fonts/ClanPro-News_0.otf");
    }

    @Override
    public int getCount() {
        return aptDtlsData.size();
    }

    @Override
    public AptDtlsPojo getItem(int i) {
        return aptDtlsData.get(i);
    }

    /*----------------------------------------------------------------------------------------
     * To get the DATA at particular postion
     *--------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        // Read before the reuse check, so the session writes for a new view use this row's
        // booking.
        final AptDtlsPojo aptDtlsPojo = aptDtlsData.get(position);

        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(2131492929, parent, false);
            // Session currency and distance settings are written only when a row inflates a new
            // view, using that row's booking. The amount code below reads each row's own booking.
            sessionManager.setCurrencyType(aptDtlsPojo.getCurrencyType());
            sessionManager.setCurrencySymbol(aptDtlsPojo.getCurrencySymbol());
            sessionManager.setDistanceType(aptDtlsPojo.getDistanceParameter());
            holder.llMyOrdersCell = (RelativeLayout) view.findViewById(2131296482);
            holder.tv_passenger_name = (TextView) view.findViewById(2131296855);
            holder.tv_passenger_name.setTypeface(clanProNew);
            holder.tvPickUp = (TextView) view.findViewById(2131296773);
            holder.tvPickUp.setTypeface(clanProNew);
            holder.ll_drop_loc = (LinearLayout) view.findViewById(2131296499);
            holder.tvDropUp = (TextView) view.findViewById(2131296754);
            holder.tvDropUp.setTypeface(clanProNew);
            holder.tv_time = (TextView) view.findViewById(2131296888);
            holder.tv_time.setTypeface(clanProNew);
            holder.tv_amount = (TextView) view.findViewById(2131296795);
            holder.tv_amount.setTypeface(clanProNew);
            holder.tvStatus = (TextView) view.findViewById(2131296778);
            holder.tvStatus.setTypeface(clanProNew);
            holder.ivProfilePic = (ImageView) view.findViewById(2131296446);
            holder.tv_bid = (TextView) view.findViewById(2131296803);
            holder.tv_bid.setTypeface(clanProNew);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_passenger_name.setText(aptDtlsPojo.getFname());
        holder.tvPickUp.setText(aptDtlsPojo.getAddrLine1());
        holder.tvDropUp.setText(aptDtlsPojo.getDropLine1());
        // matches() needs the whole string to equal "2". Service type 2 hides the drop-off line;
        // any other shows it, as a reused row may have hidden it.
        if (aptDtlsPojo.getServiceType().matches("2")) {
            holder.tvDropUp.setVisibility(View.GONE);
            holder.ll_drop_loc.setVisibility(View.GONE);
        } else {
            holder.tvDropUp.setVisibility(View.VISIBLE);
            holder.ll_drop_loc.setVisibility(View.VISIBLE);
        }
        // matches("") is true only for an empty string, so a booking with no drop line hides it
        // whatever its service type.
        if (aptDtlsPojo.getDropLine1().matches("")) {
            holder.tvDropUp.setVisibility(View.GONE);
            holder.ll_drop_loc.setVisibility(View.GONE);
        }
        // The booking id follows a label string and a space.
        holder.tv_bid.setText(mContext.getResources().getString(2131689576) + " " + aptDtlsPojo.getBid());
        // Reformats the stored time: a value whose time part is 14:30:00 shows as 02:30 PM.
        holder.tv_time.setText(
                Utility.changeDateTimeFormate(aptDtlsPojo.getApntTime(),
                        "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
        // Currency type "1" puts the symbol first: symbol S and amount 10 show "S 10", any other
        // type shows "10 S".
        if ("1".equals(aptDtlsPojo.getCurrencyType())) {
            holder.tv_amount.setText(aptDtlsPojo.getCurrencySymbol() + " " + aptDtlsPojo.getAmount());
        } else {
            holder.tv_amount.setText(aptDtlsPojo.getAmount() + " " + aptDtlsPojo.getCurrencySymbol());
        }
        String status = aptDtlsPojo.getStatus();
        // Only status "9" sets the status label; any other clears it, as a reused row may show it.
        if ("9".equals(status)) {
            holder.tvStatus.setText(mContext.getString(2131689622));
        } else {
            holder.tvStatus.setText("");
        }

        // The listener keeps this row's booking, so a reused view opens the booking bound last.
        holder.llMyOrdersCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myOnItemClickListener(aptDtlsPojo);
            }
        });

        return view;
    }

    /**
     * Opens the booking receipt when a booking with status 9 is clicked.
     */
    private void myOnItemClickListener(AptDtlsPojo data) {
        // The status must be numeric text; a non-numeric status throws NumberFormatException here.
        int app_status = Integer.parseInt(data.getStatus());
        // Status 2 is skipped outright, and the switch acts only on 9, so every other status does
        // nothing.
        if (app_status != 2) {
            switch (app_status) {
                case 9:
                    Intent intentBookingReceipt = new Intent(mContext, BookingReceiptAct1.class);
                    Bundle bundle = new Bundle();
                    // The booking travels under the key "APT"; putSerializable accepts it because
                    // AptDtlsPojo is Serializable.
                    bundle.putSerializable("APT", data);
                    intentBookingReceipt.putExtras(bundle);
                    mContext.startActivity(intentBookingReceipt);
                    break;
                default:
                    break;
            }
        }
    }

    private class ViewHolder {
        RelativeLayout llMyOrdersCell;
        TextView tv_passenger_name;
        TextView tvPickUp;
        TextView tvDropUp;
        TextView tv_time;
        TextView tv_amount;
        TextView tvStatus;
        ImageView ivProfilePic;
        TextView tv_bid;
        LinearLayout ll_drop_loc;
    }
}
