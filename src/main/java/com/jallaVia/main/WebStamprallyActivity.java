/*
 * Hosts the stamp-rally web pages in an in-app WebView, together with the bottom navigation and an
 * adaptive AdMob banner, starting from the URL passed in the launching intent.
 * commonShouldOverrideUrlLoading routes each navigation from a page: custom in-app links open
 * native screens or start a prize check, pages on the allowed hosts stay in the WebView, and
 * everything else goes to an external app. onPageStarted shows the banner only on the list page
 * and logs one Firebase Analytics event each time the page file name changes. When a page asks for
 * geolocation, the request is passed to Android runtime permissions, and
 * onRequestPermissionsResult later completes the stored callback. The login dialog sets
 * returnFlag, so onResume reloads the page when the user comes back.
 */
package com.jallaVia.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.PrizeCheckManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class WebStamprallyActivity extends RnbBaseActivity {
    static final String TAG = "WebStamp";
    /**
     * Every Log.d call in this class is wrapped in this check, so with false none of them run.
     */
    static final boolean DEBUG = false;
    /**
     * Intent extra key whose value onCreate passes straight to loadUrl as the first page.
     */
    public static final String INTENT_ACTION_EXTRA_URL = "url";
    /**
     * Layout container that receives webView as its first child; nothing is loaded into it
     * directly.
     */
    private WebView mMainContents;
    /**
     * The WebView that does the browsing. It is null if onCreate returned early for lack of
     * network, and again after onDestroy, so every later use checks for null.
     */
    WebView webView;
    private LinearLayout mAdmobParent;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * File name of the last page started. It starts empty, so the first page always logs its
     * event.
     */
    String currentPage = "";

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // By the time focus arrives the parent has been laid out, so its width is real.
        // hasAdMobLoaded stops later focus changes from adding more banners.
        if(!hasAdMobLoaded) {
            float _density = getResources().getDisplayMetrics().density;
            double _wid = mAdmobParent.getWidth();
            // The adaptive size call takes dp, so pixels are divided by density: 1080 px at
            // density 3.0 gives 360 dp.
            double _new_wid = _wid / _density;

            AdView adView = new AdView(this);

            adView.setAdUnitId(getString(R.string.admob_app_unit_new_banner2));
            // The cast drops the fraction, so 411.4 dp becomes 411.
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) _new_wid);
            adView.setAdSize(adSize);
            this.mAdmobParent.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
            hasAdMobLoaded = true;
        }
    }

    /**
     * Set by the login dialog buttons and cleared by onResume after one reload.
     */
    private boolean returnFlag = false;
    /**
     * Turns true after the first permission result; from then on, coarse location alone lets pages
     * get geolocation without asking again.
     */
    private boolean hasPermissionRequired = false;
    private boolean hasAdMobLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_stamp);

        initBottomNavigation(3, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Looked up before the network check, so onWindowFocusChanged still has a parent to add
        // the banner to when onCreate returns early.
        mAdmobParent = findViewById(R.id.webAdmobParent);

        // With no network, this shows a dialog whose OK finishes the activity. webView stays null,
        // so the lifecycle methods skip it.
        if (!RnbModel.checkNetwork(this)) {
            showServerErrorDialog();
            return;
        }

        mMainContents = (WebView) findViewById(R.id.webView);

        // If building the WebView with the activity context throws Resources.NotFoundException,
        // the application context is used instead.
        try {
            webView = new WebView(this);
        } catch(Resources.NotFoundException exception) {
            webView = new WebView(getApplicationContext());
        }

        // Index 0 makes it the first child, and it fills the container in both directions.
        mMainContents.addView(webView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Back steps through the page history and closes the activity only when there is nothing
        // to go back to; the close button below always finishes.
        findViewById(R.id.btnHeaderBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);


        if (DEBUG) {
            Log.d(TAG, "Started: url=" + url);
        }

        {

            // Lets https pages load some http resources, as defined by the WebView compatibility
            // mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Page scripts can call the RnbJavascriptInterface object through the global name
            // rnbapp.
            webView.getSettings().setJavaScriptEnabled(true);
            //JavaScriptインターフェース(Androidアプリと接続))
            webView.addJavascriptInterface(new RnbJavascriptInterface(this), "rnbapp");

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setDomStorageEnabled(true);
            // The argument true also drops cached files on disk, so each time the activity opens,
            // pages are fetched from the server.
            webView.clearCache(true);

            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // The page is allowed if fine location is granted. After one earlier request,
                    // coarse location also allows it. Otherwise the user is asked.
                    if (ActivityCompat.checkSelfPermission(WebStamprallyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        if (hasPermissionRequired && ActivityCompat.checkSelfPermission(WebStamprallyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // The final false means this grant is not retained for later prompts
                            // from the origin.
                            callback.invoke(origin, true, false);
                            return;
                        }
                        //ユーザーからパーミッション取得をする
                        ActivityCompat.requestPermissions(WebStamprallyActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        // Stored so that onRequestPermissionsResult can answer the page once the
                        // user decides; only the latest prompt is kept.
                        tempCallBack = callback;
                        tempString = origin;
                    } else {
                        callback.invoke(origin, true, false);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both overloads, the string form for older API levels and the request form
                    // from N, share one routing method.
                    return commonShouldOverrideUrlLoading(url);
                }

                @RequiresApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull WebResourceRequest request) {
                    return commonShouldOverrideUrlLoading(request.getUrl().toString());
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (DEBUG) {
                        Log.d(TAG, "onPageStart:" + url);
                    }

                    try {
                        URL _url = new URL(url);
                        // For a page address with a path of /dir/stamprally_list.php and a query
                        // of x=1, this yields stamprally_list.php; the query is not part of the
                        // path.
                        String filename = FilenameUtils.getName(_url.getPath());

                        if (filename == null) {
                            return;
                        }

                        // The banner is only shown on the stamp rally list page
                        if (filename.equals("stamprally_list.php")) {
                            mAdmobParent.setVisibility(View.VISIBLE);
                        } else {
                            mAdmobParent.setVisibility(View.GONE);
                        }


                        // Logging only when the name changes stops reloads and repeat loads of the
                        // same file from logging the event twice.
                        if (!currentPage.equals(filename)) {
                            if (filename.equals("stamprally_list.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamprally_list", new Bundle());
                            } else if (filename.equals("stamprally_ref.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamprally_ref", new Bundle());
                            } else if (filename.equals("spot_list.php")) {
                                mFirebaseAnalytics.logEvent("rnb_spot_list", new Bundle());
                            } else if (filename.equals("spot_ref.php")) {
                                mFirebaseAnalytics.logEvent("rnb_spot_ref", new Bundle());
                            } else if (filename.equals("stamp_get.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamp_get", new Bundle());
                            } else if (filename.equals("stamp_list.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamp_list", new Bundle());
                            } else if (filename.equals("stamprally_entry_finish.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamprally_entry_finish", new Bundle());
                            } else if (filename.equals("stamp_present.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamp_present", new Bundle());
                            } else if (filename.equals("coupon_get.php")) {
                                mFirebaseAnalytics.logEvent("rnb_stamp_coupon_get", new Bundle());
                            }
                            // Updated even for names that have no event, so going back to a page
                            // that was already logged logs it again.
                            currentPage = filename;
                        }
                    } catch (MalformedURLException e) {
                        // When java.net.URL cannot parse the address, banner visibility and
                        // analytics are left as they were.
                        if (DEBUG) {
                            Log.d(TAG, "Url parse error.");
                        }
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (DEBUG) {
                        Log.d(TAG, "onPageFinished:" + url);
                    }
                }


            });
            webView.setVisibility(View.VISIBLE);

        }
    }

    private GeolocationPermissions.Callback tempCallBack;
    private String tempString;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//Androidのパーミッションのレスポンスを受け取る
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Marks that the user has been asked once, which enables the coarse-location shortcut in
        // the prompt handler.
        hasPermissionRequired = true;
        // 許可を求めるダイアログで許可または拒否が選択され終わったら呼び出さる
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 許可された場合の処理
            if (tempCallBack != null) {
                tempCallBack.invoke(tempString, true, false);
            }
        } else {
            // When fine location is refused, coarse location that is already granted still allows
            // the page. The prompt is denied only when neither is granted and the request code is
            // the 0 used by the prompt handler.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (tempCallBack != null) {
                    tempCallBack.invoke(tempString, true, false);
                }
            } else if (requestCode == 0 && tempCallBack != null) {
                // 拒否された場合の処理
                tempCallBack.invoke(tempString, false, false);
            }
        }
    }

    /**
     * Returning true stops the WebView from loading the address because the app has handled it;
     * false lets the WebView load it. The in-app prefixes are checked first, then the login link,
     * then web addresses.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        if (DEBUG) {
            Log.d(TAG, "Start URL: " + url);
        }

        // Opens the QR stamp screen instead of loading the link.
        if (url.startsWith("in-app://stamp_qr/")) {
            mFirebaseAnalytics.logEvent("rnb_stamprally_qr", new Bundle());
            Intent intent = new Intent(WebStamprallyActivity.this, QrStamprallyActivity.class);
            startActivitySafely(intent);
            return true;
        } else if (url.startsWith("in-app://prize/")) {
            String prize_id = url.substring(15);
            mFirebaseAnalytics.logEvent("rnb_stamprally_prize", new Bundle());
            // The stored id is an empty string if none is saved. The prize check runs on the
            // shared thread pool executor rather than on the main thread.
            String user_id = SpAppPref.getPref(WebStamprallyActivity.this).getString("rnb_id", "");
            PrizeCheckManager checkAsync = new PrizeCheckManager(WebStamprallyActivity.this, user_id, prize_id, false);
            checkAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else if (url.startsWith("in-app://stamprally_coupon/")) {
            mFirebaseAnalytics.logEvent("rnb_stamprally_coupon", new Bundle());
            Intent intent = new Intent(WebStamprallyActivity.this, CouponActivity.class);
            startActivity(intent);
            return true;
        } else if ("rnbapp://point_user_login".equals(url)) {
            // Only this exact address matches; any extra text after it falls through to the later
            // branches.
            showLoginDialog();
            return true;
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            // Host matching ignores case and accepts subdomains. A web address with no host, or
            // any host outside the two allowed domains, goes to an external app.
            if (domain == null || (!isHostOrSubdomain(domain, "company.example") && !isHostOrSubdomain(domain, "partner.example"))) {
                // Other websites and ads should be opened another browser.
                uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);
                return true;
            } else {
                // The WebView loads pages on the allowed hosts itself.
                return false;
            }
        } else {
            // Any other scheme, such as tel: or mailto:, is given to the system to handle.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Catches ActivityNotFoundException and logs it, so a link with no app to handle it does not
     * crash the activity.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down events are handled specially; key-up and other actions go to the default
        // dispatch.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:

                /* OSのメニューを押下した場合 */
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    if (DEBUG) {
                        Log.d("WEB", "menu start");
                    }
                    // Consuming the menu key press means the system menu key does nothing on this
                    // screen.
                    return true;
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (DEBUG) {
                        Log.d("WEB", "back start");
                    }
                    // Back moves through the page history first and leaves the activity only when
                    // there is no history left.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return false;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
                } else {
                    return super.dispatchKeyEvent(event);
                }

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Shows a titled message whose OK button only dismisses the dialog.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("エラー");
        ad.setMessage(msg);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.create().show();
    }

    private void showServerErrorDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(R.string.alert_message_network_error);
        ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing is the way out here, because onCreate stopped before building the
                // WebView.
                finish();
            }
        });
        ad.create().show();
    }

    /**
     * Offers registration, login or cancel. Registration and login open a web point screen and set
     * returnFlag, so this page reloads when the user comes back.
     */
    private void showLoginDialog() {
        {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("ログインしてください")
                    .setMessage("このスタンプラリーはポイントユーザーでのログインが必要です。")
                    .setPositiveButton("登録はこちら", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The stored user id, or an empty string if none is saved, is added to
                            // the address as the uuid query parameter.
                            String user_id = SpAppPref.getPref(Globals.getGlobals()).getString("rnb_id", "");
                            returnFlag = true;
                            final Intent intent = new Intent(Globals.getGlobals(), WebPointActivity.class);
                            intent.putExtra("url", "https://ap.company.example/app/SpAppMng/web/point/user_reg.php?uuid=" + user_id);
                            intent.putExtra("from_hosuu", true);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("ログインはこちら", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            String user_id = SpAppPref.getPref(Globals.getGlobals()).getString("rnb_id", "");
                            returnFlag = true;
                            // ログイン
                            final Intent intent = new Intent(Globals.getGlobals(), WebPointActivity.class);
                            intent.putExtra("url", "https://ap.company.example/app/SpAppMng/web/point/index.php?uuid=" + user_id);
                            intent.putExtra("from_hosuu", true);
                            startActivity(intent);
                        }
                    })
                    .setNeutralButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reloads the current page so that it can show the login prompt
                            // again.
                            if (webView != null) {
                                webView.reload();
                            }
                        }
                    })
                    .create();
            // A touch outside the dialog does not dismiss it. The back key can still cancel it,
            // and then no reload happens.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Resumes the WebView and, if a login dialog button was used, reloads once so the page
            // shows the new login state.
            webView.onResume();
            if (returnFlag) {
                webView.reload();
                returnFlag = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the WebView along with the activity.
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Tears down the WebView's children, history and cache before destroying it. Setting
            // it to null afterwards makes the later null checks skip it.
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

}
