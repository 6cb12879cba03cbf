/*
 * Displays a web page inside the app: the title text takes the launching intent's title extra, the
 * back text finishes the activity, and the WebView loads the URL extra with JavaScript enabled.
 */
package com.galrinia.utility;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrinia.driverapp.R;

/**
 * Shows the page of extra "web_url" in a WebView under the title of extra "TITLE"; the back
 * control closes the screen.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        TextView tv_title = (TextView) findViewById(R.id.tv_web_title);
        tv_title.setText(getIntent().getStringExtra("TITLE"));

        findViewById(R.id.tv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getIntent().getStringExtra("web_url");
        // Without the URL extra the WebView stays blank, and loadUrl is never called with null.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
