/*
 * Shows cancellation reasons in a RecyclerView, each row a radio button, and tracks which reason
 * is chosen. Row clicks and radio checks record the position in mSelectedItem and uncheck the
 * other buttons through resetAll. submitOnClick reads the chosen reason and passes it to
 * abortAppointment. That method shows a progress dialog and posts the session token, device id,
 * booking, city, sid, reason and current GMT time. On success it stores appointment status 4, and
 * on either outcome it reports to the CancellationCallback. mSelectedItem and buttons are shared
 * by bind, the listeners, resetAll and submitOnClick.
 */
package com.galrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.compat.R;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrinia.utility.CancellationCallback;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * -------------------------------------------------------------------------------------------------
 * Class  : Cancel_Adapter
 * Uses   : It is used as binding adapter to show the cancellation list in recyclerview.
 * Extends: Adapter
 * -------------------------------------------------------------------------------------------------
 */
public class Cancel_Adapter extends RecyclerView.Adapter {
    /**
     * -1 means no reason chosen; bind checks only the row whose position equals this value.
     */
    public int mSelectedItem = -1;
    /**
     * Every bound radio button is appended here, so resetAll can clear them. The checked reason's
     * position is kept in mSelectedItem.
     */
    ArrayList<RadioButton> buttons;
    private Context mcontext;
    private ArrayList<String> cancelReasonsList;
    private ProgressDialog mdialog;
    private SessionManager sessionManager;
    private CancellationCallback callback;


    public Cancel_Adapter(Context mcontext, ArrayList<String> cancelReasonsList, CancellationCallback callback) {
        this.mcontext = mcontext;
        this.cancelReasonsList = cancelReasonsList;
        sessionManager = new SessionManager(mcontext);
        buttons = new ArrayList<RadioButton>();
        // The context is cast to Activity here, so passing any other Context throws
        // ClassCastException.
        mdialog = Utility.GetProcessDialog((Activity) mcontext);
        this.callback = callback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mcontext).inflate(2131492905, parent, false);
        return new ViewHldr(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHldr) {
            final ViewHldr hldr = (ViewHldr) holder;
            hldr.mText.setText(cancelReasonsList.get(position));

            // Appended on every bind, so a recycled holder's button may be listed several times;
            // resetAll unchecks them all regardless.
            buttons.add(hldr.mRadio);
            // Detached first, so restoring the checked state of a reused row does not run the
            // selection logic.
            hldr.mRadio.setOnCheckedChangeListener(null);
            hldr.mRadio.setChecked(position == mSelectedItem);
            hldr.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only checks act; the unchecks made by resetAll reach this listener with
                    // false and are ignored.
                    if (isChecked) {
                        mSelectedItem = position;
                        resetAll();
                        hldr.mRadio.setChecked(true);
                    }
                }
            });

            // Tapping anywhere on the row unchecks the others and checks this row's button, which
            // runs the listener above.
            hldr.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAll();
                    hldr.mRadio.setChecked(true);
                }
            });
        }
    }

    /*
     *------------------- Method to reset the buttons all with 'false' value--------------------------------
     */
    private void resetAll() {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        Utility.printLog("size of list in adapetr " + cancelReasonsList.size());
        return cancelReasonsList.size();
    }


    /*
     * -------------------------------------------------------------------------------------------------
     * Class  : ViewHldr
     * Uses   : It is extended by onCreateViewHolder().
     * Extends: RecyclerView.ViewHolder
     * -------------------------------------------------------------------------------------------------
     */
    public class ViewHldr extends RecyclerView.ViewHolder {
        TextView mText;
        RadioButton mRadio;
        LinearLayout linearLayout;

        public ViewHldr(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
            mRadio = (RadioButton) itemView.findViewById(android.support.design.R.id.radio);
            linearLayout = (LinearLayout) itemView.findViewById(2131296520);
        }
    }


    /**
     * Sends the reason at mSelectedItem while a button is checked. If none is checked, no request
     * is made.
     */
    public void submitOnClick(String bookingId, String sid) {
        String selected = "";
        // selected stays empty when no tracked button is checked; otherwise it takes the reason at
        // mSelectedItem, so with mSelectedItem 2 it sends the third reason.
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isChecked()) {
                try {
                    selected = cancelReasonsList.get(mSelectedItem);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

            }
        }
        // An empty string means nothing was chosen, so no request is sent.
        if (!selected.equals("")) {
            abortAppointment(selected, bookingId, sid);
        }

    }

    /**
     * In this method, rest api call is done to cancel the current appointment.
     */
    public void abortAppointment(final String reason, String bookingId, String sid) {
        // The progress dialog cannot be dismissed by the user, so it stays until the request
        // succeeds or fails.
        mdialog.setMessage(mcontext.getResources().getString(2131689812));
        mdialog.show();
        mdialog.setCancelable(false);
        JSONObject object = new JSONObject();

        // A failure while building the body is only printed; the request is still sent with the
        // fields added so far.
        try {
            object.put("ent_sess_token", sessionManager.getSessionToken());
            object.put("ent_dev_id", sessionManager.getDeviceId());

            object.put("ent_booking_id", bookingId);
            object.put("ent_cityid", sessionManager.getCityId());
            object.put("ent_sid", sid);
            object.put("ent_cancel_type", reason);
            object.put("ent_date_time", Utility.getCurrentGmtTime());
            Utility.printLog("JobDetailActivity Cancel request =  " + object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/abortJourney", OkHttp3Connection.Request_type.POST
                , object, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Status 4 is stored before the dialog closes and the caller is told.
                        sessionManager.setAppointmentStatus(4);
                        if (mdialog != null) {
                            mdialog.dismiss();
                            mdialog.cancel();
                        }

                        // The reason captured at call time is passed back with the server
                        // response.
                        callback.onSuccessResult(result, reason);

                    }

                    @Override
                    public void onError(String error) {
                        if (mdialog != null) {
                            mdialog.dismiss();
                            mdialog.cancel();
                        }
                        // Failures only close the dialog and hand the error to the caller; the
                        // stored status is left unchanged.
                        callback.onErrorResult(error);

                        Utility.printLog("JobDetailActivity Cancel Error" + error);
                    }
                });

    }

}
