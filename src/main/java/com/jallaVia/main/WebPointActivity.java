/*
 * Hosts a web point service in a WebView and routes each navigation the page attempts. onCreate
 * checks the network, wires the back and close buttons, reads url, title and the from-Hosuu flag
 * from the launching Intent, configures the WebView and installs a client whose onPageStarted logs
 * one analytics event per distinct page file name and, on the exchange-confirm page, preloads an
 * interstitial ad. Both shouldOverrideUrlLoading overloads funnel into
 * commonShouldOverrideUrlLoading, which returns false to let the WebView load a URL itself, or
 * true after opening another screen, the external viewer, or the preloaded ad first. The ad field
 * is written by the load callback and consumed by that router, and the lifecycle methods pause,
 * resume and release the WebView.
 */
package com.jallaVia.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class WebPointActivity extends RnbBaseActivity {
    WebView webView;
    /**
     * File name of the last page that started loading, compared in onPageStarted so reloading the
     * same page logs its event only once.
     */
    String currentPage = "";
    /**
     * Set from the launching Intent; changes what the close button and the pedometer link do.
     */
    Boolean isFromHosuu = false;
    static final String INTENT_ACTION_FROM_HOSUU = "from_hosuu";

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_point);

        // フッターナビ
        initBottomNavigation(0, false);
        //端末の機能確認
        if (!RnbModel.checkNetwork(this)) {
            // Returning here skips all view and WebView setup, so webView stays null and the null
            // checks in the lifecycle methods and key handling rely on that.
            showServerErrorDialog();
            return;
        }

        //「戻る」ボタン押下の処理
        ImageView returnButton = (ImageView) findViewById(R.id.btnHeaderBack);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through the WebView's page history first and only closes the screen
                // once there is nothing to go back to.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        //「閉じる」ボタン押下の処理
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the Hosuu screen, finishing simply returns there; otherwise
                // MainActivity is brought forward instead.
                if (isFromHosuu) {
                    finish();
                } else {
                    Intent intent = new Intent(WebPointActivity.this, MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, every activity above
                    // it is removed, so the user lands on it rather than on a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
        TextView pageTitletText = (TextView) findViewById(R.id.pageTitleText);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        if(title !=null){
            pageTitletText.setText(title);
        }
        isFromHosuu = intent.getBooleanExtra(INTENT_ACTION_FROM_HOSUU, false);

        RnbModel.setDeviceInfoCookies(this);

        webView = (WebView) this.findViewById(R.id.webView);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes the RnbJavascriptInterface object to page scripts under the name rnbapp; this
        // only works because JavaScript is enabled on the previous line.
        webView.addJavascriptInterface(new RnbJavascriptInterface(WebPointActivity.this), "rnbapp");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDomStorageEnabled(true);
        // Cache-first mode, but clearCache(true) right after empties the cache including disk
        // files, so only resources fetched during this session can be served from it.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.clearCache(true);

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
        });


        webView.setWebViewClient(new WebViewClient() {
            // This String overload is the one called on older API levels; the WebResourceRequest
            // overload below replaces it from API 24, and both share one routing method.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String afterUrl) {
                return commonShouldOverrideUrlLoading(afterUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // ファイル名を取得
                try {
                    URL page = new URL(url);
                    // getName keeps only the last path segment, e.g. a path ending in
                    // "/point/mypage.php" gives "mypage.php"; a URL that fails to parse skips
                    // logging entirely.
                    String filename = FilenameUtils.getName(page.getPath());
                    if (!currentPage.equals(filename) && filename != null) {
                        // 表示ページでイベントログを発行
                        if (filename.equals("user_reg.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_reg_input", new Bundle());
                        } else if (filename.equals("user_conf.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_reg_confirm", new Bundle());
                        } else if (filename.equals("user_comp.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_reg_complete", new Bundle());
                        } else if (filename.equals("howto.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_howto", new Bundle());
                        } else if (filename.equals("terms_of_service.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_terms", new Bundle());
                        } else if (filename.equals("mypage.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_mypage", new Bundle());
                        } else if (filename.equals("point_about.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_point_about", new Bundle());
                        } else if (filename.equals("point_log.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_point_log", new Bundle());
                        } else if (filename.equals("index.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_login", new Bundle());
                        } else if (filename.equals("user_less.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_id_less", new Bundle());
                        } else if (filename.equals("pass_less.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_pass_less", new Bundle());
                        } else if (filename.equals("userinfo_ref.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_user_ref", new Bundle());
                        } else if (filename.equals("userinfo_upd.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_user_upd", new Bundle());
                        } else if (filename.equals("userinfo_conf.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_user_confirm", new Bundle());
                        } else if (filename.equals("userinfo_comp.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_user_complete", new Bundle());
                        } else if (filename.equals("pass_edit.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_pass_edit", new Bundle());
                        } else if (filename.equals("pass_comp.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_pass_complete", new Bundle());
                        } else if (filename.equals("ex_list.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_ex_list", new Bundle());
                        } else if (filename.equals("ex_item.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_ex_item", new Bundle());
                        } else if (filename.equals("ex_app.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_ex_app", new Bundle());
                        } else if (filename.equals("ex_conf.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_ex_confirm", new Bundle());

                            // インタースティシャル広告をリクエストする
                            AdRequest adRequest = new AdRequest.Builder().build();
                            InterstitialAd.load(WebPointActivity.this, getString(R.string.admob_app_unit_interstitial_point), adRequest,
                                    new InterstitialAdLoadCallback() {

                                        @Override
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            mInterstitialAd = interstitialAd;
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            // Cleared on failure so the router falls through to a
                                            // plain page load instead of trying to show an ad.
                                            mInterstitialAd = null;
                                        }
                                    });
                        } else if (filename.equals("ex_comp.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_ex_complete", new Bundle());
                        } else if (filename.equals("input_code.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_input_code", new Bundle());
                        } else if (filename.equals("code_check.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_code_check", new Bundle());
                        } else if (filename.equals("user_del_conf.php")) {
                            mFirebaseAnalytics.logEvent("rnb_point_user_del_confirm", new Bundle());
                        }
                        // Updated even when no event matched, so moving to an unlisted page and
                        // back still logs the listed page again.
                        currentPage = filename;
                    }
                } catch (MalformedURLException e1) {
                }
            }

        });

        //Web画面の表示
        webView.setVisibility(View.VISIBLE);
    }
    /**
     * Loaded ad waiting to be shown; set by the load callback in onPageStarted and cleared once
     * shown, failed or not loaded.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Returns false to let the WebView load afterUrl itself and true when this activity handled
     * it. The two app schemes are checked first, then http and https links, and any other scheme
     * goes to the external viewer.
     */
    private boolean commonShouldOverrideUrlLoading(String afterUrl) {
        if (afterUrl.startsWith("rnbapp://pedometer_steps")) {
            mFirebaseAnalytics.logEvent("rnb_point_pedometer", new Bundle());
            // Coming from the Hosuu screen, the pedometer link just closes this screen to return
            // there.
            if (isFromHosuu) {
                finish();
                return true;
            }

            SharedPreferences sharedPref = SpAppPref.getPref(WebPointActivity.this);
            String sp_rnb_id = sharedPref.getString("rnb_id", "");
            String userName = sharedPref.getString("pointUserName", ""); //ユーザ名

            // The default true means that when the key was never stored, the sensor-based screen
            // is chosen.
            boolean isSpStepSensorAvailable = sharedPref.getBoolean("sp.stepsensor.available", true);
            if (isSpStepSensorAvailable) {
                //歩数会員情報送信画面
                Intent newapp = new Intent(WebPointActivity.this, WebHosuuActivity.class);
                String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid=" + sp_rnb_id;
                // The user name is appended only when one is stored, and Uri.encode escapes it,
                // e.g. a space becomes %20.
                if (!"".equals(userName)) {
                    url += "&user_name=" + Uri.encode(userName);
                }
                newapp.putExtra("url", url);
                startActivity(newapp);
            } else {
                Intent step2 = new Intent(WebPointActivity.this, WebManualHosuuActivity.class);
                step2.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=" + sp_rnb_id);
                startActivity(step2);
            }

            return true;
        } else if (afterUrl.startsWith("in-app://point-qr/")) {
            mFirebaseAnalytics.logEvent("rnb_point_qr", new Bundle());
            //QRリーダーへ遷移
            Intent newapp = new Intent(WebPointActivity.this, QrPointActivity.class);
            startActivitySafely(newapp);
            return true;
        } else if ((afterUrl.startsWith("http:"))
                || (afterUrl.startsWith("https:"))) {
            Uri afterUri=Uri.parse(afterUrl);

            //「アプリ内遷移」「外部ブラウザ遷移」切分けパラメータ
            //URLのパラメータで"imagelink_in_app"が付随されていたら、以下処理を行う
            String imagelink_in_app = afterUri.getQueryParameter("imagelink_in_app");

            // getQueryParameter gives null when the parameter is absent; that case, and values
            // other than "1" and "0", fall through to the host check below.
            if(imagelink_in_app != null){
                //imagelink_in_appが1の場合は
                //アプリ内処理（webview）を行う
                if("1".equals(imagelink_in_app)){
                    //webviewが使用されているactivityへのintent発行
                    Intent newapp=new Intent(WebPointActivity.this,AllAllowWebViewActivity.class);

                    //URL
                    newapp.putExtra("url", afterUrl);

                    //アプリ内遷移
                    startActivity(newapp);
                    return true;
                }
                //"0"の場合
                //外部ブラウザ遷移（intent.action.VIEW）を行う
                else if("0".equals(imagelink_in_app)){
                    startActivitySafely(new Intent(Intent.ACTION_VIEW, afterUri));
                    return true;
                }
            }

            Uri onelinkUri = Uri.parse(afterUrl);
            String targetHost = onelinkUri.getHost();
            // Only these two domains and their subdomains stay in the app; any other host goes to
            // the external viewer below.
            if (targetHost != null && (hostMatches(targetHost, "broadcaster.example") || hostMatches(targetHost, "vendor.example"))) {
                // ガチャ画面は専用画面で表示
                if (afterUrl.contains("/gacha/")) {
                    Intent gachaIntent = new Intent(WebPointActivity.this, WebGachaActivity.class);
                    gachaIntent.putExtra("url", afterUrl);
                    startActivity(gachaIntent);
                } else {
                    String showAdMobParam = Uri.parse(afterUrl).getQueryParameter("showAdMob");
                    // The ad is shown only if one finished loading and the link asks for it; each
                    // callback clears the field, so one loaded ad is shown once, and then loads
                    // afterUrl so the navigation still happens after dismissal or failure.
                    if(mInterstitialAd != null && "1".equals(showAdMobParam)){
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                                webView.loadUrl(afterUrl);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                mInterstitialAd = null;
                                webView.loadUrl(afterUrl);
                            }
                        });
                        mInterstitialAd.show(WebPointActivity.this);
                    }else{
                        if(afterUrl.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/point/index.php")){
                            // The point index page triggers the base class login check, and
                            // returning false still lets the WebView load it.
                            super.checkPointLogin();
                        }
                        return false;
                    }
                }
                // True because the navigation was taken over: either the gacha screen was opened
                // or loading waits for the ad to close.
                return true;
            }
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(afterUrl)));
            return true;
        } else {    //mailto: や他のタイプのURLが来た時の対策
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(afterUrl)));
            return true;
        }
    }

    private static boolean hostMatches(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Logs instead of crashing when no installed app can handle the Intent, e.g. an unknown
     * scheme; it returns false in every case.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    //ハードキーのイベントは明示的に検出する。
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key presses are handled here; key releases pass to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            //別のアクティビティが起動していないなら前画面へ
            else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Matches the header back button, and returning true consumes the key so the
                // default back handling doesn't also run.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * OK closes the screen, since nothing can be shown without a network.
     */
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

        //WebViewを使用している場合はこの処理が必要
        if (webView != null) {
            // Resumes the WebView that onPause below paused.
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
        // Releases the WebView once the activity ends; setting it to null makes any later null
        // checks skip it.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
