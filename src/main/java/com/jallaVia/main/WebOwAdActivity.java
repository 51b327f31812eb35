package com.jallaVia.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * オファーウォール: the offer-wall page of extra "url" (built by OwAdManager). Pages on the
 * offer wall's own host stay in this screen; the offers it links to (stores, advertisers) open in
 * an external app.
 */
public class WebOwAdActivity extends WebViewActivity {

    private String mOwHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView is null when onCreate stopped at the network error.
        if (webView == null) {
            return;
        }
        String url = getIntent().getStringExtra(INTENT_ACTION_EXTRA_URL);
        mOwHost = (url == null) ? null : Uri.parse(url).getHost();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return owShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return owShouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
    }

    private boolean owShouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        if ((url.startsWith("http:") || url.startsWith("https:"))
                && mOwHost != null && mOwHost.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
