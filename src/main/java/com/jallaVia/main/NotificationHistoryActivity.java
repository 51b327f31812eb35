package com.jallaVia.main;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.OwAdManager;
import com.jallaVia.util.PrizeCheckManager;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationHistoryActivity extends RnbBaseActivity {
    static final boolean DEBUG = false;
    static final String TAG = "NotificationHistoryAct";
    static final String INTENT_ACTION_EXTRA_MODE = "tab_mode";

    /**
     * Created in onCreate only after the network check passes. If that check fails it stays null,
     * which is why the back button, lifecycle and key handlers test it before use.
     */
    private WebView webView;
    private FrameLayout mainFrame;

    /**
     * Set to true by onPageStarted and to false by onPageFinished. The back key and onPause read
     * it to decide whether a load must be stopped first.
     */
    private boolean isLoading = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    // 広告表示関連
    private LinearLayout mAdmobParent;
    /**
     * Ensures the banner is built and requested only once, although window focus can change many
     * times.
     */
    private boolean hasAdMobLoaded = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The ad is built here rather than in onCreate because the container's width is only known
        // after layout. The width is turned from pixels to dp for the adaptive size. For example,
        // a 1080 px wide container at density 3.0 gives 360 dp.
        if (!hasAdMobLoaded) {
            final float scale = getResources().getDisplayMetrics().density;
            double deviceWidth = mAdmobParent.getWidth() / scale;
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_app_unit_new_banner2));
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) deviceWidth);
            adView.setAdSize(adSize);
            mAdmobParent.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            hasAdMobLoaded = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_history);
        // initBottomNavigation is defined in RnbBaseActivity. It is called with 4 and false.
        initBottomNavigation(4, false);

        // 画面表示のトラッキング
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // 広告表示分
        mAdmobParent = findViewById(R.id.webAdmobParent);

        // mAdmobParent is assigned before this early return, so onWindowFocusChanged can still add
        // the banner when the error dialog is shown. The dialog's OK button finishes the activity.
        if ( ! RnbModel.checkNetwork( this ) ) {
            showServerErrorDialog();
            return;
        }

        String tabMode = getIntent().getStringExtra(INTENT_ACTION_EXTRA_MODE);
        // Any value other than "push" selects the info tab below, so a missing extra defaults to
        // push.
        if (tabMode == null) {
            tabMode = "push";
        }

        ImageView btnBack = findViewById(R.id.btnHeaderBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button steps back through the WebView history first and finishes
                // the activity only when there is nothing to go back to. Unlike the hardware back
                // key, it does not stop a load in progress.
                if(null != webView && webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP returns to an existing MainActivity in the task, closing the screens
                // above it, instead of stacking a new copy.
                Intent intent = new Intent(NotificationHistoryActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        mainFrame = findViewById(R.id.contents_frame);
        webView = new WebView(this);
        // The WebView is inserted at index 0, so any other children of the frame are drawn on top
        // of it.
        mainFrame.addView(webView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        initWebView();

        // 表示するWebのURLを読み込む
        String pushToken = SpAppPref.getPref(this).getString( "PUSH_TOKEN", "" );
        // Both values default to an empty string when they are not stored, and they are appended
        // to the query without encoding.
        String rnbId = SpAppPref.getPref(this).getString("rnb_id", "");
        if("push".equals(tabMode)) {
            webView.loadUrl("https://ap.broadcaster.example/app/SpAppMng/web/push_history4.php?tab=push&type=2&token=" + pushToken + "&user_id=" + rnbId);
        } else {
            webView.loadUrl("https://ap.broadcaster.example/app/SpAppMng/web/push_history4.php?tab=info&type=2&token=" + pushToken + "&user_id=" + rnbId);

            // Opening the info tab stores the current time in milliseconds under TapOshiraseDate
            // and cancels the badge notification by its id in AppModel.
            Date date = new Date();
            SharedPreferences.Editor edit = SpAppPref.getPref(this).edit();
            edit.putLong("TapOshiraseDate", date.getTime());
            edit.apply();

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.cancel(AppModel.BADGE_NOTIFICATION_ID);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a page is loading, the first back press only stops the load and is consumed. A
            // later press goes back in history, or falls through to the default behaviour, which
            // closes the activity.
            if(isLoading){
                // ローディング中は停止
                webView.stopLoading();
                return true;
            }

            if (webView != null && webView.canGoBack()){
                webView.goBack(); // 戻る
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is paused and resumed together with the activity. These calls are skipped
        // when onCreate returned early and no WebView exists.
        if(null != webView) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A load still in progress is stopped before the WebView is paused.
        if(isLoading && null != webView){
            webView.stopLoading();
        }

        if(null != webView){
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent and its clients are cleared before destroy().
        // The field is then set to null, so later null checks treat it as gone.
        if(null != webView){
            // WebViewの破棄
            mainFrame.removeView(webView);
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    // ================================================================================================
    // WebView関連
    // ================================================================================================
    private void initWebView() {
        // リンクをタップしたときの遷移を処理する
        WebViewClient client = new WebViewClient() {

            // Both overloads send the URL to the same routing method. The string version covers
            // older platform versions that call it, and the request version covers newer ones.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isLoading = false;
            }
        };

        webView.setWebViewClient(client);

        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the loaded pages. The wide viewport and overview mode make the
        // page scale to fit the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setLoadWithOverviewMode(true);

        // スクロールバーをコンテンツ内に重ねて表示する
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * @return true: 自分で処理 / false: WebViewに任せる
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        // Links to the info detail page are logged to Firebase as rnb_badge_list_select with their
        // id query parameter, but only when the id is non-empty. The method then returns false, so
        // the WebView loads the page itself.
        if(url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/info_detail.php")){
            // 詳細表示時のIDを取得し送信する
            Uri uri = Uri.parse(url);
            if(uri != null) {
                String log_id = uri.getQueryParameter("id");
                if(log_id != null && !"".equals(log_id)){
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("id", log_id);
                    mFirebaseAnalytics.logEvent("rnb_badge_list_select", analyticsBundle);
                }
            }

            return false;
        }

        if (url.startsWith("in-app://")){
            // 各アプリへ遷移

            if(url.startsWith("in-app://web/")){
                String str = url.substring(13);
                Intent intent = new Intent(NotificationHistoryActivity.this, WebViewActivity.class);
                intent.putExtra("url", str);
                startActivity(intent);

            }else if(url.startsWith("in-app://movie/")){
                startMovie();

            }else if(url.startsWith("in-app://photo/")){
                startPhoto();

            }else if(url.startsWith("in-app://message/")){
                startMessage();

            }else if(url.startsWith("in-app://prize/")){
                // 数字IDが付いている場合はPrizeCheckManagerで処理する
                if(url.length() > 15) {
                    String str = url.substring(15);
                    Pattern p = Pattern.compile("^[0-9]+$");
                    Matcher m = p.matcher(str);

                    if(m.find()){
                        String rnbId = SpAppPref.getPref(this).getString("rnb_id", "");
                        PrizeCheckManager manager = new PrizeCheckManager(NotificationHistoryActivity.this, rnbId, str, false);
                        manager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Returns at once so the prize list below is not opened as well.
                        return true;
                    }
                }

                startPrize();
            }else if(url.startsWith("in-app://news/")){
                startNews();

            }else if(url.startsWith("in-app://event/")){
                startEvent();

            }else if(url.startsWith("in-app://traffic/")){
                startTraffic();

            }else if(url.startsWith("in-app://viewing/")){
                startViewing();

            }else if(url.startsWith("in-app://sns/")){
                startSNS();

            }else if(url.startsWith("in-app://weather/")){
                startWeather();

            }else if(url.startsWith("in-app://yumemogu/")){
                startYumemogu();

            }else if(url.startsWith("in-app://horoscope/")){
                startHoroscope();

            }else if(url.startsWith("in-app://coupon/")){
                Intent intent = new Intent(this, CouponActivity.class);
                startActivity(intent);

            }else if(url.startsWith("in-app://coupon_shop/")){
                String rnbId = SpAppPref.getPref(this).getString("rnb_id", "");

                // The user id is added to a fixed coupon shop list URL. The event list branch
                // below builds its URL the same way.
                String url_str = "https://ap.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_list.php?user_id="+rnbId;
                Intent intent = new Intent(this, WebCouponActivity.class);
                intent.putExtra("INTENT_ACTION_EXTRA_URL", url_str);
                startActivity(intent);

            }else if(url.startsWith("in-app://coupon_event/")){
                String rnbId = SpAppPref.getPref(this).getString("rnb_id", "");

                String url_str = "https://ap.broadcaster.example/app/SpAppMng/web/coupon/coupon_event_list.php?user_id="+rnbId;
                Intent intent = new Intent(this, WebCouponActivity.class);
                intent.putExtra("INTENT_ACTION_EXTRA_URL", url_str);
                startActivity(intent);

            }else if(url.startsWith("in-app://satsumaiyo/")){
                Intent intent = new Intent(this, WebSatsumaIyoActivity.class);
                startActivity(intent);

            }else if(url.startsWith("in-app://marathon/")){
                Intent intent = new Intent(this, WebMarathonActivity.class);
                startActivity(intent);

            }else if(url.startsWith("in-app://rab_rnb/")){
                Intent intent = new Intent(this, WebRabRnbActivity.class);
                startActivity(intent);

            }else if(url.startsWith("in-app://home_youtube/")){
                startYouTube();

            }else if(url.startsWith("in-app://home_nozopon/")){
                startNozopon();

            }else if(url.startsWith("in-app://noa_oshi/")){
                startNoaOshi();

            }else if(url.startsWith("in-app://contact")){
                startContact();

            }else if(url.startsWith("in-app://enquete/")){
                String str = url.substring(17);
                if(!str.isEmpty()) {
                    startChoice(str);
                }

            } else if(url.startsWith("in-app://coupon_qr/")){
                Intent intent = new Intent(this, QrActivity.class);
                startActivity(intent);

            }else if(url.startsWith("in-app://point/")){
                startPoint();

            }else if(url.startsWith("in-app://point_qr/")){
                Intent intent = new Intent(this, QrPointActivity.class);
                // Uses startActivitySafely, so a missing target is logged instead of throwing.
                startActivitySafely(intent);

            }else if(url.startsWith("in-app://point_change/")){
                startPointChange();

            }else if(url.startsWith("in-app://point_change_item/")){
                startPointChangeItem(url);

            }else if(url.startsWith("in-app://info/")){
                // Opens another instance of this activity on the info tab.
                Intent intent = new Intent(this, NotificationHistoryActivity.class);
                intent.putExtra("tab_mode", "info");
                startActivity(intent);

            }else if(url.startsWith("in-app://setting/")){
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }else if(url.startsWith("in-app://ticket/")){
                startPrizeLottery();

            }else if(url.startsWith("in-app://pedometer/")){
                startStep();

            }else if(url.startsWith("in-app://contact")){
                startContact();

            }else if(url.startsWith("in-app://stamprally/")){
                startStamprally();

            }else if(url.startsWith("in-app://gacha_top/")){
                startGachaTop();

            }else if(url.startsWith("in-app://qr_gacha/")){
                startQrGacha();

            }else if(url.startsWith("in-app://keyword_gacha/")){
                startKeywordGacha();

            }else if(url.startsWith("in-app://login_gacha/")){
                startLoginGacha();

            }else if(url.startsWith("in-app://game/")){
                startGame();

            }else if(url.startsWith("in-app://media/")){
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app");
                startActivity(intent);

            }else if("in-app://ow_ad/".equals(url)) {
                OwAdManager owAdManager = new OwAdManager(this);
                owAdManager.moveOwAd();
            }

        }else{
            // アプリ以外のURLはデバイス標準ブラウザで開く
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);

        }

        return true;
    }

    /**
     * Catches ActivityNotFoundException when no app can handle the intent and logs it with the
     * intent. It returns false whether or not the start worked.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to start. intent=" + intent, e);
        }
        return false;
    }

    // ================================================================================================
    // エラーダイアログ関連
    // ================================================================================================
    private void showServerErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // The OK button finishes the activity, because onCreate stops before building the WebView
        // whenever this dialog is shown.
        dialog.setMessage("ネットワークに接続出来ません。 電波の良いところで再度試してください。");

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.create().show();
    }

    private void showMessageDialog(String message) {
        // Uses the framework AlertDialog rather than the AppCompat one. Its OK button only
        // dismisses the dialog.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
        dialog.setMessage(message);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();
    }

    /**
     * "in-app://movie/"
     */
    void startMovie() {
        Intent intent = new Intent(NotificationHistoryActivity.this, MovieActivity.class);
        startActivity(intent);
    }

    /**
     * "in-app://photo/"
     */
    void startPhoto() {
        Intent intent = new Intent(NotificationHistoryActivity.this, MovieActivity.class);
        // Opens the same MovieActivity as startMovie, but with photo_flag set to true.
        intent.putExtra("photo_flag",true);
        startActivity(intent);
    }

    /**
     * "in-app://message/"
     */
    void startMessage() {
        Intent intent = new Intent(NotificationHistoryActivity.this, MessageActivity.class);
        startActivity(intent);
    }

    /**
     * "in-app://prize/"
     */
    void startPrize() {
        Intent intent = new Intent(NotificationHistoryActivity.this, SubscriptionListActivity.class);
        startActivity(intent);
    }

    /**
     * "in-app://news/"
     */
    void startNews(){
        Intent intent = new Intent(NotificationHistoryActivity.this, WebNewsActivity.class);
        intent.putExtra("url", "https://news.ntv.co.jp/n/rnb?platform=app2");
        startActivity(intent);
    }

    /**
     * "in-app://event/"
     */
    void startEvent(){
        Intent intent = new Intent(NotificationHistoryActivity.this, EventActivity.class);
        startActivity(intent);
    }
    /**
     * "in-app://traffic/"
     */
    void startTraffic(){
        Intent intent = new Intent(NotificationHistoryActivity.this, TrafficInfoActivity.class);
        String url = "https://ap.broadcaster.example/app/SpAppMng/json2/TrafficInfoSend.php";
        intent.putExtra("url", url);
        startActivity(intent);
    }
    /**
     * "in-app://sns/"
     */
    void startSNS(){
        Intent intent = new Intent(NotificationHistoryActivity.this, SnsActivity.class);
        startActivity(intent);
    }
    /**
     * "in-app://viewing/"
     */
    void startViewing(){
        Intent intent = new Intent(NotificationHistoryActivity.this, MainActivity.class);
        // The open_top extra asks MainActivity to show its top view.
        intent.putExtra("open_top",true);
        startActivity(intent);
    }

    /**
     * "in-app://horoscope/"
     */
    void startHoroscope(){
        Intent intent = new Intent(NotificationHistoryActivity.this, HoroscopeActivity.class);
        startActivity(intent);
    }

    /**
     * "in-app://yumemogu/"
     */
    void startYumemogu(){
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", "https://www.broadcaster.example/yumemogu_comic/index.html");
        startActivity(intent);
    }

    /**
     * "in-app://point/"
     */
    void startPoint(){

        Intent intent = new Intent(this, WebPointActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String userName = sp.getString("pointUserName", "");
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/point/mypage.php?uuid="+rnbId;
        // The user name is added, URL-encoded, only when one is stored. The point_change and
        // point_change_item variants below follow the same rule.
        if(!"".equals(userName)){
            url += "&user_name="+Uri.encode(userName);
        }
        intent.putExtra("url", url);
        startActivity(intent);

    }

    /**
     * "in-app://point_change/"
     */
    void startPointChange(){
        Intent intent = new Intent(this, WebPointActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String userName = sp.getString("pointUserName", "");
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid="+rnbId;
        if(!"".equals(userName)) {
            url += "&user_name=" + Uri.encode(userName);
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * "in-app://point_change_item/"
     */
    void startPointChangeItem(String url){
        String item_id = url.substring(27);
        if(item_id.isEmpty()) return;

        Intent intent = new Intent(this, WebPointActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String userName = sp.getString("pointUserName", "");
        String urlStr = "https://ap.broadcaster.example/app/SpAppMng/web/point/ex_item.php?uuid="+rnbId;
        if(!"".equals(userName)){
            urlStr += "&user_name="+Uri.encode(userName);
        }
        // item_id is appended as it was taken from the link, without encoding.
        urlStr += "&item_id="+item_id;
        intent.putExtra("url", urlStr);
        startActivity(intent);
    }

    /**
     * "in-app://home_youtube/"
     */
    void startYouTube(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This target value is the bare word home_youtube, while startNozopon and startNoaOshi
        // pass their full in-app URLs as the target.
        intent.putExtra("target", "home_youtube");
        startActivity(intent);
    }

    /**
     * "in-app://home_nozopon/"
     */
    void startNozopon(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "in-app://home_nozopon/");
        startActivity(intent);
    }

    /**
     * "in-app://noa_oshi/"
     */
    void startNoaOshi(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "in-app://noa_oshi/");
        startActivity(intent);
    }

    /**
     * "in-app://contact"
     */
    void startContact(){
        Intent intent = new Intent(this, WebChoiceActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/question/contact.php?uuid="+rnbId;
        intent.putExtra("url", url);

        startActivity(intent);
    }

    /**
     * "in-app://enquete/"
     */
    void startChoice(String pid){

        Intent intent = new Intent(this, WebChoiceActivity.class);
        // pid is placed into the query as it stands, along with the stored user id.
        String url_str = String.format("https://ap.broadcaster.example/app/SpAppMng/web/question/question_parent.php?pid=%s&uuid=%s", pid, SpAppPref.getPref(this).getString("rnb_id", ""));
        intent.putExtra("url", url_str);

        startActivity(intent);
    }

    /**
     * "in-app://weather/"
     */
    void startWeather(){
        Intent intent = new Intent(this, WebWeatherActivity.class);
        startActivity(intent);
    }

    /**
     * "in-app://ticket/"
     */
    void startPrizeLottery(){
        String rnbId = SpAppPref.getPref(this).getString("rnb_id", "");

        String url_str = "https://ap.broadcaster.example/app/SpAppMng/web/prize_lottery_list.php?uuid="+rnbId;

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url_str);
        startActivity(intent);
    }

    /**
     * "in-app://pedometer/"
     */
    void startStep(){
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");

        // When the step sensor flag has not been stored, the default is true, so the sensor-based
        // pedometer page is used. Only when the flag is stored as false does the manual entry page
        // open instead.
        if(sp.getBoolean("sp.stepsensor.available", true)){

            Intent intent = new Intent(this, WebHosuuActivity.class);

            // 通常の歩数計歩数を表示
            String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid=" + rnbId;
            // The user name is read from mSp rather than from the sp instance used above. It is
            // appended, encoded, only when non-empty.
            String userName = mSp.getString("pointUserName", "");
            if (!"".equals(userName)) {
                url += "&user_name=" + Uri.encode(userName);
            }
            intent.putExtra("url", url);
            startActivity(intent);

        }else{
            Intent intent = new Intent(this, WebManualHosuuActivity.class);

            // マニュアルの歩数計歩数を表示
            String urlStr = "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=" + rnbId;
            intent.putExtra("url", urlStr);
            startActivity(intent);
        }
    }


    /**
     * "in-app://stamprally/"
     */
    void startStamprally(){
        Intent intent = new Intent(this, WebStamprallyActivity.class);
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/stamprally/stamprally_list.php";
        intent.putExtra("url", url);
        startActivity(intent);
    }


    /**
     * "in-app://gacha_top/"
     */
    void startGachaTop(){
        Intent intent = new Intent(this, WebGachaActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        // Unlike the point pages, the gacha URLs always include user_name, which becomes an empty
        // value when no name is stored.
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/gacha/gacha_top.php?uuid="+sp.getString("rnb_id", "")+"&user_name="+Uri.encode(sp.getString("pointUserName", ""));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * "in-app://qr_gacha/"
     */
    void startQrGacha(){
        Intent intent = new Intent(this, QrGachaActivity.class);

        startActivity(intent);
    }

    /**
     * "in-app://keyword_gacha/"
     */
    void startKeywordGacha(){
        Intent intent = new Intent(this, WebGachaActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/gacha/input_code.php?uuid="+sp.getString("rnb_id", "")+"&user_name="+Uri.encode(sp.getString("pointUserName", ""));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * "in-app://login_gacha/"
     */
    void startLoginGacha(){
        Intent intent = new Intent(this, WebGachaActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        // type=15 is fixed for the login gacha page.
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/gacha/gacha_play.php?type=15&uuid="+sp.getString("rnb_id", "")+"&user_name="+Uri.encode(sp.getString("pointUserName", ""));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * "in-app://game/"
     */
    void startGame(){
        Intent intent = new Intent(this, WebViewActivity.class);
        String url = "https://ap.broadcaster.example/app/SpAppMng/feature/games/";
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
