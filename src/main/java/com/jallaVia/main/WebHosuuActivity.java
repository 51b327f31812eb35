package com.jallaVia.main;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.service.StepSensorService;
import com.jallaVia.util.EnpDb;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class WebHosuuActivity extends RnbBaseActivity {

    private LinearLayout mAdmobParent;
    /**
     * Set once the banner has been added, so later focus changes never create a second AdView.
     */
    private boolean hasAdMobLoaded = false;
    private ImageView mCloseBtn;
    private ImageView mSettingBtn;

    WebView webView;
    /**
     * Back history kept by the app rather than by the WebView; the last entry is the page on
     * screen, and myGoBack treats one or zero entries as "nothing to go back to".
     */
    ArrayList<String> mUrls = new ArrayList();

    /**
     * Intent extra key for the first page URL; the same key is used when handing a URL to
     * WebViewActivity.
     */
    public static final String INTENT_ACTION_EXTRA_URL = "url";

    // 履歴が残っていれば一つ前のURLへ戻り、なければ画面を閉じる
    private void myGoBack() {
        // Goes back by reloading the second-to-last entry and then dropping the last one. For
        // example, with [A, B, C] it loads B and leaves [A, B]; with [A] it closes the screen. The
        // webView null check covers the early return in onCreate, where webView is never assigned.
        if (webView == null || mUrls.size() <= 1) {
            finish();
        } else {
            webView.loadUrl(mUrls.get(mUrls.size() - 2));
            mUrls.remove(mUrls.size() - 1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The banner is built here rather than in onCreate because the parent's width is only
        // measured once the window has been laid out.
        if (hasAdMobLoaded == false) {
            // 広告バナー表示
            float density = getResources().getDisplayMetrics().density;
            // Converts the parent width from pixels to dp for the adaptive size; for example, 1080
            // px at density 3.0 gives 360 dp.
            double adSizeDp = mAdmobParent.getWidth() / density;

            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_app_unit_banner_pedometer));
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) adSizeDp));
            mAdmobParent.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            hasAdMobLoaded = true;
        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code passed with the activity-recognition permission request.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE_SENSOR = 1;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Hides the window title; this has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE );
        setContentView(R.layout.activity_web_hosuu);

        initBottomNavigation(2, false);

        mAdmobParent = (LinearLayout) findViewById(R.id.webAdmobParent);

        //ネットワーク接続があるかチェック
        if (!RnbModel.checkNetwork(this)) {
            showServerErrorDialog();
            // Returning here leaves webView null and the header buttons without listeners; the
            // lifecycle methods below check for null for this reason.
            return;
        }

        ImageView backButton = (ImageView)findViewById(R.id.btnHeaderBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGoBack();
            }
        });

        mCloseBtn = (ImageView)findViewById(R.id.ic_close);
        // Returns to an existing MainActivity. CLEAR_TOP removes the activities above it, and
        // SINGLE_TOP reuses that instance instead of creating a new one.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent main = new Intent(WebHosuuActivity.this, MainActivity.class);
                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                main.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(main);
                finish();
            }
        });

        mSettingBtn = (ImageView)findViewById(R.id.ic_setting);
        mSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings URL gets the user id and name appended, and addQueryOnCustomUrl
                // also pushes it onto mUrls.
                String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_setting.php";
                webView.loadUrl(addQueryOnCustomUrl(url));
                mFirebaseAnalytics.logEvent("rnb_pedometer_setting", new Bundle());
            }
        });

        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);

        webView = findViewById(R.id.webView);

        // Compatibility mode lets an https page load some http subresources.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes RnbHosuuJavascriptInterface to page scripts under the name "jsIF"; this needs
        // JavaScript enabled, which the line above does.
        webView.addJavascriptInterface(new RnbHosuuJavascriptInterface(this),"jsIF");
        //ズームボタン表示
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //DOM Storageを有効にする
        webView.getSettings().setDomStorageEnabled(true);
        //optimize cache
        webView.getSettings().setCacheMode(1);
        // Passing true clears the disk cache as well, so the first page is fetched fresh.
        webView.clearCache(true);

        webView.loadUrl(url);
        // The start URL becomes the bottom of the back history, so pressing back on it closes the
        // screen.
        mUrls.add(url);

        //Firebase Analytics
        mFirebaseAnalytics.logEvent("rnb_pedometer_steps", new Bundle());

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Both overloads go to one handler, so links behave the same whichever callback the
        // platform version calls.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url != null) {
                    // The settings button is shown only on the steps page; every other page shows
                    // the close button instead.
                    if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php")) {
                        mSettingBtn.setVisibility(View.VISIBLE);
                        mCloseBtn.setVisibility(View.GONE);
                    } else {
                        mSettingBtn.setVisibility(View.GONE);
                        mCloseBtn.setVisibility(View.VISIBLE);
                    }
                    //titleの表示を切り替える
                    if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_anno_list.php")) {
                        ((TextView)findViewById(R.id.pageTitleText)).setText("対決したい相手は？");
                    } else if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_anno_battle.php")) {
                        ((TextView)findViewById(R.id.pageTitleText)).setText("対決状況");

                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            String id = uri.getQueryParameter("id");
                            SharedPreferences prefs = SpAppPref.getPref(WebHosuuActivity.this);
                            SharedPreferences.Editor edt = prefs.edit();
                            // pref.edtにデータをセット
                            edt.putString("sp.stepsensor.anno.id", id);
                            //データを確定
                            edt.apply();
                        }
                    } else {
                        ((TextView)findViewById(R.id.pageTitleText)).setText("歩数計");
                    }
                }

            }

        });

        webView.setVisibility(View.VISIBLE);

        // Activity recognition became a runtime permission in Android 10 (Q), so the request is
        // only made from that version on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!checkSensorPermissions()) {
                requestSensorPermissions();
            }
        }
    }

    /**
     * Decides how each navigation is handled. A return value of true means the app has handled it,
     * and false lets the WebView load the URL. The checks run in order: exact custom links first,
     * then the custom prefixes, then other schemes, and finally https hosts.
     */
    private boolean commonShouldOverrideUrlLoading(String url)
    {
        if ("rnbapp://pedometer_setting".equals(url)) {
            mFirebaseAnalytics.logEvent("rnb_pedometer_setting", new Bundle());

            String customUrl = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_setting.php";
            webView.loadUrl(addQueryOnCustomUrl(customUrl));
            // URLの読込をWebViewに任せず、アプリ側で処理を行った場合は true を
            // WebViewでの読込処理を継続する場合は false を返す
            return true;
        }

        if ("rnbapp://pedometer_anno".equals(url)) {
            mFirebaseAnalytics.logEvent("rnb_pedometer_anno", new Bundle());

            SharedPreferences pref = SpAppPref.getPref(WebHosuuActivity.this);
            // An empty stored id means no opponent is chosen yet, so the list page opens;
            // otherwise the battle page opens with "&id=" followed by the id.
            String annoId = pref.getString("sp.stepsensor.anno.id", "");
            if ("".equals(annoId)) {
                String customUrl = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_anno_list.php";
                webView.loadUrl(addQueryOnCustomUrl(customUrl));
            } else {
                String customUrl = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_anno_battle.php";
                customUrl = addQueryOnCustomUrlWithParam(customUrl, "&id=" + annoId);
                webView.loadUrl(customUrl);
            }
            return true;
        }

        if ("rnbapp://pedometer_campaign_list".equals(url)) {
            mFirebaseAnalytics.logEvent("rnb_pedometer_campaign_list", new Bundle());

            String customUrl = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_campaign_list.php";
            webView.loadUrl(addQueryOnCustomUrl(customUrl));
            return true;
        }

        //"rnbapp://pedometer_ranking", "rnbapp://pedometer_ranking?type=hyorin"
        if (url.startsWith("rnbapp://pedometer_ranking")) {
            mFirebaseAnalytics.logEvent("rnb_pedometer_ranking", new Bundle());

            String query = Uri.parse(url).getQuery();
            if (query != null && query.length() != 0) {
                String customUrl  = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_ranking.php?" + query;
                webView.loadUrl(customUrl);
                mUrls.add(customUrl);
            } else {
                String customUrl = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_ranking.php";
                webView.loadUrl(customUrl);
                mUrls.add(customUrl);
            }
            return true;
        }

        if ("rnbapp://osSettingPrivacy".equals(url)) {
            // アプリの設定画面起動
            String packageName = "package:" + getPackageName();
            // Opens this app's page in the system settings, where the user can change its
            // permissions.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageName));
            startActivity(intent);
            return true;
        }

        if (url.startsWith("in-app://web/")) {
            String targetUrl = url.substring("in-app://web/".length());
            Uri baseUri = Uri.parse(targetUrl);
            if (baseUri == null) {
                return true;
            }

            String host = baseUri.getHost();
            // Hosts on the two allowed domains open in WebViewActivity inside the app; any other
            // host goes to an external viewer.
            if (host != null && (isHostInDomain(host, "broadcaster.example") || isHostInDomain(host, "partner-system.example"))) {
                Intent intent = new Intent(WebHosuuActivity.this, WebViewActivity.class);
                intent.putExtra(INTENT_ACTION_EXTRA_URL, targetUrl);
                startActivity(intent);
            } else {
                startActivitySafely(new Intent(Intent.ACTION_VIEW, baseUri));
            }
            return true;
        }

        // Always hands the stripped URL to an external viewer, whatever its host.
        if (url.startsWith("out-app://web/")) {
            String targetUrl = url.substring("out-app://web/".length());
            Uri baseUri = Uri.parse(targetUrl);
            if (baseUri == null) {
                return true;
            }
            startActivitySafely(new Intent(Intent.ACTION_VIEW, baseUri));
            return true;
        }

        // Turns the pedometer on. It sets the user flag, clears yesterday's step log, and resets
        // the last step count and time to -1. It then starts the service only for a logged-in
        // user, and otherwise shows the login dialog.
        if ("rnbapp://isPedometerEnabled=true".equals(url)) {
            SharedPreferences preference = SpAppPref.getPref(this);

            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("sp.stepsensor.user.available", true);
            editor.apply();

            Globals.getGlobals().getModel().initDB();
            EnpDb db = Globals.getGlobals().getModel().mDb;
            // 前日分の歩数ログを削除
            Calendar yesterday = Calendar.getInstance();
            // Calendar.add rolls across month and year boundaries; on 1 March 2024, for example,
            // it gives 29 February. MONTH is zero-based, so the +1 below turns February's 1 into
            // 2.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            db.deleteSmartStepLog(yesterday.get(Calendar.YEAR),
                    yesterday.get(Calendar.MONTH) + 1,
                    yesterday.get(Calendar.DAY_OF_MONTH));
            db.writeUtilityTable("LATEST_STEP", -1L);
            db.writeUtilityTable("LATEST_TIME", -1L);

            if ("".equals(preference.getString("pointUserName", ""))) {
                showLoginDialog();
            } else {
                startStepService();
            }
            return true;
        }

        // Turns the pedometer off by clearing the user flag and stopping the service through the
        // application context.
        if ("rnbapp://isPedometerEnabled=false".equals(url)) {
            SharedPreferences pref = SpAppPref.getPref(WebHosuuActivity.this);

            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("sp.stepsensor.user.available", false);
            editor.apply();

            Intent intent = new Intent(Globals.getGlobals(), StepSensorService.class);
            Globals.getGlobals().stopService(intent);
            return true;
        }

        // http/https 以外のスキームはWebView以外から起動
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            Uri uri = Uri.parse(url);
            startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }

        String host = Uri.parse(url).getHost();
        // Only https pages on the allowed domains load in the WebView; plain http and other hosts
        // fall to the else branch and open externally.
        if (url.startsWith("https:") && host != null && (isHostInDomain(host, "broadcaster.example") || isHostInDomain(host, "partner-system.example"))) {
            try {
                URL myUrl = new URL(url);
                String path = FilenameUtils.getName(myUrl.getPath());
                if (path != null) {
                    if (path.equals("pedometer_campaign_detail.php")) {
                        // Firebase Analytics
                        mFirebaseAnalytics.logEvent("rnb_pedometer_campaign_detail", new Bundle());
                    }

                    if (!path.equals("pedometer_ranking.php")) {
                        // if current url is ranking page, you can not back to the pedometer main page by back button.
                        mUrls.add(url);
                    }
                }
                // Lets the WebView load the page itself, after it has been recorded in mUrls.
                return false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = Uri.parse(url);
            startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        // Reached only when the URL could not be parsed as a java.net.URL; the WebView then loads
        // it without a history entry.
        return false;
    }

    /**
     * Builds a pedometer URL carrying the stored user id and, if one exists, the URL-encoded user
     * name, and pushes the result onto mUrls. Callers therefore must not push it again. An empty
     * id still produces "?uuid=" with nothing after it.
     */
    private String addQueryOnCustomUrl(final String base) {
        SharedPreferences pref = SpAppPref.getPref(WebHosuuActivity.this);
        String uuid = pref.getString("rnb_id", "");
        String userName = pref.getString("pointUserName", "");
        String url = base + "?uuid=" + uuid;
        if (!"".equals(userName)) {
            url += "&user_name=" + Uri.encode(userName);
        }
        mUrls.add(url);
        return url;
    }

    /**
     * Same as addQueryOnCustomUrl, but appends param unchanged at the end, so param must start
     * with "&". For example, param "&id=7" gives base?uuid=U&user_name=N&id=7.
     */
    private String addQueryOnCustomUrlWithParam(final String base, final String param) {
        SharedPreferences pref = SpAppPref.getPref(WebHosuuActivity.this);
        String uuid = pref.getString("rnb_id", "");
        String userName = pref.getString("pointUserName", "");
        String url = base + "?uuid=" + uuid;
        if (!"".equals(userName)) {
            url += "&user_name=" + Uri.encode(userName);
        }
        url += param;
        mUrls.add(url);
        return url;
    }

    private static boolean isHostInDomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    private boolean checkSensorPermissions() {
        int permissionState = ActivityCompat.checkSelfPermission( this, Manifest.permission.ACTIVITY_RECOGNITION );
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestSensorPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                REQUEST_PERMISSIONS_REQUEST_CODE_SENSOR);
    }

    /**
     * Offers registration, login or cancel. Register and login open WebPointActivity with the user
     * id and the "from_hosuu" flag. Cancel leaves the pedometer switched off.
     */
    private void showLoginDialog() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(WebHosuuActivity.this);
        alertDlg.setTitle("ログインしてください");
        alertDlg.setMessage("歩数計を有効にするには、ポイントユーザーでのログインが必要です。");
        alertDlg.setPositiveButton(
                "登録はこちら",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = SpAppPref.getPref(Globals.getGlobals());
                        final String uuid = pref.getString("rnb_id", "");

                        Intent intent = new Intent( Globals.getGlobals(), WebPointActivity.class );
                        String userReg = "https://ap.broadcaster.example/app/SpAppMng/web/point/user_reg.php";
                        intent.putExtra("url", (userReg + "?uuid=" + uuid));
                        intent.putExtra("from_hosuu", true);
                        startActivity(intent);
                    }
                });
        alertDlg.setNegativeButton(
                "ログインはこちら",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = SpAppPref.getPref(Globals.getGlobals());
                        final String uuid = pref.getString("rnb_id", "");

                        Intent intent = new Intent( Globals.getGlobals(), WebPointActivity.class );
                        String userLogin = "https://ap.broadcaster.example/app/SpAppMng/web/point/index.php";
                        intent.putExtra("url", (userLogin + "?uuid=" + uuid));
                        intent.putExtra("from_hosuu", true);
                        startActivity(intent);
                    }
                });
        // Cancelling undoes the enable step: it clears the user flag, stops the service and
        // reloads the page so it shows the disabled state.
        alertDlg.setNeutralButton(
                "キャンセル",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences pref = SpAppPref.getPref(Globals.getGlobals());

                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("sp.stepsensor.user.available", false);
                        editor.apply();

                        Intent intent2 = new Intent(Globals.getGlobals(), StepSensorService.class);
                        Globals.getGlobals().stopService(intent2);

                        if (webView != null) {
                            webView.reload();
                        }
                    }
                });
        AlertDialog dlg = alertDlg.create();
        // Taps outside the dialog do not dismiss it.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    /**
     * 起動できるアプリがない場合はログ出力のみ行う
     */
    boolean startActivitySafely(Intent intent) {
        // Catches the case where no installed app can handle the intent, and only logs it. The
        // return value is always false, and callers return true on their own.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled: the menu key is swallowed, and back uses the app's own
        // history instead of the default finish.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    myGoBack();
                    return true;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    private void showServerErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips this when onCreate returned early. Each resume restarts the step
        // service if needed and reloads the page so it shows current data.
        if (webView != null) {
            this.webView.onResume();
            startStepService();
            webView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Stops any load in progress and pauses the WebView while the activity is in the
            // background.
            this.webView.stopLoading();
            this.webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the WebView and then nulls the field, so the null checks in the other
        // callbacks skip any later use.
        if (webView != null) {
            this.webView.removeAllViews();
            webView.clearHistory();

            // NOTE: clears RAM cache, if you pass true, it will also clear the disk cache.
            // Probably not a great idea to pass true if you have other WebViews still alive.
            webView.clearCache(true);

            webView.destroy();

            // NULL out the reference so that you don't accidentally use it later.
            webView = null;
        }
    }

    /**
     * Starts StepSensorService only if it is not already running, a user name is stored, and both
     * the device flag (default true) and the user flag (default false) are set.
     */
    private void startStepService() {
        // 万歩計機能
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans the running services for StepSensorService by class name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        String serviceName = StepSensorService.class.getName();
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }

        if (!isRunning) {
            SharedPreferences pref = SpAppPref.getPref(WebHosuuActivity.this);
            String userName = pref.getString("pointUserName", "");
            // Without a logged-in user the user flag is cleared, so the pedometer stays off until
            // it is enabled again.
            if ("".equals(userName)) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("sp.stepsensor.user.available", false);
                editor.apply();

                return;
            }
            boolean available = pref.getBoolean("sp.stepsensor.available", true);
            boolean user_available = pref.getBoolean("sp.stepsensor.user.available", false);
            if (!"".equals(userName) && available && user_available) {
                Globals.getGlobals().getModel().initDB();
                StepSensorService.start(this);
            }
        }
    }
}
