/*
 * Launch screen that, on each create and resume, fetches the language list, the signup URL and the
 * required driver app version. Depending on the answer it shows a mandatory update alert, forwards
 * a logged-in driver to MainActivity, or builds the sign-in, sign-up and language layout. It also
 * stores the notification payload from the launching intent and asks for the overlay permission on
 * API 23 and later. While the layout is up, a receiver shows the stored notification when a push
 * broadcast arrives. mLanguagesPending keeps at most one language request in flight.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.galrinia.pojo.GetLanguagelist;
import com.galrinia.pojo.GetLanguagesPojo;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.MyAlertDialogs;
import com.galrinia.utility.MyPubnub;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	/**
	 * Splash wait in milliseconds, counted in 100 ms steps by the thread in onResume; 1000 means
	 * ten steps.
	 */
	protected int _splashTime =  1000;    
    protected boolean _active = true;
    private SessionManager sessionManager;
    private TextView tv_language;
    private LinearLayout llSignInSignUp;
    private TextView tvSignIn;
    private TextView tvSignUp;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private ArrayList<GetLanguagelist> mLanguages;
    /**
     * True while a language request is in flight; both callbacks reset it.
     */
    private boolean mLanguagesPending;
    /**
     * Request code that onActivityResult uses to recognise the return from the overlay settings
     * screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE=5469;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		sessionManager = new SessionManager(SplashActivity.this);
		// No content view is set in onCreate; the layout appears only when a language response or
		// error calls initLayout.
		mGetAllLanguages();
		Bundle mExtras = getIntent().getExtras();
		if(mExtras!=null) {

			// The payload is kept in the session so the push receiver can show it later and then
			// clear it.
			String mNotificationMessage = mExtras.getString("payload"); //notification message
			String a=mExtras.getString("a");
			String action=mExtras.getString("action");
			if(action!=null) {
				// Only action 7 is recorded in VariableConstants.launchAction; other values are
				// ignored.
				if (Integer.parseInt(action) == 7) {
					VariableConstants.launchAction = Integer.parseInt(action);
					Utility.printLog("LocationService payload " + a + action);
				}
			}
			sessionManager.setNotificationMessage(mNotificationMessage);
		}
		checkPermission();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back without the overlay permission opens the settings screen again, so the
		// driver is asked until it is granted.
		if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
			if (!Settings.canDrawOverlays(this)) {
				// You don't have permission
				checkPermission();
			}
		}
	}
	public void checkPermission(){
		// Below API 23 the overlay permission needs no runtime request, so nothing happens there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
			}
		}
	}
	
	private void initLayout(){
		// This can run more than once, once per response while logged out, and each call replaces
		// the whole view tree.
		setContentView(2131492993);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Lato-Regular.ttf");

		tv_language = (TextView)findViewById(R.id.tv_language);
		tv_language.setTypeface(font);
		tv_language.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this,SelectLanguage.class);
				// Passes the list from the latest successful fetch to the language screen.
				intent.putExtra("LANGUAGE",mLanguages);
				startActivity(intent);
				overridePendingTransition(2130771983, 2130771980);
			}
		});
		
	    llSignInSignUp = (LinearLayout)findViewById(R.id.llSignInSignUp);
		tvSignIn = (TextView)findViewById(R.id.tvSignIn);
		tvSignIn.setTypeface(font);
		tvSignIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(2130771983, 2130771980);
			}
		});
		tvSignUp = (TextView)findViewById(R.id.tvSignUp);
		tvSignUp.setTypeface(font);
		tvSignUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty signup URL means no fetch has succeeded yet, so the tap fetches again
				// instead of opening the browser. Otherwise the language number is appended, for
				// example lang 2 gives "<url>/2".
				if(!sessionManager.getRegURL().equals("")) {
					Utility.printLog("thr url is : "+Uri.parse(sessionManager.getRegURL() + "/" + sessionManager.getLang()));
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sessionManager.getRegURL() + "/" + sessionManager.getLang()));
					startActivity(browserIntent);
					overridePendingTransition(2130771983, 2130771980);
				}else
					mGetAllLanguages();
			}
		});
		
		
		TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
		tvVersion.setText("Version 1.3.17");

		// Listens for custom push broadcasts.
		filter = new IntentFilter();
		filter.addAction(MyPubnub.ACTION_PUSH);
		// Unregistering the receiver from an earlier call keeps only one receiver registered when
		// the layout is rebuilt.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle mExtras = intent.getExtras();
					String mAction = mExtras.getString("action");
					// Only A_NOTIFICATION broadcasts act. Every notification is cancelled, the
					// stored message is shown, and the message is then emptied so it is not shown
					// twice.
					if (MyPubnub.A_NOTIFICATION.equals(mAction)) {
						final NotificationManager notificationManager = (NotificationManager)
								getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.cancelAll();

						MyAlertDialogs alt = new MyAlertDialogs();
						alt
								.mShowNotification(
										sessionManager.getNotificationMessage(),
										SplashActivity.this);
						sessionManager.setNotificationMessage("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		if (receiver != null) {
			registerReceiver(receiver, filter);
		}
		// Language codes 0, 2 and 3 map to en, ar and ur, and any other code leaves the locale
		// unchanged. The texts are read after setLocale so they come from the new locale's
		// resources.
		if (sessionManager.getLang() == 0 ) {
			
			setLocale("en");
			
			tv_language.setText(getResources().getString(
					2131689485));
			tvSignIn.setText(getResources().getString(2131689863));
			tvSignUp.setText(getResources().getString(2131689833));
			
				
		} else if (sessionManager.getLang() == 2) {
			
			setLocale("ar");
			
			tv_language.setText(getResources().getString(
					2131689485));
			tvSignIn.setText(getResources().getString(2131689863));
			tvSignUp.setText(getResources().getString(2131689833));
			
		} else if (sessionManager.getLang() == 3) {
			
			setLocale("ur");
			
			tv_language.setText(getResources().getString(
					2131689485));
			tvSignIn.setText(getResources().getString(2131689863));
			tvSignUp.setText(getResources().getString(2131689833));
		}
	}
	
	public void setLocale(String lang) {
		 // Changes the locale on the app's Resources through updateConfiguration, so strings read
		 // afterwards use the new language; a failure is only logged.
		 try{
		        Locale myLocale = new Locale(lang);
		        Resources res = getResources();
		        DisplayMetrics dm = res.getDisplayMetrics();
		        Configuration conf = res.getConfiguration();
		        conf.locale = myLocale;
		        res.updateConfiguration(conf, dm);
		 }catch(Exception e){
			 Utility.printLog("select_language inside Exception"+e.toString());
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already sent a request, so if it is still pending this call returns at once
		// because of mLanguagesPending.
		mGetAllLanguages();

		if (!sessionManager.getIsDriverLoggedIn()) {
			try {
				Thread splashThread = new Thread() {
					@Override
					public void run() {
						try {
							int waited = 0;
							// Sleeps in 100 ms steps and counts a step only while _active is true,
							// stopping once _splashTime is reached.
							while (_active && (waited < _splashTime)) {
								sleep(100);
								if (_active) {
									waited += 100;
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} finally {
							try {
								SplashActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				};
				splashThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in initLayout, if the layout was ever built.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	public void mGetAllLanguages() {
		// onCreate and onResume both ask; one request at a time is sent and answered.
		if (mLanguagesPending)
			return;
		mLanguagesPending = true;
		JSONObject json = new JSONObject();
		try {
			json.put("ent_user_type", AppConstants.getUserType.value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttp3Connection.doOkHttp3Connection("http://api.example/services.php/getLangueages", OkHttp3Connection.Request_type.POST, json, new OkHttp3Connection.OkHttp3RequestCallback() {
			@Override
			public void onSuccess(String result) {
				// The flag is cleared before parsing so a later call can fetch again even if this
				// response fails to parse.
				mLanguagesPending = false;
				Utility.printLog("the response is : " + result);
				try {
					GetLanguagesPojo mGetLanguagesPojo = new Gson().fromJson(result, GetLanguagesPojo.class);
					mLanguages = mGetLanguagesPojo.getLanguages();
					sessionManager.setRegURL(mGetLanguagesPojo.getDriverSignup());
					Utility.printLog("the response regurl is : " + sessionManager.getRegURL());
					// When the installed version is older than the server's driver version, the
					// layout and a mandatory alert are shown and a logged-in driver is not
					// forwarded.
					if(compareVersions(Utility.currentVersion(SplashActivity.this), mGetLanguagesPojo.getVersions().getAndDriver()) < 0){
						initLayout();
						Utility.ShowManadatoryAlert(getResources().getString(2131689749), SplashActivity.this);
					}else {
						// With the vehicle set or not, a logged-in driver goes to MainActivity and
						// this screen finishes.
						if (sessionManager.getIsDriverLoggedIn()) {
							if (sessionManager.getIsDriverVehicleSet()) {
								// Logged in
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(intent);
								overridePendingTransition(2130771983, 2130771980);
								finish();
							} else {
								// Vehicle not set for logged in driver.
								Intent intent = new Intent(SplashActivity.this, MainActivity.class);
								startActivity(intent);
								overridePendingTransition(2130771983, 2130771980);
								finish();
							}
						} else {
							// Not logged in
							initLayout();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					// On a parse failure only a logged-out driver gets the layout; a logged-in
					// driver waits for the fetch on the next resume.
					if (!sessionManager.getIsDriverLoggedIn())
						initLayout();
				}
			}

			@Override
			public void onError(String error) {
				mLanguagesPending = false;
				Utility.printLog("the response regurl is : error ");
				if (!sessionManager.getIsDriverLoggedIn())
					initLayout();
			}
		});
	}

	// Compares dotted versions part by part as numbers, so 1.3.17 is newer than 1.3.9.
	private static int compareVersions(String installed, String server) {
		// Non-digits are stripped and "0" is prefixed, so an empty part counts as 0, and a missing
		// part also counts as 0. So "1.3" equals "1.3.0", and "1.3.9" compares below "1.3.17"
		// because 9 < 17.
		String[] a = installed.split("\\."), b = server.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int diff = Integer.compare(i < a.length ? Integer.parseInt("0" + a[i].replaceAll("\\D", "")) : 0,
					i < b.length ? Integer.parseInt("0" + b[i].replaceAll("\\D", "")) : 0);
			if (diff != 0)
				return diff;
		}
		return 0;
	}

}
