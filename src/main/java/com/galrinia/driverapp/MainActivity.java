/*
 * Hosts the app's main screen: a bottom bar of four icon-and-label tabs inside clickable
 * containers, and one frame whose fragment is swapped as tabs are tapped. onCreate wires the bar
 * through initLayout, marks the home tab selected and shows the home fragment. If fine location
 * permission is held, it also registers a listener that logs GPS status events. Each tap first
 * reapplies the saved language to the resources, then swaps the fragment and moves the selected
 * and enabled flags. onDestroy unregisters the GPS listener under the same conditions that
 * registered it.
 */
package com.galrinia.driverapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinia.fragments.HomeFrag;
import com.galrinia.fragments.MoreFrag;
import com.galrinia.fragments.MyBookingsFrag;
import com.galrinia.fragments.PortalFrag;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Each tab has an icon, a label and a container. The icon and label carry the selected state,
     * while only the container listens for clicks and is disabled while its tab is shown.
     */
    private ImageView iv_home, iv_portal, iv_history, iv_more;
    private TextView tv_home, tv_portal, tv_history, tv_more;
    RelativeLayout rl_home, rl_portal, rl_history, rl_more;
    private LocationManager lm;
    private SessionManager sessionManager;
    /**
     * Stays null when location permission is missing, which onDestroy checks before unregistering.
     */
    private GpsStatus.Listener gpsListner;
    public static boolean screenOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        sessionManager = new SessionManager(this);

        // ---disable screen lock---
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // A policy that permits everything replaces the current thread's StrictMode policy, so
        // disk or network work on the main thread triggers no StrictMode penalty.
        StrictMode.setThreadPolicy(policy);
        // These flags keep the screen on while the activity is visible, wake the display, and let
        // the window show over a lock screen and dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Views must be looked up here, before the selected flags below are set on them.
        initLayout();

        iv_home.setSelected(true);
        tv_home.setSelected(true);
        iv_portal.setSelected(false);
        tv_portal.setSelected(false);
        iv_history.setSelected(false);
        tv_history.setSelected(false);
        iv_more.setSelected(false);
        tv_more.setSelected(false);

        // At start the home pair is selected but no container is disabled, unlike after a tap, so
        // the first tap on home shows a new HomeFrag.
        displayView(new HomeFrag());

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission onCreate stops here, and no listener is created.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        gpsListner = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {

                // Every event is only logged: started, first fix and satellite status count as on,
                // stopped counts as off, and any other event is ignored.
                Log.d("GPS STATUS", "GPS : " + event);
                Log.d("GPS GpsStatus", "GPS : 3");

                switch (event) {

                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        Log.d("GPS STATUS", "On");
                        break;

                    case GpsStatus.GPS_EVENT_STARTED:
                        Log.d("GPS STATUS", "On");
                        break;

                    case GpsStatus.GPS_EVENT_STOPPED:
                        Log.d("GPS STATUS", "Off");
                        break;

                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        Log.d("GPS STATUS", "On");
                        break;

                    default:
                        break;
                }
            }
        };

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) // Android 12 refuses GpsStatus listeners of apps targeting it
            lm.addGpsStatusListener(gpsListner);

    }

    private void initLayout() {

        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_portal = (ImageView) findViewById(R.id.iv_portal);
        iv_history = (ImageView) findViewById(R.id.iv_history);
        iv_more = (ImageView) findViewById(R.id.iv_more);

        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_portal = (TextView) findViewById(R.id.tv_portal);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_more = (TextView) findViewById(R.id.tv_more);

        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        rl_portal = (RelativeLayout) findViewById(R.id.rl_portal);
        rl_history = (RelativeLayout) findViewById(R.id.rl_history);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);

        rl_home.setOnClickListener(this);
        rl_portal.setOnClickListener(this);
        rl_history.setOnClickListener(this);
        rl_more.setOnClickListener(this);
    }

    /**
     * The language stored in the session is reapplied before the fragment is built, so the new
     * fragment's views are inflated with strings for that locale. Stored values 0, 2 and 3 map to
     * en, ar and ur, and any other value, such as 1, leaves the current locale in place.
     */
    @Override
    public void onClick(View v) {
        /*if default*/
        if (sessionManager.getLang() == 0) {
            setLocale("en");
        } else if (sessionManager.getLang() == 2) {
            /*if arabic*/
            setLocale("ar");
        } else if (sessionManager.getLang() == 3) {
            /*if urdu*/
            setLocale("ur");
        }
        // Each case selects only the tapped pair and shows a new instance of its fragment. It
        // disables the tapped container so a repeat tap cannot rebuild the fragment already shown,
        // and re-enables the other three. Clicks from any other view change nothing.
        switch (v.getId()) {
            case R.id.rl_home:
                displayView(new HomeFrag());
                iv_home.setSelected(true);
                tv_home.setSelected(true);
                iv_portal.setSelected(false);
                tv_portal.setSelected(false);
                iv_history.setSelected(false);
                tv_history.setSelected(false);
                iv_more.setSelected(false);
                tv_more.setSelected(false);

                rl_home.setEnabled(false);
                rl_portal.setEnabled(true);
                rl_history.setEnabled(true);
                rl_more.setEnabled(true);

                break;
            case R.id.rl_portal:
                iv_home.setSelected(false);
                tv_home.setSelected(false);
                iv_portal.setSelected(true);
                tv_portal.setSelected(true);
                iv_history.setSelected(false);
                tv_history.setSelected(false);
                iv_more.setSelected(false);
                tv_more.setSelected(false);
                displayView(new PortalFrag());

                rl_home.setEnabled(true);
                rl_portal.setEnabled(false);
                rl_history.setEnabled(true);
                rl_more.setEnabled(true);


                break;
            case R.id.rl_history:
                iv_home.setSelected(false);
                tv_home.setSelected(false);
                iv_portal.setSelected(false);
                tv_portal.setSelected(false);
                iv_history.setSelected(true);
                tv_history.setSelected(true);
                iv_more.setSelected(false);
                tv_more.setSelected(false);

                displayView(new MyBookingsFrag());

                rl_home.setEnabled(true);
                rl_portal.setEnabled(true);
                rl_history.setEnabled(false);
                rl_more.setEnabled(true);


                break;
            case R.id.rl_more:
                iv_home.setSelected(false);
                tv_home.setSelected(false);
                iv_portal.setSelected(false);
                tv_portal.setSelected(false);
                iv_history.setSelected(false);
                tv_history.setSelected(false);
                iv_more.setSelected(true);
                tv_more.setSelected(true);
                displayView(new MoreFrag());

                rl_home.setEnabled(true);
                rl_portal.setEnabled(true);
                rl_history.setEnabled(true);
                rl_more.setEnabled(false);


                break;
        }
    }

    /**
     * Builds a Locale from the code, sets it on the Resources configuration and applies it with
     * updateConfiguration, so strings looked up afterwards use it. Views already on screen keep
     * their text. Any exception is logged, and the old locale stays.
     */
    public void setLocale(String lang) {
        try {
            Locale myLocale = new Locale(lang);
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

        } catch (Exception e) {
            Utility.printLog("select_language inside Exception" + e.toString());
        }
    }

    /**
     * Replaces the fragment in frameLayout without adding to the back stack, so Back leaves the
     * activity instead of stepping through tabs. commit only schedules the swap on the main
     * thread, and a null fragment is only logged.
     */
    private void displayView(Fragment fragment) {
        Utility.printLog("Fragment Value is = " + fragment);
        if (fragment != null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameLayout, fragment)
                    .commit();
        } else {
            Utility.printLog(" Fragment Value is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removal mirrors registration: the listener exists only when permission was granted, and
        // it was added only below Android 12.
        if (gpsListner != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
            lm.removeGpsStatusListener(gpsListner);
        super.onDestroy();
    }
}
