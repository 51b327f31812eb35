/*
 * Runs the app's launch screen: it shows a stored splash image, works out a launch target, runs a
 * chain of background HTTP requests, then opens the next screen. The launch target comes from a
 * Firebase dynamic link, push-notification extras or a custom-scheme URI, and is kept in
 * targetIntent and targetUrl. The chain runs in order: checkAppVersion, loadCityData, getHomeTab,
 * checkYouTube, then requestFCMToken with registerUser. Each step starts the next from its
 * onPostExecute on the main thread, and some failures skip ahead or stop the chain. registerUser
 * posts splashHandler after 1.5 s; it reads the isYouTubeLive, isFirstStartUp and interruption
 * fields set along the way, migrates stored settings and picks the next activity. When a URI asks
 * to open the browser, onCreate returns early, and onPause then onResume run the skipped startup
 * steps once the user comes back.
 */
package com.jallaVia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.jallaVia.bean.SettingsData;
import com.jallaVia.service.StepSensorService;
import com.jallaVia.util.AppVersion;
import com.jallaVia.util.FirebaseUserPropety;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.JSONUtils;
import com.jallaVia.util.MySplashUtils;
import com.jallaVia.util.PushSettingManager;
import com.jallaVia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * スプラッシュ Activity
 */
public class SplashActivity extends Activity {

    /** ログ出力時タグ */
    private static final String TAG = "SplashActivity";

    /**
     * Intentのエクストラキー：プッシュ開封ID
     */
    static final String INTENT_EXTRA_KEY_ID = "pish_id";

    /**
     * Intentのエクストラキー：送信日時
     */
    static final String INTENT_EXTRA_KEY_SEND_DATE = "send_date";
    /**
     * Intentのエクストラキー：ポイント付与
     */
    static final String INTENT_EXTRA_KEY_USE_POINT = "use_push_point";
    /**
     * Intentのエクストラキー：リリース時デフォルトのスプラッシュ表示フラグ
     */
    static final String INTENT_EXTRA_KEY_USE_DEFAULT_SPLASH = "use_default_splash";

    /** SPUBバージョンアップ お知らせ用フラグ */
    private final boolean showVersionUp = false;

    /** デバッグログ表示フラグ */
    private final boolean DEBUG = false;
    /** FirebaseAnalytics */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set to true once registerUser's device request has finished (or failed with no response);
     * splashHandler then skips the settingData.txt migration on this launch.
     */
    private boolean isFirstStartUp = false;
    /**
     * Set when the device_add or device_upd request returns no body; splashHandler then shows a
     * network error dialog instead of routing.
     */
    private boolean interruption = false;
    /**
     * The Application object cast to Globals; it is assigned in onCreate and onResume, and
     * splashHandler calls SettingGlobalsInit on it.
     */
    Globals globals;
    /**
     * Set only by checkYouTube when the server reports is_live equal to 1; it is passed as the
     * isYouTubeLive extra to the next activity.
     */
    private boolean isYouTubeLive = false;
    /**
     * Route key for the next screen, filled from a dynamic link, the push "target" extra or the
     * intent's data URI; an empty value means no target is forwarded.
     */
    private String targetIntent = "";
    /**
     * Companion value for targetIntent, usually an ID; it is forwarded to MainActivity only when
     * not blank.
     */
    private String targetUrl = "";
    /**
     * Set inside the dynamic-link success listener when link data is present.
     */
    private boolean isDynamicLinks = false;
    /**
     * True while the browser URI has been handed to another app; onPause turns it into needAction.
     */
    private boolean isOpenOWLink = false;
    /**
     * Makes onResume run the startup steps that onCreate skipped after opening the browser.
     */
    private boolean needAction = false;

    /**
     * Initialises analytics and ads and shows the splash, then resolves the launch target. It then
     * starts the step service, updates preferences and starts the request chain, except in the
     * browser-link case, which returns before those steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent;
        super.onCreate(savedInstanceState);
        // [START shared_app_measurement]
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
        // [END shared_app_measurement]
        MobileAds.initialize(this);

        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);

        intent = getIntent();
        // With no intent the value defaults to "0", so the stored splash is used; only the extra
        // "1" keeps the layout's built-in image.
        String defaultSplash = intent != null ? intent.getStringExtra(INTENT_EXTRA_KEY_USE_DEFAULT_SPLASH) : "0";
        if (!"1".equals(defaultSplash)) {
            // A null path or a missing file leaves the layout's default image in place.
            String splashPath = MySplashUtils.getNowSplashImagePath();

            if(splashPath != null) {
                File splashFile = new File(splashPath);
                if (splashFile.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(splashFile.getAbsolutePath());
                    ImageView image = (ImageView) findViewById(R.id.splashView);
                    image.setImageBitmap(bmp);
                }
            }
        }
        /*
            Firebase割り当てするURL
                ①プライズ
                　https://prize/ID
                　もしID無しだった場合
                　https://prize/
                ②クーポン(クポすけ)
                　https://coupon/ID
                ③クーポン(プレクポ)
                　https://pr_coupon/
                ④アンケート
                　https://enquete/ID
                ⑤スタンプラリー
                　https://rnb.stamp/
                ⑥クイズ
                　https://rnb.quiz/ID
         */
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    // Runs later on the main thread, bound to this activity;
                    // pendingDynamicLinkData is null when the intent carries no dynamic link.
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if(pendingDynamicLinkData != null) {
                            isDynamicLinks = true;
                            Uri deepLink = null;
                            deepLink = pendingDynamicLinkData.getLink();
                            String deeplinkString = null;
                            if (deepLink != null) {
                                deeplinkString = deepLink.toString();

                                //プライズ
                                if(deeplinkString.startsWith("https://prize/")) {
                                    // Offset 14 is the length of the prize prefix, so the
                                    // remainder is the ID. An empty remainder routes to
                                    // "subscription"; otherwise, for example, a remainder of "42"
                                    // gives targetIntent prize_input and targetUrl "42".
                                    String deeplink_option = deeplinkString.substring(14);
                                    if("".equals(deeplink_option)) {
                                        targetIntent = "subscription";
                                    } else {
                                        targetIntent = "in-app://prize_input/";
                                        targetUrl = deeplink_option;
                                    }
                                } else if(deeplinkString.startsWith("https://coupon/")) {
                                    //クーポンクポすけ
                                    String deeplink_option = deeplinkString.substring(15);
                                    // A coupon link with no ID leaves targetIntent and targetUrl
                                    // unchanged.
                                    if(!"".equals(deeplink_option)) {
                                        targetIntent = "in-app://coupon_dynamic/";
                                        targetUrl = deeplink_option;
                                    }
                                } else if(deeplinkString.startsWith("https://pr_coupon/")) {
                                    //クーポンプレクポ
                                    String deeplink_option = deeplinkString.substring(18);
                                    // Offset 18 skips the pr_coupon prefix; as with the plain
                                    // coupon, an empty ID leaves the target untouched.
                                    if(!"".equals(deeplink_option)) {
                                        targetIntent = "in-app://coupon_pr_dynamic/";
                                        targetUrl = deeplink_option;
                                    }
                                } else if(deeplinkString.startsWith("https://enquete/")){
                                    //アンケート
                                    String deeplink_option = deeplinkString.substring(16);
                                    // The enquete route is set even without an ID, in which case
                                    // targetUrl keeps its earlier value.
                                    targetIntent = "app_enquete";
                                    if(!"".equals(deeplink_option)) {
                                        targetUrl = deeplink_option;
                                    }
                                } else if(deeplinkString.startsWith("https://rnb.stamp/")){
                                    //スタンプラリーのデフォルトライン
                                    String deeplink_option = deeplinkString.substring(18);
                                    if("".equals(deeplink_option)) {
                                        targetIntent = "in-app://stamprally/";
                                    } else {
                                        // For stamp links the ID is appended to the route string
                                        // itself rather than stored in targetUrl.
                                        targetIntent = "in-app://stamp_pass/"+deeplink_option;
                                    }
                                } else if(deeplinkString.startsWith("https://rnb.quiz/")){
                                    //クイズ
                                    String deeplink_option = deeplinkString.substring(17);
                                    if("".equals(deeplink_option)) {
                                        // A quiz link with no ID falls back to the stamp rally
                                        // default route.
                                        targetIntent = "in-app://stamprally/";
                                    } else {
                                        targetIntent = "in-app://stamp_pass_quiz/" + deeplink_option;
                                    }
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Failures are ignored, so the launch continues with whatever target the push
                    // extras or URI give.
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
        // Push extras and the data URI are read only when isDynamicLinks is still false at this
        // point.
        if(!isDynamicLinks) {
            if(intent != null) {
                String pish_id = intent.getStringExtra(INTENT_EXTRA_KEY_ID);
                String use_push_point = intent.getStringExtra(INTENT_EXTRA_KEY_USE_POINT);
                // プッシュ通知開封時に、プッシュ通知開封イベント「rnb_push_tap」を収集する
                // プッシュ通知開封実績をFirebaseに送信する
                if(pish_id != null && !"".equals(pish_id)) {
                    // Firebase
                    Bundle bundle = new Bundle();
                    // プッシュ通知開封IDをイベントログに追加
                    bundle.putString("id", pish_id);
                    // Logs the rnb_push_tap analytics event with the push ID whenever a non-empty
                    // push ID is present.
                    mFirebaseAnalytics.logEvent("rnb_push_tap", bundle);
                    // Only the extra "1" requests points, and addPushPoint further limits them to
                    // the day the push was sent.
                    if("1".equals(use_push_point)) {
                        // ポイント開封実績があれば通信する
                        addPushPoint();
                    }
                }
                // 通知 | タップして起動
                if (!StringUtils.isEmptyTrm(intent.getStringExtra("target"))) {
                    // An explicit "target" extra takes precedence over the intent's data URI.
                    targetIntent = intent.getStringExtra("target");
                    targetUrl = intent.getStringExtra("targetUrl");
                } else {
                    Uri data = intent.getData();
                    if (data != null) {
                        // Custom-scheme URIs are routed by host, and the ID comes from a query
                        // parameter.
                        String host = data.getHost();
                        String url = data.toString();
                        if ("prize".equals(host)) {
                            // プレゼントのディープリンク
                            String deeplink_option = data.getQueryParameter("prize_id");
                            // no params jump to subscription
                            if (deeplink_option != null && !"".equals(deeplink_option)) {
                                targetIntent = "in-app://prize_input/";
                                targetUrl = deeplink_option;
                            } else {
                                targetIntent = "subscription";
                            }
                        } else if ("enquete".equals(host)) {
                            // アンケ―ト
                            String deeplink_option = data.getQueryParameter("enquete_id");
                            targetIntent = "app_enquete";
                            targetUrl = deeplink_option;
                        } else if ("coupon_get".equals(host)) {
                            // クーポン
                            String deeplink_option = data.getQueryParameter("coupon_no");
                            targetIntent = "coupon_get";
                            targetUrl = deeplink_option;
                        } else if (url.startsWith("rnbappli://open/browser?url=")) {
                            try {
                                isOpenOWLink = true;
                                Uri browsUrl = Uri.parse(URLDecoder.decode(url.substring(28), "UTF-8"));
                                startActivitySafely(new Intent(Intent.ACTION_VIEW, browsUrl));
                                // Returning here skips the service start, preference updates and
                                // request chain; onPause and onResume perform them when the user
                                // comes back.
                                return;
                            } catch (Exception e) {
                                // On a decoding or parsing error the flag is cleared and startup
                                // carries on as a normal launch.
                                isOpenOWLink = false;
                            }
                        }
                    }
                }
            }
        }

        // globalsの取得
        globals = (Globals) getApplication();
        // アプリ起動済みを設定
        globals.setLaunchedApp(true);


        startStepService();

        // アプリケーション設定の編集オブジェクト
        SharedPreferences pref = SpAppPref.getPref(this);
        // The same editor collects the one-time migration and the LAUNCHED_APP flag, and is
        // written once by apply.
        SharedPreferences.Editor editor = pref.edit();
        // Version 3のバージョンアップ用設定
        if (pref.getBoolean("VERSION3_SETTING", true)) {
            // お天気配信の地区コードを初期設定する
            editor.putString("WEATHER", "3820100");
            // この処理は1回しか行わないため、一度実行されたらフラグを変更する
            editor.putBoolean("VERSION3_SETTING", false);
        }

        editor.putBoolean("LAUNCHED_APP",true);

        // apply writes asynchronously; the reads below go through the same SharedPreferences
        // instance, which already reflects the edits in memory.
        editor.apply();
        // User properties are set only after the user has agreed to log collection.
        if(pref.getBoolean("HAS_LOG_AGREEMENT", false)) {
            //ログ同意後
            FirebaseUserPropety setPropety = new FirebaseUserPropety();
            setPropety.setAppUserPropety(pref, mFirebaseAnalytics);
        }

        // Starts the request chain; every later screen change is reached from its callbacks.
        checkAppVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // onPause follows the browser launch from onCreate; it marks the skipped startup as
        // pending for onResume.
        if(isOpenOWLink) {
            needAction = true;
            isOpenOWLink = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeats the startup steps from onCreate that were skipped by the browser-link return.
        if(needAction) {
            isOpenOWLink = false;

            // globalsの取得
            globals = (Globals) getApplication();
            // アプリ起動済みを設定
            globals.setLaunchedApp(true);

            startStepService();

            // アプリケーション設定の編集オブジェクト
            SharedPreferences pref = SpAppPref.getPref(this);
            SharedPreferences.Editor editor = pref.edit();
            // Version 3のバージョンアップ用設定
            if (pref.getBoolean("VERSION3_SETTING", true)) {
                // お天気配信の地区コードを初期設定する
                editor.putString("WEATHER", "3820100");
                // この処理は1回しか行わないため、一度実行されたらフラグを変更する
                editor.putBoolean("VERSION3_SETTING", false);
            }

            editor.putBoolean("LAUNCHED_APP",true);

            editor.apply();
            if(pref.getBoolean("HAS_LOG_AGREEMENT", false)) {
                //ログ同意後
                FirebaseUserPropety setPropety = new FirebaseUserPropety();
                setPropety.setAppUserPropety(pref, mFirebaseAnalytics);
            }
            checkAppVersion();
        }
    }
    /**
     * アプリのバージョンチェック実行(次の処理へ)
     */
    private void checkAppVersion() {

        // Fetches the version info JSON off the main thread; onPostExecute runs on the main thread
        // and decides the next step.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected  String doInBackground(Void... v) {

                HttpManager manager = new HttpManager();
                String json = null;

                try {
                    String url = "https://ap.example/app/SpAppMng/json2/version_info_android.json";
                    json = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String res) {
                // Without a response the error dialog is shown, but the token request and user
                // registration still proceed behind it.
                if(null == res) {
                    // not success
                    showServerErrorDialog();
                    requestFCMToken();
                    registerUser();
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        // A missing or non-numeric required_version yields -1 and is treated as a
                        // failed check.
                        final int requiredVersion = jsonObj.optInt("required_version", -1);
                        if (requiredVersion < 0) {
                            // not success
                            showServerErrorDialog();
                            requestFCMToken();
                            registerUser();
                            return;
                        }
                        final int appVersion = AppVersion.getVersionCode(getApplication());
                        // For example, installed version 120 with required 121 shows the update
                        // dialog and stops the chain; with 121 or higher the chain goes on to
                        // loadCityData.
                        if (appVersion < requiredVersion) {
                            // An empty update_url makes the dialog button only close the splash;
                            // the null defaults for the other fields make showUpdateAnnounce fall
                            // back to built-in texts.
                            String tmpUpdateUrl = jsonObj.optString("update_url", "");
                            String tmpTitle = jsonObj.optString("title", null);
                            String tmpMessage = jsonObj.optString("message", null);
                            String tmpButtonText = jsonObj.optString("btn_text", null);
                            showUpdateAnnounce(tmpUpdateUrl, tmpTitle, tmpMessage, tmpButtonText);
                        } else {
                            loadCityData();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                        // not success
                        requestFCMToken();
                        showServerErrorDialog();
                        registerUser();
                    }
                }

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 開封日がプッシュ通知の送信日と同じ日付の場合のみ、ポイント付与
     */
    private void addPushPoint() {
        // Reads the push ID and send date from the launch intent again rather than taking them as
        // parameters.
        Intent intent = getIntent();
        String pishId = intent.getStringExtra(INTENT_EXTRA_KEY_ID);
        String sendDate = intent.getStringExtra(INTENT_EXTRA_KEY_SEND_DATE);
        Date dateObj = new Date();
        // Formats today as yyyy-MM-dd in the device's default time zone, and Locale.US keeps the
        // digits ASCII; the send_date extra must use the same format to match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if(sdf.format(dateObj).equals(sendDate)) {
            callPointAddApiWithType("16", pishId);
        }
    }

    /**
     * ポイント付与
     * @param pointType ポイント種類
     * @param kId プッシュID(通常付与の場合は空文字)
     */
    private void callPointAddApiWithType(String pointType, String kId) {

        SharedPreferences pref = SpAppPref.getPref(this);
        // rnb_id may still be empty before registration, and it is sent as the uuid regardless.
        final String rnbId = pref.getString("rnb_id", "");
        final String pointUserName = pref.getString("pointUserName", "");

        final HashMap<String, String> postParams = new HashMap<>();
        postParams.put("uuid", rnbId);
        postParams.put("type", pointType);
        // user_name and k_id are added only when non-empty.
        if(!"".equals(pointUserName)) {
            postParams.put("user_name", pointUserName);
        }
        if(!"".equals(kId)) {
            postParams.put("k_id", kId);
        }

        // Posts the point request in the background; the response is only logged, and a failure is
        // silently dropped.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected  String doInBackground(Void... v) {

                HttpManager manager = new HttpManager();
                String json = null;
                try {
                    String url = "https://ap.example/app/SpAppMng/api/point/add_point_history.php";

                    json = manager.doPost(
                            url,
                            postParams,
                            "UTF-8");

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return json;
            }

            @Override
            protected void onPostExecute(String res) {

                if(null == res) {
                    return;     // not success
                }

                Log.i(TAG, res);

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 管轄市情報取得
     */
    private void loadCityData() {

        // Downloads the city list, keeps the matching entries in the shared model, then always
        // continues with getHomeTab.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected  String doInBackground(Void... v) {

                HttpManager manager = new HttpManager();
                String json = null;

                try {
                    String url = "https://ap.example/app/SpAppMng/json2/CitySend.php";
                    json = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return json;
            }

            @Override
            protected void onPostExecute(String res) {
                // On failure the error dialog is shown, and getHomeTab still runs.
                if(null == res) {
                    // not success
                    showServerErrorDialog();
                    getHomeTab();
                    return;
                }
                try {
                    JSONArray jsonArr = new JSONArray(res);

                    ArrayList<String[]> list = new ArrayList<>();

                    int size = jsonArr.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject json = (JSONObject) jsonArr.get(i);
                        // Entries with an empty citycode are skipped before the prefix check.
                        String code = JSONUtils.optString(json, "citycode", "");
                        if (code.equals("")) {
                            continue;
                        }
                        String name = JSONUtils.optString(json, "cityname", "");

                        // 38から始まる所のみを追加する
                        if ("38".equals(code.substring(0, 2))) {

                            // 最後の1文字を削る
                            if (name.length() > 1) {
                                // Drops the last character of the name; a five-character name
                                // becomes four characters, while a name of one character or none
                                // is left as is.
                                name = name.substring(0, name.length() - 1);
                            }
                            String[] strings = {code, name};
                            list.add(strings);
                        }
                    }

                    //Weatherに保存
                    Globals appGlobals = (Globals) getApplicationContext();
                    // Replaces the model's weather city list with the filtered {code, name} pairs.
                    appGlobals.getModel().setWeatherCityList(list);
                    getHomeTab();

                } catch (JSONException e) {
                    showServerErrorDialog();
                    getHomeTab();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ホームタブを取得
     * （のぞぽんタイトル/のぞぽんURL/InApp対応）
     */
    private void getHomeTab() {

        // Fetches the home tab settings, stores the optional nozopon entry in preferences, then
        // always continues with checkYouTube.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected  String doInBackground(Void... v) {

                HttpManager manager = new HttpManager();
                String json = null;

                try {
                    String url = "https://ap.example/app/SpAppMng/json2/TopTabGetList.php";
                    json = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return json;
            }

            @Override
            protected void onPostExecute(String res) {
                // Stops the chain if the splash is already finishing, for example after the error
                // dialog's OK button.
                if(isFinishing()) return;

                if(null == res) {

                    // A failed fetch keeps the previously stored values and moves on.
                    checkYouTube();
                    return; 	// not success
                }

                Globals globals = Globals.getGlobals();
                SharedPreferences pref = SpAppPref.getPref(globals);
                SharedPreferences.Editor editor = pref.edit();
                try {
                    JSONObject json = new JSONObject(res);
                    // The nozopon object is optional; if present, a missing title or link_url
                    // throws, and the catch skips the commit, so no edits (not even the fetch
                    // time) are saved.
                    JSONObject nodeObj = json.optJSONObject("nozopon");

                    if(nodeObj != null) {
                        editor.putString("NozoponTitle", nodeObj.getString("title"));
                        editor.putString("NozoponUrl", nodeObj.getString("link_url"));
                        // IN_APPは"in_app"フィールドから取得する
                        editor.putInt("NozoponInApp", nodeObj.optInt("in_app", 1));
                    }
                    // Records the fetch time in epoch milliseconds.
                    editor.putLong("GetHomeTabDate", new Date().getTime());
                    editor.commit();
                }
                catch (JSONException e) {
                    Log.e(TAG,e.getMessage(), e);
                }

                checkYouTube();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ユーチューブライブ配信判定
     */
    private void checkYouTube() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected  String doInBackground(Void... v) {

                HttpManager manager = new HttpManager();
                String json = null;

                try {
                    String url = "https://ap.example/app/SpAppMng/json2/TopPageYouTube3.php";
                    json = manager.doGet(url);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                return json;
            }

            @Override
            protected void onPostExecute(String res) {

                // A failed request still goes on to registration, leaving isYouTubeLive false.
                if(null == res) {
                    // エラー時もユーザ登録へ進む
                    requestFCMToken();
                    registerUser();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Only an exact is_live of 1 sets the flag; malformed JSON leaves it false.
                    if (jsonObject.optInt("is_live", 0) == 1) {
                        isYouTubeLive = true;
                    }
                } catch (JSONException e) {
                    Log.e(TAG,e.getMessage(), e);
                }

                // ライブ配信予定判定後にユーザ登録実行
                requestFCMToken();
                registerUser();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * アプリの強制アップデート、が起きた時のダイアログ表示
     * @param update_url アプリのURL
     * @param title
     * @param message
     * @param buttonText
     */
    private void showUpdateAnnounce(final String update_url, String title, String message, String buttonText) {

        // Skips the dialog when the activity is finishing, since showing a dialog on a finishing
        // activity can fail.
        if(isFinishing()) {
            return;
        }

        // Treats both null and the literal text "null" as missing, and substitutes the built-in
        // title.
        if(title == null || title.equals("null")) {
            title = "アップデートのお知らせ";
        }

        if( message == null || message.equals("null"))   {
            message ="最新バージョンのアプリが公開されています。アプリをアップデートしてください。";
        }

        if( buttonText == null || buttonText.equals("null"))   {
            buttonText = "OK";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);	// タイトル
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {	// ボタン１）
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 更新用URLを開く
                if(!update_url.equals("")) {
                    Uri uri = Uri.parse(update_url);
                    Intent intentAssess = new Intent(Intent.ACTION_VIEW, uri);
                    startActivitySafely(intentAssess);
                }
                finish();// Activityを破棄する SplashActivity
            }
        });

        AlertDialog alertDialog1 = builder.create();//アラートダイアログのインスタンスを取得
        alertDialog1.show();// アラートダイアログを表示
    }

    /**
     * Swallows ActivityNotFoundException when no installed app can handle the intent; callers
     * ignore the returned value.
     */
    boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * Shows a non-cancelable error dialog whose only button opens MainActivity and finishes the
     * splash.
     */
    private void showServerErrorDialog() {
        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);// ユーザーが戻るキー 「キャンセルできない」
        builder.setTitle("エラー");	// タイトル
        builder.setMessage("通信に失敗しました");	// メッセージ

        // MainActivity is opened without target extras, so a resolved launch target is not
        // forwarded from here.
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();							// スプラッシュの終了
                    }
                });

        AlertDialog alertDialog1 = builder.create();//アラートダイアログのインスタンスを取得
        alertDialog1.show();// アラートダイアログを表示
    }

    private void requestFCMToken() {
        // プッシュ通信用のFCMトークン取得処理
        // tokenがブランクの場合のみ取得
        final SharedPreferences sp = SpAppPref.getPref(this);
        // A token is requested only while none is stored; a failed request leaves it empty, so the
        // next launch tries again.
        String preToken = sp.getString("PUSH_TOKEN","");
        if("".equals(preToken)) {
            FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("PUSH_TOKEN", token);
                        editor.commit();
                    }
                });
        }
    }
    /**
     * ユーザ登録（初回起動時のみ）
     */
    private void registerUser(){

        // Registers a new device ID on first launch, or reports app and OS version changes on
        // later launches, then posts splashHandler.
        final SharedPreferences sp = SpAppPref.getPref(this);

        /** ユーザIDを取得 */
        final String uuid = sp.getString("rnb_id","");

        // An empty rnb_id means the device has not been registered yet.
        if(uuid.equals("")){		// ユーザID空の場合処理実行

            // The new random ID is saved only after the server confirms it and returns a key.
            final String newUuid = UUID.randomUUID().toString();
            final int appVersion = AppVersion.getVersionCode(getApplication());
            final String osVersion = Build.VERSION.RELEASE;

            //インターネットよりユーザID登録
            new AsyncTask<String, Void, String>() {
                @Override
                protected  String doInBackground(String... params) {

                    HashMap<String, String> post_data = new HashMap<>();
                    post_data.put("id", newUuid);
                    post_data.put("type", "2");
                    post_data.put("app_version", String.valueOf(appVersion));
                    post_data.put("os_version", osVersion);
                    HttpManager urlConnection = new HttpManager();
                    String json = null;
                    try{
                        // An IOException leaves json null, and onPostExecute handles that.
                        json = urlConnection.doPost("https://ap.example/app/main_app/index.php/pub/device_add", post_data, "UTF-8");
                    } catch (IOException e) {
                    }
                    return json;
                }

                @Override
                protected void onPostExecute(String res) {
                    try {
                        // A null response makes startsWith throw the NullPointerException caught
                        // below, which sets interruption; a body starting with "404" finishes the
                        // splash while the handler posted just before still runs 1.5 s later.
                        if(res.startsWith("404")) {
                            new Handler().postDelayed(new splashHandler(), 1500);
                            finish();
                            return;
                        }
                        JSONObject jsonObj = new JSONObject(res);
                        // A missing result field throws JSONException and reaches the catch; a
                        // negative result finishes the splash without routing.
                        if (jsonObj.getInt("result") < 0) {
                            //error
                            Log.e(TAG, "device_add json result error");
                            finish();
                            return;
                        } else {
                            // SUCCESS
                            String key = jsonObj.optString("key", "");
                            // A response without a key is treated as a failed registration.
                            if (key == null || key.equals("")) {
                                Log.e(TAG, "device_add json key error");
                                finish();
                                return;
                            }
                            // Saves the ID, key and current versions; later launches compare these
                            // versions to decide whether to call device_upd.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("rnb_id", newUuid);
                            editor.putString("rnb_key", key);
                            editor.putInt("APP_VERSION", appVersion);
                            editor.putString("OS_VERSION", osVersion);
                            editor.commit();
                        }

                    } catch (JSONException e) {
                        Log.e(TAG,"device_add json error", e);
                        finish();
                        return;
                    } catch (NullPointerException e) {
                        // レスポンスなし(通信失敗)
                        interruption = true;
                    }
                    // Reached after success or after no response (with interruption set); the 1.5
                    // s delay keeps the splash visible before routing.
                    isFirstStartUp = true;
                    new Handler().postDelayed(new splashHandler(), 1500);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {		// ユーザID 空でない場合

            final int verAppSaved = sp.getInt("APP_VERSION", -1);
            final int verAppCurrent = AppVersion.getVersionCode(getApplication());
            final String verOsSaved = sp.getString("OS_VERSION", "-1.-1.-1");
            final String verOsCurrent = Build.VERSION.RELEASE;
            // Skips the update request only when both saved versions are known, the app version
            // has not increased and the OS release is unchanged. For example, saved 120 and
            // current 121 triggers device_upd, as does any OS release change.
            if((verAppSaved != -1) && (verAppCurrent <= verAppSaved) &&
                    !(verOsSaved.equals("-1.-1.-1")) && verOsSaved.equals(verOsCurrent)) {
                // No request is made, so isFirstStartUp stays false and splashHandler may run the
                // settings-file migration.
                new Handler().postDelayed(new splashHandler(), 1500);
            } else {
                // The key saved at registration authenticates the update request.
                final String userKey = sp.getString("rnb_key","");
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected  String doInBackground(String... params) {
                        HashMap<String, String> post_data = new HashMap<>();
                        post_data.put("id", uuid);
                        post_data.put("key", userKey);
                        post_data.put("app_version", Integer.toString(verAppCurrent));
                        post_data.put("os_version", verOsCurrent);
                        HttpManager urlConnection = new HttpManager();
                        String json = null;
                        try{
                            json = urlConnection.doPost("https://ap.example/app/main_app/index.php/pub/device_upd", post_data, "UTF-8");
                        } catch (IOException e) {
                        }
                        return json;
                    }

                    @Override
                    protected void onPostExecute(String res) {
                        try {
                            // Same response handling as registration: a null body ends up in the
                            // NullPointerException catch, "404" finishes the splash, and a
                            // negative or missing result finishes it too.
                            if(res.startsWith("404")) {
                                new Handler().postDelayed(new splashHandler(), 1500);
                                finish();
                                return;
                            }
                            JSONObject jsonObj = new JSONObject(res);
                            if (jsonObj.getInt("result") < 0) {
                                //error
                                Log.e(TAG, "device_upd json result error");
                                finish();
                                return;
                            } else {
                                // SUCCESS
                                SharedPreferences.Editor editor = sp.edit();
                                // Saving the current versions makes the next launch skip
                                // device_upd until either version changes.
                                editor.putInt("APP_VERSION", verAppCurrent);
                                editor.putString("OS_VERSION", verOsCurrent);
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            Log.e(TAG,"device_upd json error", e);
                            finish();
                            return;
                        } catch (NullPointerException e) {
                            // レスポンスなし(通信失敗)
                            interruption = true;
                        }
                        // Set on success and on no response alike, so the settings-file migration
                        // is skipped on this launch.
                        isFirstStartUp = true;
                        new Handler().postDelayed(new splashHandler(), 1500);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

    }



    /**
     * Sends the JSON text as a file upload named tokenData.txt under the field TK; the bytes use
     * the platform default charset, and the response is ignored.
     */
    private void uploadTokenData(JSONObject tokenData) {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String res = null;
                HttpManager manager = new HttpManager();
                try {
                    res = manager.doFileUpload("https://ap.example/app/SpAppMng/json/TokenRcvAndroid.php", "TK",
                            "tokenData.txt", params[0].getBytes());
                } catch (IOException e) {
                    Log.e(TAG,e.getMessage(), e);
                }

                return res;
            }

            @Override
            protected void onPostExecute(String res) {
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tokenData.toString());

    }

    /**
     * Runs on the main thread after the registration delay; it migrates settings and opens the
     * next screen, or reports a network error.
     */
    class splashHandler implements Runnable {
        @Override
        public void run() {//Intentを使用して他画面へ移動
            // After a failed device request, a dialog offers only MainActivity, opened without
            // target extras.
            if (interruption) {
                if (isFinishing()) {
                    return;
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(R.string.alert_message_network_error);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplication(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.create().show();
                return;
            }
            SharedPreferences pref = SpAppPref.getPref(SplashActivity.this);
            SharedPreferences.Editor editor = pref.edit();
            //Fileに保存されている設定情報があれば、移行設定を行う
            if(!isFirstStartUp && pref.getBoolean("USE_GLOBALS", true)) {
                globals.SettingGlobalsInit();
                Gson gson = new Gson();
                FileInputStream in = null;
                try {
                    in = openFileInput("settingData.txt");
                    // Sizes the buffer from the file channel and reads the whole file; a missing
                    // file throws an IOException, caught below, which skips the migration
                    // silently.
                    byte[] input = new byte[(int) in.getChannel().size()];
                    IOUtils.readFully(in, input);
                    SettingsData settingdata  = gson.fromJson(new String(input).trim(), SettingsData.class);
                    settingdata.getToken();
                    editor.putBoolean("FIRST_SETTING",settingdata.isFirstStart());
                    editor.putBoolean("VISIT_AR_FIRST",settingdata.isFirstAR());
                    int ovcode = -1;
                    try {
                        // A non-numeric saved version is stored as -1.
                        ovcode = Integer.parseInt(settingdata.getSavedVersion());
                    } catch (NumberFormatException ex) {
                        // ignore this exception
                    }
                    editor.putInt("OPENED_APP_VERSION",ovcode);
                    editor.putString("PUSH_STATUS",settingdata.getPushStatus());
                    editor.putString("PUSH_START_TIME",settingdata.getPushStartTime());
                    editor.putString("PUSH_END_TIME",settingdata.getPushEndTime());
                    editor.putString("WARNING",settingdata.getCityCode());
                    editor.putString("WEATHER",settingdata.getWeatherArea());
                    editor.putString("CONSTELLATION_CODE",settingdata.getConstellationCode());
                    editor.putString("FULL_NAME",settingdata.getName());
                    editor.putString("CONTRIBUTION_NAME",settingdata.getNicname());
                    editor.putString("ZIP_CODE",settingdata.getAddrZipCode());
                    editor.putString("PREF_CODE",settingdata.getAddrPrefCode());
                    editor.putString("CITY_CODE",settingdata.getAddrCityCode());
                    editor.putString("CITY_NAME",settingdata.getAddrCity());
                    editor.putString("TOWN",settingdata.getAddrTown());
                    editor.putString("ROOM",settingdata.getAddrRoom());
                    editor.putString("MAIL_ADDRESS",settingdata.getMail());
                    editor.putString("SEX",settingdata.getSex());
                    editor.putString("BIRTHDATE",settingdata.getYearofbirth());
                    editor.commit();
                    String token = settingdata.getToken();
                    if(!token.equals("")) {
                        JSONObject pushdata = new JSONObject();
                        try {
                            pushdata.put("token", token);
                            // Uploads the migrated token with fixed defaults (status "0" and a
                            // 00:00 to 24:00 window), plus the city code and user ID.
                            pushdata.put("status", "0");
                            pushdata.put("rcvstart", "00:00");
                            pushdata.put("rcvend", "24:00");
                            // The WARNING value committed just above is read back here.
                            pushdata.put("citycode", pref.getString("WARNING", ""));
                            pushdata.put("user_id", pref.getString("rnb_id", ""));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        uploadTokenData(pushdata);
                    }
                } catch (IOException ex) {
                } finally  {
                    try {
                        if(in != null){
                            in.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else if(!pref.getBoolean("VERSION4023_SETTING", false)) {
                editor.remove("VERSION307_SETTING");
                JSONObject settingpushdata = PushSettingManager.getPushJson(pref);
                if (settingpushdata != null) {
                    editor.putBoolean("VERSION4023_SETTING",true);
                    uploadTokenData(settingpushdata);
                }
            }

            // Marks the settings-file migration as done whichever branch ran.
            editor.putBoolean("USE_GLOBALS",false);
            editor.commit();

            // Deletes three leftover gif files once, then stores stopGif so later launches skip
            // the check.
            if (!pref.getBoolean("stopGif", false)) {
                // 不要なgifファイルを削除
                File gif1 = getFileStreamPath("1.gif");
                File gif2 = getFileStreamPath("2.gif");
                File gif3 = getFileStreamPath("3.gif");
                if (gif1.exists()) {
                    gif1.delete();
                }
                if (gif2.exists()) {
                    gif2.delete();
                }
                if (gif3.exists()) {
                    gif3.delete();
                }
                editor.putBoolean("stopGif", true);
                editor.commit();
            }


            // 初回起動判定  true:初回 false:初回以外
            if (pref.getBoolean("FIRST_SETTING", true)) {
                Intent intent = new Intent(getApplication(), SettingsFirstActivity.class);
                intent.putExtra("isYouTubeLive", isYouTubeLive);
                startActivity(intent);
                finish();							// スプラッシュの終了
            } else if(!pref.getBoolean("HAS_LOG_AGREEMENT", false)) {
                // ログ収集同意
                Intent intent = new Intent(getApplication(), WebPolicyUpdateActivity.class);
                intent.putExtra("isYouTubeLive", isYouTubeLive);
                startActivity(intent);
                finish();							// スプラッシュの終了
            } else {
                // 通常起動
                if (pref.getString("WARNING", "").equals("999999")) {
                    Intent intent = new Intent(getApplication(), SettingsPushActivity.class);
                    // Opens the push settings screen with settingWarningCity set; isYouTubeLive
                    // and the target extras are not passed here.
                    intent.putExtra("settingWarningCity", true);
                    startActivity(intent);
                    finish();
                } else {
                    int versionCode = AppVersion.getVersionCode(getApplication());
                    int OpenVersion = pref.getInt("OPENED_APP_VERSION",-1);

                    Intent intent = new Intent(getApplication(), MainActivity.class);
                    intent.putExtra("isYouTubeLive", isYouTubeLive);
                    // Target extras go only to MainActivity and only when not blank, so an empty
                    // targetIntent means a plain start.
                    if(!StringUtils.isEmptyTrm(targetIntent))
                        intent.putExtra("target", targetIntent);
                    if(!StringUtils.isEmptyTrm(targetUrl))
                        intent.putExtra("targetUrl", targetUrl);
                    startActivity(intent);
                    finish();							// スプラッシュの終了
                }
            }
        }
    }
    /**
     * Reports this screen to Analytics under the TAG name each time it becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // [START set_current_screen]
        mFirebaseAnalytics.setCurrentScreen(this, TAG, null);
        // [END set_current_screen]
    }

    /**
     * 歩数取得のサービスを起動
     */
    private void startStepService() {
        // すでに起動しているか確認
        ActivityManager manager
            = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // Recent Android versions return only the caller's own services here, which is enough to
        // see whether StepSensorService is already running.
        List<ActivityManager.RunningServiceInfo> serviceList
            = manager.getRunningServices(Integer.MAX_VALUE);

        boolean running = false;
        String className = StepSensorService.class.getName();
        for(ActivityManager.RunningServiceInfo info : serviceList) {
            if(info.service.getClassName().equals(className)) {
                running = true;
                break;
            }
        }
        if(running) {
            return;
        }

        // The sensor flag defaults to true until a check finds sensors missing; the user flag
        // defaults to false, so step reporting stays off until it is turned on.
        boolean stepSensorAvailable
            = SpAppPref.getPref(this).
            getBoolean("sp.stepsensor.available", true);

        boolean stepReportAvailable
            = SpAppPref.getPref(this).
            getBoolean("sp.stepsensor.user.available", false);

        // Hardware is checked only while the flag is still true; once it is stored as false, later
        // launches neither check again nor start the service.
        if(stepSensorAvailable) { // センサーがあるかないか、取得できているか確認する
            SensorManager sensorManager
                = (SensorManager)getSystemService(SENSOR_SERVICE);
            Sensor countSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            Sensor detectSensor =
                sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            // どちらかのセンサーが使えないときははずす
            if(countSensor == null || detectSensor == null) {
                SharedPreferences.Editor editor = SpAppPref.getPref(this).edit();
                editor.putBoolean("sp.stepsensor.available", false);
                editor.apply();
                return;
            }
        }

        // The step database is initialised before the service starts, and only when both the
        // sensor and the user flags allow it.
        if(stepSensorAvailable && stepReportAvailable) {
            // 使えるなら取得する
            // DB作成
            Globals.getGlobals().getModel().initDB();
            // Sensorチェックを行う
            StepSensorService.start(this);
        }

    }

}
