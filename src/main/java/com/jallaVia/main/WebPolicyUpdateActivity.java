/*
 * Shows the revised terms page in a WebView and records the user's agreement. onCreate checks the
 * network, keeps the isYouTubeLive flag to pass on, loads the fixed terms page, and sends every
 * link that page follows to the external viewer, so the WebView never leaves it. The agree button
 * stores the agreement flag, updates analytics user properties, then starts MainActivity with the
 * flag and finishes. onResume shows a notice dialog once per activity instance, but only after the
 * WebView was set up.
 */
package com.jallaVia.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.FirebaseUserPropety;

public class WebPolicyUpdateActivity extends RnbBaseActivity {

    WebView webView;

    /**
     * Only carried through to MainActivity when the user agrees.
     */
    boolean isYouTubeLive;

    /**
     * Not saved in instance state, so a recreated activity starts at false and shows the notice
     * again.
     */
    private boolean isPolicyNoticeShown;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_policy_update);
        //端末の機能確認
        if (!RnbModel.checkNetwork(this)) {
            showServerErrorDialog();
            // Returning here leaves webView null, so onResume neither shows the notice nor resumes
            // a WebView.
            return;
        }

        //YouTubeライブ対応
        Intent intent = getIntent();
        isYouTubeLive = intent.getBooleanExtra("isYouTubeLive", false);

        //「×」ボタン押下の処理
        ImageView btnClose = findViewById(R.id.ic_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        TextView pageTitletText = findViewById(R.id.pageTitleText);
        pageTitletText.setText("ご確認をお願いします");

        RnbModel.setDeviceInfoCookies(this);

        webView = this.findViewById(R.id.webView);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);

        webView.loadUrl("https://ap.broadcaster.example/app/SpAppMng/web/terms_of_service.php");

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String afterUrl) {
                return commonShouldOverrideUrlLoading(afterUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }
        });

        //Web画面の表示
        webView.setVisibility(View.VISIBLE);

        //同意ボタン押下の処理
        View btnTermsButtonYes = findViewById(R.id.webTermsButtonYes);
        btnTermsButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps can't start MainActivity more than once.
                v.setEnabled(false);
                SharedPreferences sharedPref = SpAppPref.getPref(WebPolicyUpdateActivity.this);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("HAS_LOG_AGREEMENT", true);
                // apply updates the in-memory values at once and writes to disk in the background,
                // so reads through sharedPref on the next lines already see the flag.
                editor.apply();

                FirebaseUserPropety firebaseUserPropety = new FirebaseUserPropety();
                firebaseUserPropety.setAppUserPropety(sharedPref, mFirebaseAnalytics);

                Intent intent = new Intent(getApplication(), MainActivity.class);
                intent.putExtra("isYouTubeLive", isYouTubeLive);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Every link is opened outside the app, and returning true keeps the WebView on the terms
     * page.
     */
    private boolean commonShouldOverrideUrlLoading(String afterUrl) {
        Uri onelinkUri = Uri.parse(afterUrl);
        startActivitySafely(new Intent(Intent.ACTION_VIEW, onelinkUri));
        return true;
    }

    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    private void showServerErrorDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.alert_message_network_error);
        alertDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        alertDialog.create().show();
    }

    /* アクティビティのライフサイクル */

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set before showing, so later resumes, e.g. returning from the external
        // viewer, don't show the dialog again.
        if (webView != null && !isPolicyNoticeShown) {
            isPolicyNoticeShown = true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("プライバシーポリシーを改訂しましたのでご確認くださ" +
                    "い");
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();
        }

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Stops any load in progress before pausing the WebView.
            webView.stopLoading();
            webView.onPause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the activity ends, and setting it to null makes the lifecycle
        // null checks skip it.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
