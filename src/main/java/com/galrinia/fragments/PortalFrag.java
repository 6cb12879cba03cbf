/*
 * Loads the dashboard address held in the session into a WebView with JavaScript on and keeps
 * every followed link inside that WebView. A non-cancelable progress dialog is shown in onCreate
 * and dismissed when a page finishes or in onDestroy. The back image steps back through the
 * WebView history and, once none is left, reopens MainActivity with clear-top and finishes the
 * hosting activity.
 */
package com.galrinia.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galrinia.driverapp.MainActivity;
import com.galrinia.driverapp.R;
import com.galrinia.utility.SessionManager;
import com.galrinia.utility.Utility;

public class PortalFrag extends Fragment {
    private ProgressDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before the view exists and dismissed in onPageFinished. Since it cannot be
        // cancelled, it stays until the first page finishes loading or the screen goes.
        mDialog = Utility.GetProcessDialog(getActivity());
        mDialog.setMessage(getResources().getString(R.string.dialog_log_in));
        mDialog.setCancelable(false);
        mDialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_portal, null);
        initialization(v);
        return v;
    }

    private void initialization(View v) {
        SessionManager sessionMgr = new SessionManager(getActivity());

        final WebView webView = (WebView) v.findViewById(R.id.wv);
        // A WebView holds one client, so this one is replaced by the client set below and its
        // onPageFinished never runs.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {

                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }

            }
        });

        ((ImageView) v.findViewById(R.id.ivBackBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and removes
                    // activities above it.
                    Intent goToHome = new Intent(getActivity(), MainActivity.class);
                    goToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(goToHome);
                    getActivity().finish();
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL itself and returning true keeps navigation in this WebView
                // instead of handing links to another app.
                view.loadUrl(url);
                Utility.printLog("JOHN DOE " + url);
                if (url.contains("summary.php")) {

                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
            }
        });

        Utility.printLog("Portal frag dashboard link "+sessionMgr.getDashBoardLink());
        webView.loadUrl(sessionMgr.getDashBoardLink());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity when the screen
        // goes before a page finishes.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

}
