/*
 * Shows a registration page, whose URL is kept in the session, inside a WebView, with a wait
 * dialog that cannot be cancelled and stays up until a page finishes loading.
 */
package com.galrinia.driverapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

public class RegisterActWithWebView extends Activity {

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_with_webview);
        mDialog = Utility.GetProcessDialog(this);

        mDialog.setMessage(getResources().getString(R.string.dialog_pleasewait));
        mDialog.setCancelable(false);
        mDialog.show();
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overridePendingTransition(R.anim.activity_in_slide_up_in, R.anim.activity_out_slide_out);
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.nba_registration_webview);
        // onPageFinished fires after each page load, so the first call closes the dialog and later
        // calls repeat the dismiss on a closed dialog.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
            }
        });
        SessionManager sessionManager = new SessionManager(this);
        webView.loadUrl(sessionManager.getRegURL());
        // JavaScript and file access are turned on, while pages loaded from file URLs may not read
        // other files or cross-origin content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
}
