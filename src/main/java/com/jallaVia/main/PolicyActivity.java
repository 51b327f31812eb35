/*
 * Shows the terms-of-service web page inside the activity_policy layout, with a header back button
 * that closes the screen. onCreate checks connectivity first. When offline it only shows an error
 * dialog whose OK button finishes the activity, and it never creates the WebView. The later
 * lifecycle methods share the webView field and test it for null for that reason: they pause and
 * resume it with the activity and tear it down in onDestroy. Each onStart reports the screen name
 * to Firebase Analytics.
 */
package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PolicyActivity extends RnbBaseActivity {
    /**
     * Set in onCreate before the first onStart, which uses it to record the screen name.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private FrameLayout mainFrame;
    /**
     * Created in code rather than taken from the layout, so it exists only when onCreate got past
     * the network check.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // [START shared_app_measurement]
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // [END shared_app_measurement]

        //タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must come after requestWindowFeature, since Android rejects window feature requests once
        // content has been set.
        setContentView(R.layout.activity_policy);

        // 下部ボタンのフラグ設定
        initBottomNavigation(0, false);

        // インターネットに接続できない
        if (!RnbModel.checkNetwork(this)) {
            showServerErrorDialog();
            // Returning here leaves webView and mainFrame null, which the null checks in onResume,
            // onPause and onDestroy rely on.
            return;
        }

        ImageView btnBack = (ImageView)findViewById(R.id.btnHeaderBack);
        //クリックイベントを追加する
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 表示Webコンテンツセット
        mainFrame = (FrameLayout)findViewById(R.id.contents_frame);
        // The WebView is added at index 0 of the frame, so it is drawn beneath any views the
        // layout already places there, and it fills the frame in both directions.
        webView = new WebView(this);
        // レイアウトを追加する
        mainFrame.addView(webView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl("https://app.tvstation.example/app/SpAppMng/web/terms_of_service.php");
    }

    /**
     * サーバへ接続できない時のダイアログ
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 画面を閉じる
                        finish();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // [START set_current_screen]
        mFirebaseAnalytics.setCurrentScreen(this, "PolicyActivity", null);
        // [END set_current_screen]
    }

    /**
     * Resume or Restart時の処理
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * アプリがバックグランドに回る時点で、URLのロードをストップさせる
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (webView != null) {
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (webView != null) {
            // Detaches the WebView from its parent and clears its clients before destroy(), then
            // drops the reference so any later lifecycle call skips this block.
            mainFrame.removeView(webView);
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }
}
