/*
 * Builds a full-screen WebView in onCreate and loads the URL from the intent. JavaScript is turned
 * on, and a plain WebViewClient makes links open inside this view rather than being handed to
 * another app.
 */
package com.talbemex.DMSUtils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page whose URL comes in the "URITag" extra.
 */
public class DMSWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URITag"));
    }
}
