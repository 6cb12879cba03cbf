/*
 * Shows languages in a RecyclerView, each row a name and a checkbox, and keeps the chosen language
 * id in the SessionManager. Binding a row checks its box when the item's id equals the stored
 * language. Checking a box clears every tracked checkbox and item flag through resetAll, then
 * stores that item's id as a number; unchecking stores 0. The checkboxes list and the items'
 * selected flags are shared by the bind listeners and resetAll.
 */
package com.galrinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galrinia.pojo.GetLanguagelist;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.ArrayList;

/*
 *------------------------------------------------------------------------------------------------------
 * Class   :	AdapterLanguages
 * Uses    :	it is used to display the available languages in recyclerview.
 * Extends :    Adapter
 */
public class AdapterLanguages extends RecyclerView.Adapter<AdapterLanguages.MyViewHolder> {

    Context context;
    /**
     * Holds the caller's list itself rather than a copy, so rows bind whatever that list holds at
     * bind time.
     */
    ArrayList<GetLanguagelist> mData;
    private SessionManager sessionManager;
    private boolean isLanguageSet = false;
    /**
     * Every bind appends the holder's checkbox here, so the list can hold more entries than mData.
     * resetAll unchecks each of them and clears every item of mData.
     */
    private ArrayList<CheckBox> checkboxes = new ArrayList<>();

    public AdapterLanguages(ArrayList<GetLanguagelist> mData, Activity context) {
        this.mData = mData;
        this.context = context;

        // The same store is read at bind to pick the checked row and written by the checkbox
        // listener.
        sessionManager = new SessionManager(context);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(2131492987, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        myViewHolder.tvLanguage.setText(mData.get(position).getName());
        myViewHolder.checkboxlayout.setTag(position);
        // A reused holder may still be checked: it is cleared with the old listener detached, and
        // checked again below only for the stored language.
        myViewHolder.checkboxlayout.setOnCheckedChangeListener(null);
        myViewHolder.checkboxlayout.setChecked(false);

        myViewHolder.checkboxlayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {

                    // Clears every tracked checkbox and every item's selected flag before this
                    // item is marked.
                    resetAll();

                    // The id is kept as text, so it is parsed before storing: id "3" stores 3,
                    // while a non-numeric id such as "abc" throws and stores 0.
                    try {
                        sessionManager.setLang(Integer.parseInt(mData.get(position).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        sessionManager.setLang(0);
                    }

                    compoundButton.setChecked(true);
                    mData.get(position).setSelected(true);
                } else if (!isChecked) {
                    compoundButton.setChecked(false);
                    mData.get(position).setSelected(false);
                    sessionManager.setLang(0);
                }
            }
        });

        // Recycled holders are appended again on each bind, so the same checkbox can appear here
        // more than once.
        checkboxes.add(myViewHolder.checkboxlayout);

        Utility.printLog("LANGUAGE id " + mData.get(position).getId() + " pos " + position);
        Utility.printLog("LANGUAGE session " + sessionManager.getLang() + " pos " + position);
        // Text comparison: stored language 3 becomes "3", so only the item with id "3" is checked
        // here.
        if (mData.get(position).getId().equals(String.valueOf(sessionManager.getLang()))) {
            myViewHolder.checkboxlayout.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /*
     *------------------------Method to reset all check box with 'false'-------------------------------------
     */
    public void resetAll() {
        for (int i = 0; i < checkboxes.size(); i++) {
            checkboxes.get(i).setChecked(false);
        }
        // Item flags are cleared apart from the checkboxes, so rows not bound yet are reset too.
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelected(false);
        }
    }

    /*
     *------------------------Class : MyViewHolder----------------------------------------------------------
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLanguage;
        public CheckBox checkboxlayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvLanguage = (TextView) itemView.findViewById(2131296764);
            checkboxlayout = (CheckBox) itemView.findViewById(2131296332);
        }
    }
}
