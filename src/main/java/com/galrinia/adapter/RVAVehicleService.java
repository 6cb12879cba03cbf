/*
 * Lists workplace services with checkboxes and collects the ids of the ticked ones in a list owned
 * by this adapter. ReturnServiceId receives that id list on every bind and every toggle. The same
 * list object is passed each time, so the receiver sees later changes too. Box state comes from
 * membership in the id list, not from the service items.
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
import com.galrinia.pojo.WorkplaceServices;

import java.util.ArrayList;

public class RVAVehicleService extends RecyclerView.Adapter<RVAVehicleService.ViewHolder> {
    private View view;
    private ArrayList<WorkplaceServices> workplaceServices;
    private ArrayList<String> service_id;
    ReturnServiceId returnServiceId;
    private Context context;

    public RVAVehicleService(Context context, ArrayList<WorkplaceServices> workplaceServices, ReturnServiceId returnServiceId) {
        this.context = context;
        this.workplaceServices = workplaceServices;
        // Starts empty, so every box is unticked until the user checks one.
        service_id = new ArrayList<>();
        this.returnServiceId = returnServiceId;
    }

    @Override
    public RVAVehicleService.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_remove_service_view, parent, false);
        return new RVAVehicleService.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVAVehicleService.ViewHolder holder, final int position) {
        holder.tv_service.setText(workplaceServices.get(position).getName());
        // Reports the current ids on each bind, even when nothing changed.
        returnServiceId.ServiceId(service_id);
        // The box shows whether this row's id is collected, set with the old listener detached.
        holder.cb_service.setOnCheckedChangeListener(null);
        // Ids are Strings, so contains compares them with equals, not by reference.
        holder.cb_service.setChecked(service_id.contains(workplaceServices.get(position).getId()));
        holder.cb_service.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // This runs only on a real change with the listener attached, so a box that
                    // was just ticked adds its id once.
                    service_id.add(workplaceServices.get(position).getId());
                } else {
                    // Each pass of remove(Object) drops only the first matching id, and the loop
                    // bound shrinks as ids are removed. For example, with ids [a, b] and a being
                    // removed, pass 0 drops a, the size becomes 1, and the loop ends.
                    for (int i = 0; i < service_id.size(); i++) {
                        service_id.remove(workplaceServices.get(position).getId());
                    }
                }
                returnServiceId.ServiceId(service_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return workplaceServices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private CheckBox cb_service;
        private TextView tv_service;

        public ViewHolder(View view) {
            super(view);
            cb_service = (CheckBox) view.findViewById(R.id.cb_services);
            tv_service = (TextView) view.findViewById(R.id.tv_services);
        }
    }

    /**
     * Implemented by the caller to receive the selected service ids.
     */
    public interface ReturnServiceId {
        void ServiceId(ArrayList<String> service_id);
    }
}
