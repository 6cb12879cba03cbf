/*
 * Shows invoice services as rows with a name, a currency-prefixed price and a checkbox, and keeps
 * each item's check flag in step with its box. The caller's list is held by reference and mutated
 * in place. That same list is handed back through ReturnselectedService on every bind and every
 * toggle. The listener therefore receives the whole list, not only the checked items, and must
 * filter on isCheck itself.
 */
package com.galrinia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrinia.driverapp.R;
import com.galrinia.pojo.Invoice_towme.InvoiceServiceslist;
import com.galrinia.utility.SessionManager;

import java.util.ArrayList;

public class RVAInvoiceAddRemoveService extends RecyclerView.Adapter<RVAInvoiceAddRemoveService.ViewHolder> {

    private View view;
    private ArrayList<InvoiceServiceslist> invoiceServiceslists;
    private Context context;
    private SessionManager sessionManager;
    /**
     * Receives the full list after each bind or toggle, so it sees the latest flags.
     */
    ReturnselectedService returnselectedService;

    public RVAInvoiceAddRemoveService(Context context, ArrayList<InvoiceServiceslist> invoiceServiceslists, ReturnselectedService returnselectedService) {
        this.context = context;
        this.invoiceServiceslists = invoiceServiceslists;
        this.returnselectedService = returnselectedService;
        // Used only to read the currency symbol that prefixes each price.
        sessionManager = new SessionManager(context);
    }

    @Override
    public RVAInvoiceAddRemoveService.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_remove_service_view, parent, false);
        return new RVAInvoiceAddRemoveService.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVAInvoiceAddRemoveService.ViewHolder holder, final int position) {
        holder.tv_service.setText(invoiceServiceslists.get(position).getName());
        holder.tv_servive_price.setText(sessionManager.getCurrencySymbol() + " " + invoiceServiceslists.get(position).getPrice());
        // Runs on every bind, so the callback fires whenever a row scrolls into view, even if
        // nothing changed.
        returnselectedService.selectedService(invoiceServiceslists);

        // The box follows the item, set with the previous row's listener detached.
        holder.cb_service.setOnCheckedChangeListener(null);
        // The item's flag, not the reused view, decides the box state, so a recycled row never
        // shows another row's tick.
        if (invoiceServiceslists.get(position).isCheck()) {
            holder.cb_service.setChecked(true);
        } else {
            holder.cb_service.setChecked(false);
        }
        holder.cb_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Setting the box to the state it already has does not fire this listener
                    // again, because CompoundButton only notifies on a real change.
                    holder.cb_service.setChecked(true);
                    invoiceServiceslists.get(position).setCheck(true);
                } else {
                    holder.cb_service.setChecked(false);
                    invoiceServiceslists.get(position).setCheck(false);
                }
                returnselectedService.selectedService(invoiceServiceslists);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoiceServiceslists.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_service;
        private TextView tv_service;
        private TextView tv_servive_price;

        public ViewHolder(View view) {
            super(view);
            cb_service = (CheckBox) view.findViewById(R.id.cb_services);
            tv_service = (TextView) view.findViewById(R.id.tv_services);
            tv_servive_price = (TextView) view.findViewById(R.id.tv_servive_price);
            // The price label is forced visible here whatever the layout's default is.
            tv_servive_price.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the screen that owns the list, to react to check changes.
     */
    public interface ReturnselectedService {
        void selectedService(ArrayList<InvoiceServiceslist> selectedService);
    }
}
