/*
 * Lists vehicles by brand, model and license plate, each with a checkbox. Checking a box while no
 * vehicle is held stores that vehicle's id and type image in the session and sets isVehicleSet. If
 * the vehicle has services, a dialog lists them through RVAVehicleService, and its OK button
 * passes the chosen service ids to ReturnServiceId1. isVehicleSet is shared by all rows, so a
 * check on another row is undone while a vehicle is held. Unchecking clears the stored id and the
 * flag. VariableConstants.SERVICE_SELECTED records whether the picked vehicle had services.
 */
package com.galrinia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrinia.pojo.Workpalce;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;

import java.util.ArrayList;

/**
 * ---------------------------------------------------------------------------------------------------
 * Purpose: This Class contain Adapter for Vehicle List
 * ---------------------------------------------------------------------------------------------------
 */
public class AdapterVehicleList extends ArrayAdapter<Workpalce> {

    /**
     * Starts false; getView only shows the stored vehicle as checked while this is true.
     */
    public boolean isVehicleSet;
    ReturnServiceId1 returnServiceId;
    private Context context;
    private ArrayList<Workpalce> workpalces;
    private SessionManager sessionManager;
    private Dialog ServiceListDialog;
    /**
     * Last service id list reported by the service adapter; null until it reports.
     */
    private ArrayList<String> vehicleServiceId;

    public AdapterVehicleList(Context context, ArrayList<Workpalce> workpalces, ReturnServiceId1 returnServiceId) {
        super(context, 2131492989, workpalces);
        this.context = context;
        this.workpalces = workpalces;
        this.returnServiceId = returnServiceId;
        sessionManager = new SessionManager(context);
        // One dialog serves every ConformDialog call; setContentView replaces its content each
        // time.
        ServiceListDialog = new Dialog(context);
    }

    /*----------------------------------------------------------------------------------------
     * To get the total size of list.
     *--------------------------------------------------------------------------------------*/
    @Override
    public int getCount() {
        return workpalces.size();
    }

    /*----------------------------------------------------------------------------------------
     *To get the item at particular position
     *--------------------------------------------------------------------------------------*/
    @Override
    public Workpalce getItem(int i) {
        return workpalces.get(i);
    }

    /*----------------------------------------------------------------------------------------
     * To get the DATA at particular postion
     *--------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        // A view without a ViewHolder tag cannot be reused, so a new row is inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(2131492989, parent, false);
            holder.tvBrand = (TextView) view.findViewById(2131296749);
            holder.vehicleModel = (TextView) view.findViewById(2131296786);
            holder.checkBox = (CheckBox) view.findViewById(2131296332);
            holder.tvVehcleLicense = (TextView) view.findViewById(2131296784);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvBrand.setText(workpalces.get(position).getBrand());
        holder.vehicleModel.setText(workpalces.get(position).getVehModle());
        holder.tvVehcleLicense.setText(workpalces.get(position).getLicPlateNum());
        holder.checkBox.setTag(position);
        // A reused row shows the check of its own vehicle, set with the old listener detached.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The vehicle id is turned into text for the comparison: a stored "12" checks only the
        // vehicle whose id is 12, and an empty stored id matches none.
        holder.checkBox.setChecked(isVehicleSet && sessionManager.getVehicleID().equals("" + workpalces.get(position).getVehileId()));

        // Final copy of the row view, so the listener can take its window token to hide the
        // keyboard.
        final View rowView = view;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Holding a vehicle already, a new check is undone, so the stored vehicle stays
                // the one chosen.
                if (isVehicleSet && isChecked) {
                    compoundButton.setChecked(false);
                } else if (!isVehicleSet && isChecked) {
                    isVehicleSet = true;

                    // The tag holds the row position set in getView, so the listener reads the
                    // vehicle bound to this box.
                    Log.v("PK selected item", compoundButton.getTag() + " " + workpalces.get((Integer) compoundButton.getTag()).getVehileId());
                    sessionManager.setVehicleID("" + workpalces.get((Integer) compoundButton.getTag()).getVehileId());

                    sessionManager.setTypeImage(workpalces.get((Integer) compoundButton.getTag()).getTypeImage());

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rowView.getWindowToken(), 0);
                    // Only vehicles with at least one service open the service dialog;
                    // SERVICE_SELECTED is set to match either way.
                    if (workpalces.get(position).getServices().size() > 0) {
                        ConformDialog(position);
                        VariableConstants.SERVICE_SELECTED = true;
                        Utility.printLog("++++" + VariableConstants.SERVICE_SELECTED);
                    } else {
                        VariableConstants.SERVICE_SELECTED = false;
                        Utility.printLog("++++++++++++++++" + VariableConstants.SERVICE_SELECTED);
                    }

                } else if (!isChecked) {

                    // The empty id matches no vehicle in the bind comparison, so no row shows
                    // checked after this.
                    sessionManager.setVehicleID("");
                    isVehicleSet = false;
                }
            }
        });

        return view;
    }

    /**
     * Fills the shared dialog with the services of the vehicle at positionSelected and waits for
     * an OK with at least one service chosen.
     */
    public void ConformDialog(int positionSelected) {
        ServiceListDialog.setContentView(2131492998);
        // With outside touches ignored, the dialog stays open until the OK button accepts a
        // selection.
        ServiceListDialog.setCanceledOnTouchOutside(false);
        // A default ColorDrawable draws no color, so the window background shows through.
        ServiceListDialog.getWindow().setBackgroundDrawable(new ColorDrawable());


        ServiceListDialog.show();

        RecyclerView rvService = (RecyclerView) ServiceListDialog.findViewById(2131296646);
        // The service adapter reports the chosen ids through this callback, each report replacing
        // the kept list.
        RVAVehicleService vehicleService = new RVAVehicleService(context, workpalces.get(positionSelected).getServices(), new RVAVehicleService.ReturnServiceId() {
            @Override
            public void ServiceId(ArrayList<String> id) {
                vehicleServiceId = new ArrayList<String>();
                vehicleServiceId.clear();
                vehicleServiceId = id;
            }
        });
        rvService.setLayoutManager(new LinearLayoutManager(context));
        rvService.setAdapter(vehicleService);
        vehicleService.notifyDataSetChanged();


        TextView tvOk = (TextView) ServiceListDialog.findViewById(2131296877);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK does nothing until the service adapter has reported a non-empty list; then
                // the dialog closes and the list goes to the caller.
                if (vehicleServiceId != null) {
                    if (vehicleServiceId.size() > 0) {
                        ServiceListDialog.dismiss();
                        returnServiceId.ServiceId(vehicleServiceId);
                    }
                }
            }
        });
    }

    /**
     * Receives the service ids chosen for the picked vehicle once OK is accepted.
     */
    public interface ReturnServiceId1 {
        void ServiceId(ArrayList<String> ServiceId);
    }

    /*----------------------------------------------------------------------------------------
     *View Holder Class
     *--------------------------------------------------------------------------------------*/
    private class ViewHolder {
        TextView tvBrand;
        TextView vehicleModel;
        CheckBox checkBox;
        TextView tvVehcleLicense;
    }

}
