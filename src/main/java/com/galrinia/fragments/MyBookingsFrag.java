/*
 * Shows a month calendar with a list of the selected day's appointments under it, for the user
 * held in the session. onCreate records today's year, month and day, which are both the first
 * selection and the upper bound when isFutureBookingAvailable is false. Calendar taps go through
 * onNewDateSelection and its year and month branches, which either page the calendar or call
 * updateSelectedDate. Each kept month change calls getMasterAppointments, whose response passes
 * through getMasterAppointmentsHandler to resetCalendar, which rebuilds wholeMonthApts,
 * bookingDays and aptDtlsList and paints booked days green and the selection blue. The lists are
 * created once and aptDtlsList is shared with the adapter, so they are cleared and refilled, never
 * replaced.
 */
package com.galrinia.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrinia.adapter.MyBookingsLVA;
import com.galrinia.driverapp.R;
import com.galrinia.pojo.AptDtlsPojo;
import com.galrinia.pojo.AptListPojo;
import com.galrinia.pojo.AptPojo;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingsFrag extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * While false, the right arrow is hidden on today's month, and selecting or paging past
     * today's month or day is refused with the invalidDateMsg toast. It is only read in this
     * class, never assigned after this line.
     */
    private boolean isFutureBookingAvailable = false;
    /**
     * The same list object is handed to MyBookingsLVA, so it must be changed in place and followed
     * by notifyDataSetChanged for the list view to show the change.
     */
    private ArrayList<AptDtlsPojo> aptDtlsList;
    /**
     * Every day entry returned for the fetched month, including days whose appointment list is
     * empty.
     */
    private ArrayList<AptListPojo> wholeMonthApts;
    /**
     * Only days with at least one appointment, parsed with formatter to local midnight, so
     * contains matches crntSlctdDate through Date.equals when both come from the same yyyy-MM-dd
     * text.
     */
    private ArrayList<java.util.Date> bookingDays;

    private CaldroidFragment caldroidFragment;
    private Button btnRightArrow;
    private TextView tvMonthName;
    private ListView lvBookings;

    private CaldroidListener listener;
    /**
     * Both are produced by formatter.parse, so they carry no time of day; prevSlctdDate is the day
     * to repaint when the selection moves.
     */
    private java.util.Date crntSlctdDate, prevSlctdDate;

    /**
     * crntYear, crntMonth and crntDay hold today's date, fixed in onCreate, with the month 1-based
     * because it is read from formatted text.
     */
    private int crntYear;
    private int crntMonth;
    /**
     * The year and 1-based month being shown; getMasterAppointments sends them as the requested
     * month.
     */
    private int crntSlctdYear;
    private int crntSlctdMonth;
    private int crntSlctdDay;
    private int crntDay;
    /**
     * Read from prevSlctdDate in onNewDateSelection to decide whether a tap moved to an earlier or
     * later month or year.
     */
    private int prevSlctdYear;
    private int prevSlctdMonth;

    private ProgressDialog mDialog;
    private AptPojo masterAptResponse;
    private MyBookingsLVA myBookingsLVA;
    private MyAlertDialogs myAlertDialogs;
    private SessionManager sessionMgr;
    private ColorDrawable colorBlue, colorGreen;
    /**
     * Formatting a Date and splitting on "-" gives year, month and day strings, e.g. "…-03-07"
     * gives month 3 and day 7; this split is how every int field above is filled.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private String TAG = "MyBookings: ";

    private Utility utility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here but only shown by getMasterAppointments and dismissed in its callbacks.
        mDialog = Utility.GetProcessDialog(getActivity());
        sessionMgr = new SessionManager(getActivity());

        masterAptResponse = new AptPojo();
        myAlertDialogs = new MyAlertDialogs();

        wholeMonthApts = new ArrayList<>();
        aptDtlsList = new ArrayList<>();
        bookingDays = new ArrayList<>();
        utility = new Utility();
        try {
            // The yyyy-MM-dd pattern reads only the date part of the local time, the calendar's, so
            // the time of day is dropped. If parsing fails, every field below keeps its default of
            // zero or null.
            crntSlctdDate = formatter.parse(Utility.getCurrentTimeFormat());
            prevSlctdDate = crntSlctdDate;

            // All three pairs start equal to today, so the first month change and the first tap
            // compare against today.
            String[] split = formatter.format(crntSlctdDate).split("-");
            prevSlctdYear = Integer.parseInt(split[0]);
            prevSlctdMonth = Integer.parseInt(split[1]);
            crntSlctdYear = prevSlctdYear;
            crntSlctdMonth = prevSlctdMonth;
            crntYear = prevSlctdYear;
            crntMonth = prevSlctdMonth;
            int day = Integer.parseInt(split[2]);
            crntSlctdDay = day;
            crntDay = day;
        } catch (Exception e) {
            Utility.printLog("crashhhh 2");
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_my_bookings, null);
        // The calendar is set up before the views, which is workable because the fragment
        // transaction runs after this call returns, so tvMonthName exists by the time Caldroid's
        // callbacks use it.
        initializeCalendar(savedInstanceState);
        initializeViews(inflater, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // initializing views
    private void initializeViews(LayoutInflater inflater, View v) {
        tvMonthName = (TextView) v.findViewById(R.id.tvMonthName);
        View header_listBookings = inflater.inflate(R.layout.layout_list_view_headers, null);
        lvBookings = (ListView) v.findViewById(R.id.lvBookings);
        myBookingsLVA = new MyBookingsLVA(getActivity(), 0, aptDtlsList);
        // The header is added before setAdapter, which older ListView versions require; it also
        // shifts row positions by one relative to aptDtlsList indexes.
        lvBookings.addHeaderView(header_listBookings);
        lvBookings.setOnItemClickListener(this);

        lvBookings.setAdapter(myBookingsLVA);

        colorBlue = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorBlue));
        colorGreen = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.green_time));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // initializing calendar
    private void initializeCalendar(Bundle savedInstanceState) {
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes, so Caldroid comes back on the
            // month it showed.
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is 0-based while Caldroid takes a 1-based month, hence the +1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
            args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
            args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, false);
            caldroidFragment.setArguments(args);

        }

        FragmentTransaction t = getFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
        // The listener is set after commit, but the commit is queued, so it is attached before
        // Caldroid's view is built and onCaldroidViewCreated fires.
        setCaldroidOnClickListener();
    }

    // setting caldroid listeners
    private void setCaldroidOnClickListener() {
        listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                // The calendar opens on today's month, so with future bookings off there is
                // nothing to page forward to and the arrow is hidden from the start.
                if (caldroidFragment.getRightArrowButton() != null) {
                    btnRightArrow = caldroidFragment.getRightArrowButton();
                        if (!isFutureBookingAvailable) {
                            btnRightArrow.setVisibility(View.GONE);
                        }

                }
                if (caldroidFragment.getMonthTitleTextView() != null) {
                    // On tablets Caldroid's own title is replaced by tvMonthName, whose text is
                    // set only in onChangeMonth.
                    if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
                        TextView tv = caldroidFragment.getMonthTitleTextView();
                        tv.setVisibility(View.GONE);
                        tvMonthName.setVisibility(View.VISIBLE);
                    } else {
                        tvMonthName.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onSelectDate(Date date, View view) {
                try {
                    // Formatting and parsing back drops the time of day, so the date equals the
                    // entries in bookingDays; it is also a new Date object, which matters to the
                    // reference check in updateSelectedDate.
                    crntSlctdDate = formatter.parse(formatter.format(date));
                    onNewDateSelection();
                }catch (Exception E){
                    Utility.printLog("crashhhh 1");
                }

            }

            @Override
            public void onChangeMonth(int month, int year) {
                Utility.printLog("CalendarScreen Month" + month + " Year = " + year);
                // Both highlights are cleared because the selection is moved to a day in the newly
                // shown month further down.
                caldroidFragment.clearBackgroundDrawableForDate(prevSlctdDate);
                caldroidFragment.clearTextColorForDate(prevSlctdDate);
                caldroidFragment.clearBackgroundDrawableForDate(crntSlctdDate);
                caldroidFragment.clearTextColorForDate(crntSlctdDate);
                String[] split = formatter.format(crntSlctdDate).split("-");
                crntSlctdYear = year;
                crntSlctdMonth = month;

                // month_abr is indexed from zero, so the 1-based Caldroid month is reduced by one,
                // e.g. month 3 reads index 2.
                tvMonthName.setText(getActivity().getResources().getStringArray(R.array.month_abr)[month - 1] + " " + year);

                // This pages straight back, so the calendar never stays on a year after the
                // current one; the month paged back to is handled by its own call.
                if (year > crntYear) {
                    caldroidFragment.prevMonth();
                    return;
                }
                if (!isFutureBookingAvailable) {
                    // Back on today's month the arrow is hidden; if onCaldroidViewCreated did not
                    // capture the button, it is fetched from Caldroid here.
                    if (year == crntYear && month == crntMonth) {
                        if (btnRightArrow != null) {
                            btnRightArrow.setVisibility(View.GONE);
                        }else {
                            btnRightArrow = caldroidFragment.getRightArrowButton();
                            btnRightArrow.setVisibility(View.GONE);
                        }
                    }
                    else if (year == crntYear && month > crntMonth) {
                        // A later month of this year is refused: prevMonth triggers onChangeMonth
                        // again for the allowed month, which does the fetch, so this call returns
                        // before fetching.
                        caldroidFragment.prevMonth();
                        btnRightArrow.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalidDateMsg), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Any earlier month, including those of past years, keeps the arrow so the
                        // user can page forward again.
                        btnRightArrow.setVisibility(View.VISIBLE);
                    }
                }
                // The unpadded "year-month-day" string keeps today's day number in the displayed
                // month, e.g. year-3-7, or its last day when that month is shorter. The lenient
                // parser accepts single digits.
                String crntSlctdDt = crntSlctdYear + "-" + crntSlctdMonth + "-" + Math.min(crntDay, new java.util.GregorianCalendar(crntSlctdYear, crntSlctdMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH));
                try {
                    crntSlctdDate = formatter.parse(crntSlctdDt);
                } catch (Exception exc) {
                    Utility.printLog("crashhhh 3");
                    Log.i(TAG, "exc: " + exc);
                }
                prevSlctdDate = crntSlctdDate;
                 // Appointments are fetched again on every month change that is kept, for
                 // crntSlctdYear and crntSlctdMonth.
                 getMasterAppointments();


            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }

    // After each date selection below function is called.
    private void onNewDateSelection() {
        // Compares the tapped date with the last selection; with six-week grids the tapped day can
        // belong to a neighbouring month, which is what the year and month branches handle by
        // paging.
        String[] crntDt = formatter.format(crntSlctdDate).split("-");
        String[] prevDt = formatter.format(prevSlctdDate).split("-");

        crntSlctdYear = Integer.parseInt(crntDt[0]);
        crntSlctdMonth = Integer.parseInt(crntDt[1]);
        crntSlctdDay = Integer.parseInt(crntDt[2]);

        prevSlctdYear = Integer.parseInt(prevDt[0]);
        prevSlctdMonth = Integer.parseInt(prevDt[1]);

        if (crntSlctdYear == prevSlctdYear)
            onNewDateSelectionSameYear();
        else if (crntSlctdYear > prevSlctdYear)
            onNewDateSelectionGreaterYear();
        else {
            // An earlier year means a day shown from the previous month's tail; paging back fires
            // onChangeMonth, which then selects today's day number in that month rather than the
            // tapped day.
            btnRightArrow.setVisibility(View.VISIBLE);
            caldroidFragment.prevMonth();
        }
    }

    // once the year is same, then below function is called.
    private void onNewDateSelectionSameYear() {
        // The inner if has its own else, so the else-if below pairs with this outer month check:
        // same month, earlier month, or later month.
        if (crntSlctdMonth == prevSlctdMonth)
            if (crntSlctdYear == crntYear && crntSlctdMonth == crntMonth) {
                if (!isFutureBookingAvailable) {
                    btnRightArrow.setVisibility(View.GONE);
                }
                // Only a day after today in today's month is refused; earlier days and days in
                // other months go to updateSelectedDate.
                if (crntSlctdDay > crntDay && !isFutureBookingAvailable) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalidDateMsg), Toast.LENGTH_SHORT).show();
                }
                else
                    updateSelectedDate();
            } else updateSelectedDate();
        else if (crntSlctdMonth < prevSlctdMonth) {
            btnRightArrow.setVisibility(View.VISIBLE);
            // An earlier month in the same year pages back; onChangeMonth then moves the selection
            // and refetches.
            caldroidFragment.prevMonth();
        } else {
            // The later-month branch only acts when the selection is not in a future year;
            // otherwise the tap is ignored.
            if (crntSlctdYear <= crntYear) {
                if (crntSlctdMonth == crntMonth) {
                    if (!isFutureBookingAvailable) {
                        btnRightArrow.setVisibility(View.GONE);
                    }
                    caldroidFragment.nextMonth();
                } else {
                    // A later month of a past year is still in the past, so it is allowed and the
                    // calendar pages forward.
                    if (crntSlctdYear < crntYear && crntSlctdMonth > crntMonth) {
                        if (!isFutureBookingAvailable) {
                            btnRightArrow.setVisibility(View.GONE);
                        }
                        caldroidFragment.nextMonth();

                    } else {
                        // A month after today's in today's year: refused with a toast when future
                        // bookings are off, otherwise paged to.
                        if (crntSlctdMonth > crntMonth && crntSlctdYear >= crntYear) {
                            if (!isFutureBookingAvailable) {
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalidDateMsg), Toast.LENGTH_SHORT).show();
                                btnRightArrow.setVisibility(View.GONE);
                            }else {
                                btnRightArrow.setVisibility(View.VISIBLE);
                                caldroidFragment.nextMonth();
                            }
                        }
                        else {
                            // Remaining later months that are not after today's month page forward
                            // with the arrow visible.
                            btnRightArrow.setVisibility(View.VISIBLE);
                            caldroidFragment.nextMonth();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reached when the tapped day lies in a later year than the previous selection, such as a day
     * from the next year shown at the end of a December grid.
     */
    private void onNewDateSelectionGreaterYear() {
        if (!isFutureBookingAvailable) {
            if (crntSlctdYear == crntYear) {
                // In today's year, a month after today's is refused with only a toast and no
                // paging.
                if (crntSlctdMonth > crntMonth)
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalidDateMsg), Toast.LENGTH_SHORT).show();
                else
                if (crntSlctdMonth == crntMonth) {
                    btnRightArrow.setVisibility(View.GONE);
                    caldroidFragment.nextMonth();
                } else {
                    btnRightArrow.setVisibility(View.VISIBLE);

                    caldroidFragment.nextMonth();
                }
            } else if (crntSlctdYear < crntYear) {
                // A year before today's is entirely past, so paging forward is allowed.
                btnRightArrow.setVisibility(View.VISIBLE);
                caldroidFragment.nextMonth();
            }
            else
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.invalidDateMsg), Toast.LENGTH_SHORT).show();
        }
        else {
            btnRightArrow.setVisibility(View.VISIBLE);
            caldroidFragment.nextMonth();
        }
    }

    private void updateSelectedDate() {
        // The check compares references, not days; since onSelectDate always parses a new Date,
        // tapping the same day again still repaints and rebuilds the list.
        if (prevSlctdDate != null)
            if (prevSlctdDate != crntSlctdDate) {
                // The previous day goes back to green if it has bookings, otherwise its background
                // is cleared.
                if (bookingDays.contains(prevSlctdDate)) {
                    caldroidFragment.setBackgroundDrawableForDate(colorGreen, prevSlctdDate);
                } else
                    caldroidFragment.clearBackgroundDrawableForDate(prevSlctdDate);
                caldroidFragment.setBackgroundDrawableForDate(colorBlue, crntSlctdDate);
                caldroidFragment.refreshView();
                prevSlctdDate = crntSlctdDate;
                // Cleared before the lookup so a day with no entry shows an empty list after
                // notifyDataSetChanged.
                aptDtlsList.clear();
                if (bookingDays.contains(crntSlctdDate)) {
                    if (wholeMonthApts.size() > 0) {
                        for (AptListPojo pojo : wholeMonthApts) {
                            try {
                                // The server date is parsed and reformatted so the comparison is
                                // on plain yyyy-MM-dd text; an unparsable entry is skipped by the
                                // catch and the loop continues.
                                if (formatter.format(crntSlctdDate).equals(formatter.format(formatter.parse(pojo.getDate())))) {
                                    if (pojo.getAppt().size() > 0)
                                        aptDtlsList.addAll(pojo.getAppt());
                                    else
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noBookingsOnSelectedDate), Toast.LENGTH_SHORT).show();
                                    // Only the first entry for the day is used.
                                    break;
                                }
                            } catch (Exception exc) {
                                Utility.printLog("crashhhh 5");
                                exc.printStackTrace();
                            }
                        }
                    }
                } else
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noBookingsOnSelectedDate), Toast.LENGTH_SHORT).show();
                myBookingsLVA.notifyDataSetChanged();
            }
    }

    /******************* HTTP REQUESTS  *******************/

    // fetching the appointments of the selected month
    private void getMasterAppointments() {
        // Without a network only an alert is shown; the dialog and the request are skipped.
        if (Utility.isNetworkAvailable(getActivity())){
            mDialog.setMessage(getResources().getString(R.string.dialog_log_in));
            mDialog.setCancelable(false);
            // Not cancelable, so it stays until onSuccess or onError dismisses it.
            mDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ent_sess_token", sessionMgr.getSessionToken());
                jsonObject.put("ent_dev_id", sessionMgr.getDeviceId());
                jsonObject.put("ent_user_type", AppConstants.getUserType.value);
                jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
                // The month is not zero-padded, e.g. the year followed by "-3" for March.
                jsonObject.put("ent_appnt_dt", crntSlctdYear+"-"+crntSlctdMonth);

                Utility.printLog("MyBookingFrag Request date = " + crntSlctdYear + "-" + crntSlctdMonth);
                OkHttp3Connection.doOkHttp3Connection("https://services.example/services.php/getMasterAppointments", OkHttp3Connection.Request_type.POST, jsonObject, new OkHttp3Connection.OkHttp3RequestCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        Log.i("Mybookings", " getMasterAppointments result: " + result);
                        getMasterAppointmentsHandler(result);
                    }
                    @Override
                    public void onError(String error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog.cancel();
                        }
                        Toast.makeText(getActivity(), getResources().getString(R.string.action_sign_in)+" "+getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();

                    }
                });
            } catch (JSONException e) {
                Utility.printLog("crashhhh 6");
                e.printStackTrace();
            }
        }
        else {
            myAlertDialogs.adNotificationAlert(getActivity(), getString(R.string.action_sign_in),getString(R.string.noInternetAvailableText),false);
        }
    }

    // getting master appointment handler
    public void getMasterAppointmentsHandler(String jsonStr) {
        Log.i("Mybookings", " getAppointmentHandlerJsonResponse: " + jsonStr);
        try {
            // Any parse failure here, including a non-numeric errFlag or errNum, lands in the
            // catch below and leaves the calendar unchanged.
            masterAptResponse = new Gson().fromJson(jsonStr, AptPojo.class);
            if (masterAptResponse != null) {
                int errorFlag = Integer.parseInt(masterAptResponse.getErrFlag()),
                        errorNumber = Integer.parseInt(masterAptResponse.getErrNum());
                String errorMessage = masterAptResponse.getErrMsg();

                // Only flag 0 with number 31 repaints the calendar; flag 1 goes to
                // Utility.apiErrorResponseHandler and any other pair shows the server's message.
                if (errorFlag == 0 && errorNumber == 31) {
                    resetCalendar();
                } else if (errorFlag == 1)
                    Utility.apiErrorResponseHandler(getActivity(), errorNumber, errorMessage);
                else {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception exc) {
            Utility.printLog("crashhhh 7");
            exc.printStackTrace();
        }
    }

    // resetting calender
    private void resetCalendar() {
        // Old marks are cleared while bookingDays still holds last month's days; the list is
        // cleared only afterwards.
        caldroidFragment.clearBackgroundDrawableForDates(bookingDays);
        caldroidFragment.clearTextColorForDates(bookingDays);
        caldroidFragment.clearDisableDates();
        caldroidFragment.clearSelectedDates();
        caldroidFragment.setEnableSwipe(true);
        caldroidFragment.refreshView();

        wholeMonthApts.clear();
        aptDtlsList.clear();
        bookingDays.clear();


        wholeMonthApts.addAll(masterAptResponse.getAppointments());
        Log.d(TAG, "resetCalendar: wholeMonthApts = "+wholeMonthApts.size());
        if (wholeMonthApts.size() > 0) {
            for (AptListPojo pojo : wholeMonthApts) {
                // Days with an empty appointment list stay out of bookingDays and unpainted.
                if (pojo.getAppt().size() > 0) {
                    try {
                        java.util.Date date = formatter.parse(pojo.getDate());
                        bookingDays.add(date);
                        caldroidFragment.setBackgroundDrawableForDate(colorGreen, date);
                        caldroidFragment.setTextColorForDate(R.color.white, date);
                    } catch (Exception excc) {
                        Utility.printLog("crashhhh 8");
                        excc.printStackTrace();
                    }
                }
            }

            // The selection is painted and its list filled only when today's month is shown; for
            // other months the list stays empty until a tap goes through updateSelectedDate.
            if (crntSlctdYear == crntYear && crntSlctdMonth == crntMonth) {
                caldroidFragment.setBackgroundDrawableForDate(colorBlue, crntSlctdDate);
                caldroidFragment.setTextColorForDate(R.color.colorBlack, crntSlctdDate);
                if (bookingDays.contains(crntSlctdDate)) {
                    if (wholeMonthApts.size() > 0) {
                        for (AptListPojo pojo : wholeMonthApts) {
                            try {
                                if (formatter.format(crntSlctdDate).equals(formatter.format(formatter.parse(pojo.getDate())))) {
                                    if (pojo.getAppt().size() > 0) {
                                        aptDtlsList.addAll(pojo.getAppt());
                                    } else
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noBookingsOnSelectedDate), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } catch (Exception excc) {
                                Utility.printLog("crashhhh 9");
                            }
                        }
                    }
                }
                else
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.noBookingsOnSelectedDate), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs even when the response had no days, so the adapter shows the emptied list.
        myBookingsLVA.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves under the key that initializeCalendar restores from.
        if (caldroidFragment != null)
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
    }
}
