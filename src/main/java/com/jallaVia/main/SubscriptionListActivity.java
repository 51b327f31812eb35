/*
 * Shows a web page of entries in a WebView and decides, for each link tapped in it, whether the
 * WebView loads it, an outside app opens it, another in-app screen opens it, or a server lookup
 * builds data for the entry form. onCreate checks the network, sets up the WebView and loads
 * either a fixed page built from the saved rnb_id or the page passed in the "url" extra.
 * commonShouldOverrideUrlLoading does the link routing; its event branch posts to a server in the
 * background and, on the main thread, turns the JSON reply into a SubscriptionInfoData passed to
 * SubscriptionActivity. The flags isKoukokuPage, isNewActivity and isFromOshirase are written by
 * page loads, link launches and onCreate, and read in onStop to step back in the WebView history
 * or close the screen.
 */
package com.jallaVia.main;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.bean.SubscriptionPresentData;
import com.jallaVia.bean.SubscriptionSurveyData;
import com.jallaVia.util.HttpManager;
import com.jallaVia.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListActivity extends RnbBaseActivity {

    private final boolean DEBUG = false;
    /**
     * Log tag used when the background POST fails.
     */
    private final String TAG = "SubscriptionListAct";

    private WebView webView;
    private TextView pageTitle;

    /**
     * Set on every page start: true only while the loaded URL begins with the SubscriptionKoukoku
     * prefix; read in onStop.
     */
    private boolean isKoukokuPage = false;
    /**
     * Set true after a link or the entry form is launched from this screen, and cleared in
     * onResume and in onStop's go-back path, so it marks a launch since the last resume.
     */
    private boolean isNewActivity = false;
    /**
     * True only when the launching intent carried a "url" extra; onStop uses it to close the
     * screen.
     */
    private boolean isFromOshirase = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Content
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription_list);

        // ボトムナビゲーションバー
        initBottomNavigation(0, false);

        // 通信状態による処理の変更
        if (RnbModel.checkNetwork(this) == false) {
            showServerErrorDialog();
            return;
        }

        ImageView btnHeaderBack = (ImageView)findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // ■GA　抽選券タップ
        mFirebaseAnalytics.logEvent("rnb_prize_select", new Bundle());

        pageTitle = (TextView)findViewById(R.id.pageTitleText);


        // 端末情報をCookieに設定
        RnbModel.setDeviceInfoCookies(this);

        // WebView
        webView = findViewById(R.id.subscriptionWebView);
        // Lets an https page load http subresources instead of blocking them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true); //ピンチイン,ピンチアウトを有効にする
        webView.getSettings().setUseWideViewPort(true); //ページ内の要素をwebviewに合わせて縮小(viewport)
        webView.getSettings().setLoadWithOverviewMode(true); //一度縮小表示にして自動拡大を行う
        // Works with the wide viewport and overview mode set above so the page first shows fully
        // zoomed out to the screen width.
        webView.setInitialScale(1);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // スクロールバーの余計な空白をなくす


        // url受け取り
        Intent intent = getIntent();
        // Null when the screen is opened without the extra, which selects the fixed page below.
        String url = intent.getStringExtra("url");

        if(url == null) {
            // 通常のWebView表示
            String rnb_id = SpAppPref.getPref(this).getString("rnb_id", "");

            // The single %s receives the rnb_id read from SpAppPref; String.format inserts it
            // as-is, with no URL encoding.
            String load = "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionSmpPage_3.php?utm_campaign=app_oubo&utm_source=app_bottom&utm_medium=app&user_id=%s&new_app=20220629";
            String webViewUrl = String.format(load, rnb_id);
            webView.loadUrl(webViewUrl);
        }else {
            // 指定したURLでWebView表示
            isFromOshirase = true;
            webView.loadUrl(url);
        }

        webView.setVisibility(View.VISIBLE);

        // Both overloads route to the same method; the String form serves platforms before Android
        // N and the WebResourceRequest form serves N and later.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every page start, including history steps, so the header title and
                // isKoukokuPage always follow the page now loading.
                if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=")){
                    isKoukokuPage = true;
                    pageTitle.setText("サンプル放送アプリ");
                }else {
                    isKoukokuPage = false;
                    pageTitle.setText("応募する");
                }

            }
        });
    }

    /*
        ・dialog : 通信エラーのポップアップ
     */
    private void showServerErrorDialog() {
        // Used only for the no-network case; OK finishes the activity because nothing was loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionListActivity.this);
        builder.setMessage(R.string.alert_message_network_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    /*
        ・WebView画面のURLの読み込み処理
     */
    private boolean commonShouldOverrideUrlLoading(WebView view, String url){
        // Returning false lets the WebView load this page itself; its onPageStarted then sets
        // isKoukokuPage to true.
        if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=")){
            return false;
        }else if (url.startsWith("https://www.youtube.com/") || url.startsWith("https://youtu.be/")){
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }else if (url.startsWith(StringUtils.getEventUrl())){
            view.stopLoading();
            // Takes the text after the last slash; for a URL ending in "/event/42" the id is "42",
            // and a URL ending in "/" gives an empty id.
            String string_index = url.substring(url.lastIndexOf("/") + 1, url.length());
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue; doInBackground does the network call and
            // onPostExecute runs on the main thread, where the dialog and startActivity are
            // allowed.
            new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... params) {
                    String result = null;
                    // The POST sends four fields: the fixed key "GetSubscription", the id from the
                    // URL, and the rnb_id and rnb_key stored in SpAppPref.
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("key", "GetSubscription");
                    paramMap.put("id", string_index);

                    SharedPreferences pref = SpAppPref.getPref(SubscriptionListActivity.this);
                    String rnb_id = pref.getString("rnb_id", "");
                    String rnb_key = pref.getString("rnb_key", "");
                    paramMap.put("rnb_id", rnb_id);
                    paramMap.put("rnb_key", rnb_key);

                    HttpManager hem = new HttpManager();
                    try {
                        // On IOException the error is logged and result stays null, which
                        // onPostExecute turns into the server error dialog.
                        result = hem.doPost("https://ap.broadcaster.example/app/SpAppMng/json2/SubscriptionSend_1.php", paramMap, "UTF-8");
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);

                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String stringData) {
                    if(stringData == null) {
                        showServerErrorDialog2();
                        return;
                    }
                    try {
                        // Every getString call below throws JSONException when its key is missing,
                        // which skips the rest and shows the server error dialog; only the keys
                        // read with optString or optInt may be absent.
                        JSONObject json = new JSONObject(stringData);
                        SubscriptionInfoData selectData = new SubscriptionInfoData();

                        // k_id arrives as a string and is converted to int here.
                        selectData.setK_id(Integer.parseInt(json.getString("k_id")));
                        selectData.setType(json.getString("type"));
                        selectData.setName(json.getString("name"));
                        selectData.setDisp(json.getString("disp"));

                        selectData.setUse_pic(json.getString("use_pic"));
                        selectData.setUse_movie(json.getString("use_movie"));
                        selectData.setUse_furigana(json.getString("use_furigana"));
                        selectData.setUse_nicname(json.getString("use_nicname"));
                        selectData.setUse_age(json.getString("use_age"));
                        selectData.setUse_sex(json.getString("use_sex"));
                        selectData.setUse_mailaddress(json.getString("use_mailaddress"));
                        selectData.setUse_tel(json.getString("use_tel"));
                        selectData.setUse_blood(json.getString("use_blood"));
                        selectData.setUse_keyword(json.getString("use_keyword"));
                        selectData.setUse_present(json.getString("use_present"));
                        selectData.setUse_impression(json.getString("use_impression"));
                        selectData.setUse_survey(json.getString("use_survey"));
                        selectData.setSurvey_title(json.getString("survey_title"));

                        selectData.setRequire_pic(json.getString("require_pic"));
                        selectData.setRequire_movie(json.getString("require_movie"));
                        selectData.setRequire_furigana(json.getString("require_furigana"));
                        selectData.setRequire_nicname(json.getString("require_nicname"));
                        selectData.setRequire_age(json.getString("require_age"));
                        selectData.setRequire_sex(json.getString("require_sex"));
                        selectData.setRequire_mailaddress(json.getString("require_mailaddress"));
                        selectData.setRequire_tel(json.getString("require_tel"));
                        selectData.setRequire_blood(json.getString("require_blood"));
                        selectData.setRequire_keyword(json.getString("require_keyword"));
                        selectData.setRequire_present(json.getString("require_present"));
                        selectData.setRequire_impression(json.getString("require_impression"));
                        selectData.setRequire_survey(json.getString("require_survey"));
                        selectData.setViewtext(json.getString("viewtext"));

                        try {
                            // view_index must be a number: "12" is kept as "12", while "" or "abc"
                            // makes parseInt throw NumberFormatException and the value becomes
                            // "999".
                            String index = json.getString("view_index");
                            Integer.parseInt(index);
                            if(StringUtils.isEmptyTrm(index)){
                                index = "999";
                            }

                            selectData.setView_index(index);
                        } catch (NumberFormatException nfe) {
                            selectData.setView_index("999");
                        }

                        selectData.setPresent_name(json.getString("present_name"));
                        List<SubscriptionPresentData> presentList = new ArrayList<SubscriptionPresentData>();
                        // org.json returns the text "null" for a JSON null, so a null present
                        // field gives an empty list; otherwise the field's text is parsed again as
                        // an array of objects holding p_id and p_name.
                        if(!"null".equals(json.getString("present"))){
                            JSONArray csvDataJson = new JSONArray(json.getString("present"));
                            for (int i = 0; i < csvDataJson.length(); i++) {
                                JSONObject setDataJson = csvDataJson.getJSONObject(i);

                                SubscriptionPresentData subscriptionPresentData = new SubscriptionPresentData();
                                subscriptionPresentData.setP_id(setDataJson.getString("p_id"));
                                subscriptionPresentData.setP_name(setDataJson.getString("p_name"));
                                presentList.add(subscriptionPresentData);
                            }
                        }
                        selectData.setImpression_title(json.getString("impression_title"));
                        selectData.setPresent(presentList);

                        List<SubscriptionSurveyData> surveyList = new ArrayList<SubscriptionSurveyData>();
                        // Same null check and re-parse as present, with each element giving p_id,
                        // select_name and free_text_flg.
                        if(!"null".equals(json.getString("survey"))){
                            JSONArray csvDataJson = new JSONArray(json.getString("survey"));
                            for (int i = 0; i < csvDataJson.length(); i++) {
                                JSONObject setDataJson = csvDataJson.getJSONObject(i);

                                SubscriptionSurveyData subscriptionSurveyData = new SubscriptionSurveyData();
                                subscriptionSurveyData.setP_id(setDataJson.getString("p_id"));
                                subscriptionSurveyData.setSelect_name(setDataJson.getString("select_name"));
                                subscriptionSurveyData.setFree_text_flg(setDataJson.getString("free_text_flg"));
                                surveyList.add(subscriptionSurveyData);
                            }
                        }
                        selectData.setSurvey(surveyList);

                        selectData.setSurvey2(json.getString("survey2"));
                        selectData.setSurvey3(json.getString("survey3"));
                        selectData.setSurvey4(json.getString("survey4"));
                        selectData.setSurvey5(json.getString("survey5"));
                        selectData.setSurvey6(json.getString("survey6"));
                        selectData.setSurvey7(json.getString("survey7"));
                        selectData.setSurvey8(json.getString("survey8"));
                        selectData.setSurvey9(json.getString("survey9"));
                        selectData.setSurvey10(json.getString("survey10"));
                        selectData.setSurvey11(json.getString("survey11"));
                        selectData.setSurvey12(json.getString("survey12"));
                        selectData.setSurvey13(json.getString("survey13"));
                        selectData.setSurvey14(json.getString("survey14"));
                        selectData.setSurvey15(json.getString("survey15"));

                        selectData.setUse_koukoku(json.getString("use_koukoku"));
                        selectData.setKoukoku_timing(json.getString("koukoku_timing"));
                        selectData.setLink_label(json.getString("link_label"));
                        selectData.setLink_url(json.getString("link_url"));
                        selectData.setLink_label2(json.getString("link_label2"));
                        selectData.setLink_url2(json.getString("link_url2"));

                        // Point fields are optional and default to an empty string.
                        selectData.setUse_point(json.optString("use_point", ""));
                        selectData.setPoint(json.optString("point", ""));

                        selectData.setUse_top_img(json.getString("use_top_img"));
                        selectData.setTop_img(json.getString("top_img"));

                        selectData.setUse_free_text(json.getString("use_free_text"));
                        selectData.setFree_text(json.getString("free_text"));

                        // 完了画像・リンク・テキスト
                        selectData.setComp_img(json.optString("comp_img", ""));
                        selectData.setComp_link_url(json.optString("comp_link_url", ""));
                        selectData.setComp_text(json.optString("comp_text", ""));

                        // Admob許可
                        String use_admob = json.optString("use_admob", "0");
                        selectData.setUse_admob(use_admob);

                        // 応募完了✕ガチャ
                        String use_gacha = json.optString("use_gacha", "0");
                        selectData.setUse_gacha(use_gacha);
                        // optInt gives 0 when gacha_id is missing or not a number.
                        int gacha_id = json.optInt("gacha_id", 0);
                        selectData.setGacha_Id(gacha_id);


                        // 応募画面へ遷移
                        Intent intent = new Intent(SubscriptionListActivity.this, SubscriptionActivity.class);
                        intent.putExtra("selectData", selectData);
                        startActivity(intent);
                        // Lets onStop step back in the WebView history if the current page is an
                        // isKoukokuPage page.
                        isNewActivity = true;

                    } catch (JSONException e) {
                        showServerErrorDialog2();
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            Intent intent = null;
            if (url.endsWith("hook_flg=1")) {
                String new_url = url.substring(0, url.length() - 11);
                Uri uri = Uri.parse(new_url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else if (url.startsWith("https://pe2.form-vendor.example/cgi-bin/WebObjects/") || url.startsWith("https://ssl.broadcaster.example/form/") || url.startsWith("https://www.broadcaster.example/form/")) {
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", url);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // getHost returns null for a URL without a host, which goes to the outside-app
                // branch.
                String host = Uri.parse(url).getHost();
                if (host != null && host.contains("broadcaster.example")) {
                    intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    intent.putExtra("url", url);
                } else {
                    Uri uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            } else {
                // Other schemes, such as mailto: or tel:, go to whichever app handles them; if
                // none does, the catch below shows a toast.
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
            try {
                startActivity(intent);
                isNewActivity = true;
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(SubscriptionListActivity.this, "リンクが取得できませんでした", Toast.LENGTH_SHORT).show();
            }
            // Stops the current WebView page load after the link is handed off, so the WebView
            // stays on its page.
            view.stopLoading();
        }

        // Every branch except the SubscriptionKoukoku one reaches this line, so the WebView itself
        // loads only that kind of page.
        return true;

    }

    /*
       ・dialog : サーバーエラーのポップアップ
     */
    private void showServerErrorDialog2() {
        // OK only closes the dialog, leaving the user on the list page to try again.
        AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionListActivity.this);
        builder.setTitle(R.string.alert_title_error);
        builder.setMessage(R.string.alert_message_server_error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /*
        ・隠したメニューが開かないように無効にする処理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // KEYCODE_MENU 無効
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Returning true consumes the menu key press so the default handling never sees it.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /*
        ・WebView画面でBackキーが押された場合の処理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history; only when there is nothing to go back to
        // does the default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView != null) {
                webView.stopLoading();
            }

            if(webView != null) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /*
        ・GA関連　画面開始時
     */
    @Override
    protected void onStart() {
        super.onStart();

        // AnalyticsのScreen名を設定
        mFirebaseAnalytics.setCurrentScreen(this, "SubscriptionListActivity", null);

    }

    /*
        ・WebView画面開始時
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared on each resume so a later onStop only acts on a launch made after this resume.
        isNewActivity  = false;
        if(webView != null) {
            webView.onResume();
        }

    }

    /*
        ・WebView画面停止時
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(webView != null) {
            // Stops the current load and pauses the WebView while the screen is hidden; onResume
            // resumes it.
            webView.stopLoading();
            webView.onPause();
        }
    }

    /*
        ・GA関連　画面停止時
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Example: on an isKoukokuPage page the user taps a link, isNewActivity becomes true and
        // the new screen stops this one; going back one history entry here means the user returns
        // to the previous page, and returning skips the finish check below.
        if(isKoukokuPage && isNewActivity){
            if(webView != null) {
                if(webView.canGoBack()) {
                    webView.goBack();
                    isNewActivity= false;
                    return;
                }
            }
        }
        // When the screen was opened for a given url and the user leaves it while an isKoukokuPage
        // page is showing, the screen is closed instead of kept.
        if(isKoukokuPage && isFromOshirase) {
            finish();
        }
    }

    /*
        ・WebView破棄時
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(webView != null) {
            // Child views are removed before destroy, and the field is nulled so the null checks
            // in the other methods skip it afterwards.
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
