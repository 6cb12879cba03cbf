/*
 * Runs the About screen: it hides the action bar, applies fonts, shows a fixed version string and
 * wires tap handlers. Back closes the screen with a slide animation, and Terms opens the terms
 * screen. The website, rate-us and Facebook rows first check the network, and show an alert dialog
 * instead of launching anything when offline.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinia.utility.Utility;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			// getActionBar returns null when the theme has no action bar, and the exception is
			// caught so the screen still loads.
			getActionBar().hide();
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		initLayout();
	}

	/**
	 * This method is write for set initial settings.
	 * like gettypeface,set text ,set onclick etc
	 */
	private void initLayout() {

	//create typeface
		final Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Hind-Regular_0.ttf");
		Typeface typeFaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Hind-Medium_0.ttf");

	//widget identitiaction
    final TextView tv_desc= (TextView) findViewById(R.id.tvCwaGalriNia);
	final TextView tv_LinkOfWeb= (TextView) findViewById(R.id.tvLinkOfWeb);
		final TextView tv_title= (TextView) findViewById(R.id.tvTermsConditions);
		final TextView tv_termsConditionDesc= (TextView) findViewById(R.id.tvTermsConditionsDesc);
		final TextView tv_developedBy=(TextView) findViewById(R.id.tvDevelopedBy);
		final TextView tv_ProperCourierTech=(TextView)findViewById(R.id.tvProperCourier);
		ImageView iv_appIcon = (ImageView) findViewById(R.id.imgIcon);
		final TextView tv_version= (TextView) findViewById(R.id.tvVersion);
	final LinearLayout LinearLayout_back = (LinearLayout) findViewById(R.id.llBack);
		final RelativeLayout RelativeLayout_rateUs= (RelativeLayout) findViewById(R.id.llRateUs);
		final RelativeLayout RelativeLayout_facebook = (RelativeLayout) findViewById(R.id.llFB);

	//setting typeface and text
		tv_desc.setTypeface(typeFaceRegular);//typeface declare
		tv_LinkOfWeb.setTypeface(typeFaceRegular);
		tv_termsConditionDesc.setTypeface(typeFaceRegular);
		tv_developedBy.setTypeface(typeFaceRegular);
		tv_ProperCourierTech.setTypeface(typeFaceRegular);
		tv_title.setTypeface(typeFaceMedium);
		// The version shown is a fixed string, not read from the package info.
		tv_version.setText("Version 2.0.8");


	//on click
		LinearLayout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//for slide left to right transition
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});

   //set onclick listener on the website link
        tv_LinkOfWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection the browser is never started, and only the alert appears.
                if (Utility.isNetworkAvailable(AboutActivity.this)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://www.examplecompany.example/"));
                    startActivity(i);
                } else {
                    Utility.showAlertDialog(getString(R.string.title_dialog), getString(R.string.network_message), AboutActivity.this);
                }

            }
        });

		//for Rate us, falls back to the web store if the market app is missing
		RelativeLayout_rateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//open play store when rateus is clicke
				if (Utility.isNetworkAvailable(AboutActivity.this)) {
					// The market scheme is handled by an installed store app. If none exists,
					// startActivity throws ActivityNotFoundException, and the catch opens the
					// store's web page instead.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
				} else {
					Utility.showAlertDialog(getString(R.string.title_dialog), getString(R.string.network_message), AboutActivity.this);
				}
			}
		});
		//for facebook

		RelativeLayout_facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Utility.isNetworkAvailable(AboutActivity.this)) {
					try {
						// getPackageInfo throws when the Facebook app is not installed, and the
						// catch below then opens the page in a browser.
						int versionCode = getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
						// Version codes at or above this value get the deep link that wraps the
						// page URL. A lower code, such as 3002849, opens the plain URL.
						if (versionCode >= 3002850) { //newer versions of fb app
							Uri uri = Uri.parse("fb://facewebmodal/f?href="
									+ "https://www.facebook.com/examplecompanypage/");

							Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);

							startActivity(facebookIntent);
						} else { //older versions of fb app
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse("https://www.facebook.com/examplecompanypage/"));
							startActivity(i);
						}
					} catch (Exception e) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse("https://www.facebook.com/examplecompanypage/"));
						startActivity(i);
					}

				} else {
					Utility.showAlertDialog(getString(R.string.title_dialog), getString(R.string.network_message), AboutActivity.this);
				}
			}
		});

		// Looked up here rather than with the other widgets, but it is still found after
		// setContentView.
		RelativeLayout RelativeLayout_termsAndCondition = (RelativeLayout) findViewById(R.id.rlTermsConditions);
		RelativeLayout_termsAndCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in = new Intent(AboutActivity.this, TermandCondtion.class);//go forward
				startActivity(in);
				// Slides in from the right, the opposite of the back animation.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
    }
}
