/*
 * Shows a read-only, numbered list of services with their names and currency-prefixed prices. It
 * has no selection or callbacks. The caller's list is held by reference, so its changes appear
 * only after the adapter is notified.
 */
package com.galrinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrinia.driverapp.R;
import com.galrinia.pojo.Invoice_towme.InvoiceServiceslist;
import com.galrinia.utility.SessionManager;

import java.util.ArrayList;

public class RVAShowServiceInInvoice extends RecyclerView.Adapter<RVAShowServiceInInvoice.ViewHolder> {

    private View view;
    private Context context;
    private ArrayList<InvoiceServiceslist> selectedService;
    private SessionManager sessionManager;

    public RVAShowServiceInInvoice(Context context, ArrayList<InvoiceServiceslist> selectedService) {
        this.context = context;
        this.selectedService = selectedService;
        // Read at bind time, so a currency change shows on the next bind.
        sessionManager = new SessionManager(context);
    }

    @Override
    public RVAShowServiceInInvoice.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_view, parent, false);
        return new RVAShowServiceInInvoice.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RVAShowServiceInInvoice.ViewHolder holder, int position) {
        // Position is zero-based, so the first row shows "1". The "" + turns the number into a
        // String, so setText does not treat the int as a resource id.
        holder.tv_service_no.setText("" + (position + 1));
        holder.tv_service_name.setText(selectedService.get(position).getName());
        // The symbol and the price are joined by one space: for example, symbol "€" and price 25
        // give "€ 25".
        holder.tv_service_price.setText(sessionManager.getCurrencySymbol() + " " + selectedService.get(position).getPrice());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return selectedService.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_service_no;
        private TextView tv_service_name;
        private TextView tv_service_price;

        public ViewHolder(View view) {
            super(view);
            tv_service_no = (TextView) view.findViewById(R.id.tv_service_no);
            tv_service_name = (TextView) view.findViewById(R.id.tv_service_name);
            tv_service_price = (TextView) view.findViewById(R.id.tv_service_price);
        }
    }
}
