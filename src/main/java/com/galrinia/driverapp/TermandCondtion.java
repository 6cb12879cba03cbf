/*
 * Shows a screen with a back row and two buttons that open the terms of use or the privacy policy
 * in WebViewActivity. Each button first checks the network and shows an alert when it is
 * unavailable.
 */
package com.galrinia.driverapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinia.utility.Utility;
import com.galrinia.utility.WebViewActivity;

public class TermandCondtion extends FragmentActivity implements View.OnClickListener{

	
	private TextView termbutton,policybutton;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492996);
		getActionBar().hide();
		// The screen transition is applied as this activity opens.
		overridePendingTransition(2130771983, 2130771980);
		
		initLayout();
	}
	
	/**
	 * Initialize the initLayout.
	 */
	private void initLayout(){
		
		Typeface textFont = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		Typeface oswaldFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Light.ttf");

		TextView tv_Heading = (TextView) findViewById(R.id.tv_Heading);
		tv_Heading.setTypeface(textFont);
		
		TextView terms_condition = (TextView)findViewById(R.id.terms_condition);
		terms_condition.setTypeface(oswaldFont);
		
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_Back);
		llBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
		
		termbutton = (TextView)findViewById(R.id.butto_term);
		termbutton.setTypeface(textFont);
		termbutton.setOnClickListener(this);
		
		policybutton = (TextView)findViewById(R.id.butto_policy);
		policybutton.setTypeface(textFont);
		policybutton.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
			// Both buttons share this listener, and the view id selects which page is opened.
			switch (v.getId()) {
				case R.id.butto_term:
					// The page opens only when the network is available; otherwise an alert is
					// shown and no activity starts.
					if (Utility.isNetworkAvailable(TermandCondtion.this))
						startWebActivity("http://admin.example/drv_terms_of_use.php", getResources().getString(2131689878));
					else
						Utility.showAlertDialog(getResources().getString(2131689901),
								getResources().getString(2131689770), TermandCondtion.this);

					break;
				case R.id.butto_policy:
					if (Utility.isNetworkAvailable(TermandCondtion.this))
						startWebActivity("http://admin.example/drv_privacy_policy.php", getResources().getString(2131689821));
					else
						Utility.showAlertDialog(getResources().getString(2131689901),
								getResources().getString(2131689770), TermandCondtion.this);


					break;

				default:
					break;
			}
	}
	
	/**
	 * Start web activity showing the given page.
	 * 
	 * @param url
	 * @param title
	 */
	private void startWebActivity(String url, String title) {
		
		// WebViewActivity receives the page address under "web_url" and the heading under "TITLE".
		Intent webIntent = new Intent(TermandCondtion.this, WebViewActivity.class);
		webIntent.putExtra("web_url", url);
		webIntent.putExtra("TITLE", title);
		startActivity(webIntent);
		overridePendingTransition(2130771983, 2130771980);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
