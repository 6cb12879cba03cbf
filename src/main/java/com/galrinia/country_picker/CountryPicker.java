/*
 * Shows a dialog list built from the fixed COUNTRIES table and reports the tapped row to a
 * listener. newInstance puts the title into the arguments bundle, onCreateView reads it back and
 * fills the list with one formatted row per table entry, and the click handler maps the row
 * position straight back to the same table index. setListener must be called before a tap for
 * anything to be reported; the listener lives only in a field, not in the arguments.
 */
package com.galrinia.country_picker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrinia.driverapp.R;

import java.util.ArrayList;

/**
 * Dialog listing countries by name, ISO code and dial code; a tap tells the listener the chosen
 * country's name, upper-case ISO code (flag drawable "flag_" + lower-case code) and dial code.
 */
public class CountryPicker extends DialogFragment {
    /**
     * Key under which newInstance stores the title in the arguments and onCreateView reads it
     * back.
     */
    private static final String TITLE = "dialogTitle";

    /** Name, ISO 3166 code, dial code. */
    private static final String[][] COUNTRIES = {
            {"Afghanistan", "AF", "+93"},
            {"Australia", "AU", "+61"},
            {"Bahrain", "BH", "+973"},
            {"Bangladesh", "BD", "+880"},
            {"Canada", "CA", "+1"},
            {"China", "CN", "+86"},
            {"Egypt", "EG", "+20"},
            {"France", "FR", "+33"},
            {"Germany", "DE", "+49"},
            {"India", "IN", "+91"},
            {"Indonesia", "ID", "+62"},
            {"Iraq", "IQ", "+964"},
            {"Jordan", "JO", "+962"},
            {"Kenya", "KE", "+254"},
            {"Kuwait", "KW", "+965"},
            {"Malaysia", "MY", "+60"},
            {"Nepal", "NP", "+977"},
            {"Oman", "OM", "+968"},
            {"Pakistan", "PK", "+92"},
            {"Philippines", "PH", "+63"},
            {"Qatar", "QA", "+974"},
            {"Saudi Arabia", "SA", "+966"},
            {"Singapore", "SG", "+65"},
            {"Sri Lanka", "LK", "+94"},
            {"Tanzania", "TZ", "+255"},
            {"United Arab Emirates", "AE", "+971"},
            {"United Kingdom", "GB", "+44"},
            {"United States", "US", "+1"},
    };

    private CountryPickerListener listener;

    /**
     * The title travels in the arguments bundle rather than a field, so the framework keeps it
     * when it recreates the fragment.
     */
    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, dialogTitle);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, container, false);
        // The title is set only when the fragment is shown as a dialog; getDialog() is null when
        // it is embedded as a plain fragment.
        if (getArguments() != null && getDialog() != null) {
            getDialog().setTitle(getArguments().getString(TITLE));
        }

        ArrayList<String> rows = new ArrayList<>();
        for (String[] country : COUNTRIES) {
            // For {"Bahrain", "BH", "+973"} the row reads "Bahrain (BH)  +973", with two spaces
            // before the dial code.
            rows.add(country[0] + " (" + country[1] + ")  " + country[2]);
        }
        ListView listView = (ListView) view.findViewById(R.id.country_picker_listview);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Without a listener a tap is ignored.
                if (listener != null) {
                    // position equals the row's index in rows, which was built in COUNTRIES order,
                    // so the three values passed belong to the row that was tapped.
                    String[] country = COUNTRIES[position];
                    listener.onSelectCountry(country[0], country[1], country[2]);
                }
            }
        });
        return view;
    }
}
