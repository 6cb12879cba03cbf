/*
 * Lets a logged-in driver pick a vehicle from the workplaces stored with the login details and
 * bind it on the server, or log out. The plate search rebuilds the list the adapter shows and
 * clears any stored vehicle id, and the adapter reports chosen service ids back through ServiceId.
 * The update button posts the manager id, services and vehicle id, and mUpdateVehicleIDHandler
 * either stores city and vehicle type and restarts into MainActivity or wipes the session and
 * returns to SplashActivity. Logout runs in three steps: a confirm dialog, then logoutRequest,
 * then logoutResponseHandler.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrinia.adapter.AdapterVehicleList;
import com.galrinia.pojo.UpdateVehicleIDResponse;
import com.galrinia.pojo.Workpalce;
import com.galrinia.utility.AppConstants;
import com.galrinia.utility.OkHttp3Connection;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;
import com.galrinia.utility.VariableConstants;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehicle extends Activity implements AdapterVehicleList.ReturnServiceId1 {

	/**
	 * Full workplace list from the stored login details; search reads it and never changes it, so
	 * every filter starts from all vehicles.
	 */
	private ArrayList<Workpalce> mWorkplace;
	private AdapterVehicleList adapterVehicleList;
	private SessionManager sessionMgr;
	private ProgressDialog pDialog;
	/**
	 * Service ids last reported by the adapter through ServiceId; stays null until that callback
	 * runs.
	 */
	private ArrayList<String> vehicleServiceId;
	 /**
	  * The list the adapter was built with; search clears and refills this same instance so the
	  * adapter's reference stays valid.
	  */
	 private ArrayList<Workpalce> filteredWorkplace = new ArrayList<>();

     @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492999);
		 
		 try {
			// The catch keeps a missing action bar from aborting the rest of the setup.
			getActionBar().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pDialog = Utility.GetProcessDialog(SelectVehicle.this);
		sessionMgr = new SessionManager(SelectVehicle.this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Hind-Regular_0.ttf");
		Typeface fontTextBold = Typeface.createFromAsset(getAssets(),
				"fonts/Hind-Medium_0.ttf");

		TextView header_Menu = (TextView) findViewById(R.id.header_Menu);
		header_Menu.setTypeface(fontTextBold);
		TextView goToLoginMap = (TextView) findViewById(R.id.update);
		ListView list = (ListView) findViewById(R.id.vehicle_List);
		mWorkplace = sessionMgr.getLoginDetail().getWorkpalce();
		// Starts with a copy of every workplace so the screen opens unfiltered.
		filteredWorkplace.addAll(mWorkplace);
		adapterVehicleList = new AdapterVehicleList(this, filteredWorkplace, this);
		list.setAdapter(adapterVehicleList);

		goToLoginMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tap does nothing until a vehicle id is stored in the session; search resets
				// that id to empty.
				if (!sessionMgr.getVehicleID().isEmpty()) {
					// When SERVICE_SELECTED is set a toast is shown instead of the request;
					// ServiceId sets the flag back to false.
					if(!VariableConstants.SERVICE_SELECTED)
					mUpdateVehicleId();
					else
					Toast.makeText(SelectVehicle.this, "" + getResources().getString(2131689856), Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		TextView btn_logout = (TextView) findViewById(R.id.btn_logout);
		btn_logout.setTypeface(font);
		btn_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two strings become the title and message of the confirm dialog built in
				// aD_LogoutUser.
				aD_LogoutUser(getResources().getString(2131689746),
						getResources().getString(2131689747));
			}
		});

        EditText et_search = (EditText) findViewById(R.id.et_searchvehicle);

        et_search.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Filters again after every edit, including when the field is emptied.
                search(s.toString());
            }

        });
	}

	@Override
	public void ServiceId(ArrayList<String> ServiceId) {
		vehicleServiceId = ServiceId;
		// Clearing the flag lets the next update tap send the request instead of showing the
		// toast.
		VariableConstants.SERVICE_SELECTED = false;
	}

	private void search(String searchString) {

        // Case-insensitive substring match on the licence plate: typing "ab" keeps a plate
        // "XAB12", because both sides are lowercased before contains. An empty string restores the
        // full list.
        filteredWorkplace.clear();
        if(!searchString.isEmpty()) {
            for (Workpalce wp : mWorkplace) {

                if (wp.getLicPlateNum().toLowerCase(Locale.ENGLISH).contains(searchString.toLowerCase())) {
                    filteredWorkplace.add(wp);
                }
            }
        }else
            filteredWorkplace.addAll(mWorkplace);

        // Filtering drops any earlier pick, so the driver must select a vehicle again before the
        // update button acts.
        sessionMgr.setVehicleID("");
        adapterVehicleList.isVehicleSet = false;
        adapterVehicleList.notifyDataSetChanged();
    }

	/**
	 * to update vehicle for mid
	 */
	public void mUpdateVehicleId() {

		// The dialog is not cancelable, and it stays up until one of the request callbacks
		// dismisses it.
		pDialog.setMessage(getResources().getString(2131689812));
		pDialog.setCancelable(false);
		pDialog.show();

		// With no reported services the loop below runs zero times and ent_services is sent as an
		// empty string.
		if (vehicleServiceId == null) {
			vehicleServiceId = new ArrayList<String>();

		}
		String serviceid = "";
		// Joins the ids with commas and no trailing comma: ["3","7"] becomes "3,7".
		for (int i = 0; i < vehicleServiceId.size(); i++) {

			serviceid = serviceid + vehicleServiceId.get(i);
			if (i < vehicleServiceId.size() - 1) {
				serviceid = serviceid + ",";
			}
		}
		JSONObject params = new JSONObject();

		try {
			params.put("ent_mid", sessionMgr.getMID());
			params.put("ent_lang", "0");
			params.put("ent_services", serviceid);
			params.put("ent_vehicle_id", sessionMgr.getVehicleID());

			Utility.printLog("the requst: " + params.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both callbacks dismiss the progress dialog; onError only logs, so the driver stays on
		// this screen and can tap again.
		OkHttp3Connection.doOkHttp3Connection("http://api.example/services.php/DefaultWorkplaceForDriver",
				OkHttp3Connection.Request_type.POST, params,
				new OkHttp3Connection.OkHttp3RequestCallback() {
					@Override
					public void onSuccess(String result) {
						if (pDialog != null) {
							pDialog.dismiss();
							pDialog.cancel();
						}
						Utility.printLog("Select Vehicle Response = " + result);
						mUpdateVehicleIDHandler(result);

					}

					@Override
					public void onError(String error) {
						if (pDialog != null) {
							pDialog.dismiss();
							pDialog.cancel();
						}
						Utility.printLog("Select Vehicle Error" + error);
					}
				});
	}

	/**
	 * for handle update vehicle response
	 * 
	 * @param result
	 */
	private void mUpdateVehicleIDHandler(String result) {

		UpdateVehicleIDResponse mUpdateVehicleIDResponse = new Gson().fromJson(
				result, UpdateVehicleIDResponse.class);
		// Success needs errFlag "0" together with errNum "23". The city id and vehicle type are
		// then saved, the vehicle-set flag is raised, the cached login detail is cleared, and
		// MainActivity opens as the root of a fresh task.
		if ("0".equals(mUpdateVehicleIDResponse.getErrFlag())
				&& "23".equals(mUpdateVehicleIDResponse.getErrNum())) {
			sessionMgr.setCityId(mUpdateVehicleIDResponse.getCityid());
			sessionMgr.setVehTypeId(mUpdateVehicleIDResponse.getTp());
			sessionMgr.setIsDriverVehicleSet(true);
			sessionMgr.setLoginDetail(null);
			Intent intent = new Intent(SelectVehicle.this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(2130771983, 2130771980);
		} else if("1".equals(mUpdateVehicleIDResponse.getErrFlag())){
			VariableConstants.isLogout = true;
			sessionMgr.clearSharedPrefs();
			Intent intent = new Intent(SelectVehicle.this, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(2130771983, 2130771980);
		}
	}
	
	private void aD_LogoutUser(String title, String message) {
		// Builds a dialog that cannot be cancelled. The negative button, labelled with the same
		// string as the title, confirms and calls logoutRequest; the positive button only closes
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(SelectVehicle.this);
		// Set Dialog Title
		builder.setTitle(title);
		// Set Dialog Message
		builder.setMessage(message)
				// Confirm button, logs out
				.setNegativeButton(getResources().getString(2131689746),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								logoutRequest();
							}
						})
				// Cancel button
				.setPositiveButton(getResources().getString(eu.janmuller.android.simplecropimage.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

		AlertDialog logoutDialog = builder.create();
		logoutDialog.setCancelable(false);
		logoutDialog.show();

	}
	
	// Sends the logout request.
		private void logoutRequest() {

			try {
				// Showing the dialog sits in its own try so a failure there does not stop the
				// request below.
				pDialog.setCancelable(false);
				pDialog.setMessage(getResources().getString(2131689744));
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The current GMT time is sent as ent_date_time.
			String dateTime = Utility.getCurrentGmtTime();

			JSONObject params = new JSONObject();

			try {
				params.put("ent_sess_token",
						sessionMgr.getSessionToken());
				params.put("ent_dev_id", sessionMgr.getDeviceId());
				params.put("ent_user_type", "" + AppConstants.getUserType.value);
				params.put("ent_date_time", dateTime);

				Utility.printLog("ProfileFragment  getParams: " + params.names());

				// As in mUpdateVehicleId, both callbacks dismiss the dialog, and only a successful
				// response goes on to the handler.
				OkHttp3Connection.doOkHttp3Connection("https://api.example/services.php/logout",
						OkHttp3Connection.Request_type.POST, params,
						new OkHttp3Connection.OkHttp3RequestCallback() {
							@Override
							public void onSuccess(String result) {
								if (pDialog != null) {
									pDialog.dismiss();
									pDialog.cancel();
								}
								Utility.printLog("ProfileFragment Response = "
										+ result);

								logoutResponseHandler(result);

							}

							@Override
							public void onError(String error) {
								if (pDialog != null) {
									pDialog.dismiss();
									pDialog.cancel();
								}
								Utility.printLog("ProfileFragment Error" + error);
							}
						});

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * handle the logout response here.
		 */
		private void logoutResponseHandler(String rcvdJsonResponse) {

			Utility.printLog("ProfileFragment logoutResponseHandler: "
					+ rcvdJsonResponse);
			// A null or empty body is logged and ignored, leaving the driver on this screen.
			if (rcvdJsonResponse == null || "".equals(rcvdJsonResponse)) {
				Utility.printLog("ProfileFragment logoutResponseHandler rcvdJsonResponse == null or empty");
				return;
			}

			try {
				JSONObject json = new JSONObject(rcvdJsonResponse);
				// getInt and getString throw when a key is missing; the catch at the end swallows
				// that, and nothing else happens.
				int errNum = json.getInt("errNum");
				String errMsg = json.getString("errMsg");
				int errFlag = json.getInt("errFlag");
				// errFlag 0 with errNum 29 means logged out: the server message is toasted, the
				// session is cleared and SplashActivity opens in a cleared task.
				if (errFlag == 0 && errNum == 29) {
					Toast.makeText(SelectVehicle.this, errMsg,Toast.LENGTH_LONG)
							.show();
					VariableConstants.isLogout = true;
					sessionMgr.clearSharedPrefs();
					Intent intent = new Intent(SelectVehicle.this,
							SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
					overridePendingTransition(2130771983,
							2130771980);
				} else {
					// errFlag 1 is passed with its code and message to
					// Utility.apiErrorResponseHandler; any other flag only toasts the message.
					if (errFlag == 1) {
						Utility.apiErrorResponseHandler(SelectVehicle.this, errNum,
								errMsg);
					} else {
						Toast.makeText(SelectVehicle.this, errMsg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


}
