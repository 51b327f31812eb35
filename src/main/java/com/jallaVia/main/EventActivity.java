/*
 * Shows the event page in a WebView, but only after a network check; without a network it shows an
 * error dialog whose OK button closes the screen. Every link the user taps is intercepted. Links
 * on the service's own host open in WebViewActivity with a fixed title, and all other links are
 * handed to an external app through ACTION_VIEW. The MENU key press is consumed, and the screen
 * name is reported to analytics on each start.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EventActivity extends RnbBaseActivity {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This is filled with the default display's metrics in onCreate.
     */
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_event);

        // 下部のナビゲーション選択状態
        initBottomNavigation(0, false);

        // 非推奨
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 通信可否チェック
        if (!RnbModel.checkNetwork(EventActivity.this)) {
            showServerErrorDialog();
            return;
        }

        ImageView headerBackImageView = findViewById(R.id.btnHeaderBack);
        headerBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is called before the page load starts.
        RnbModel.setDeviceInfoCookies(EventActivity.this);

        WebView webView = findViewById(R.id.eventWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Together with the wide viewport and overview mode, a scale of 1 starts the page zoomed
        // out to fit the screen width.
        webView.setInitialScale(1);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // This lets http resources load inside the https page.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        String url = "https://app.broadcast.example/app/SpAppMng/view/EventSmpPage.php?utm_campaign=app_event&utm_source=app_right&utm_medium=app";

        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);

        // The initial loadUrl call does not pass through shouldOverrideUrlLoading; only later
        // navigations do.
        webView.setWebViewClient(new WebViewClient() {

            // This String overload is called on older API levels. The WebResourceRequest overload
            // below is called on newer ones, and both funnel into the same handler.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
    }

    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * It returns true for every URL, so the WebView never navigates on its own. The host check is
     * a substring match, so "sub.broadcast.example" matches, while a URL without a host, such as
     * mailto:, goes to the external path.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        if (host != null && host.contains("broadcast.example")) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "イベント情報");
            startActivity(intent);
            return true;
        }

        // The return value of startActivitySafely is ignored here.
        startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    /**
     * It always returns false. When no app can handle the intent, for example for an unknown
     * scheme, the ActivityNotFoundException is only logged.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }

        return false;
    }

    /**
     * MENUキーを無効化
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the MENU key-down event is consumed; the matching key-up and all other keys go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including when the user returns from WebViewActivity, so each
        // return is logged as a screen view.
        mFirebaseAnalytics.setCurrentScreen(this, "EventActivity", null);
    }
}
