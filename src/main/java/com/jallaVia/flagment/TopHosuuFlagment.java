/*
 * Shows the step-count screen, either as a WebView that loads a mini step page or as a settings
 * prompt, depending on sensor state stored in shared preferences. onViewCreated binds the views
 * and configures the WebView, so it must run before selectedFragment, setMinimumDisp or
 * setMaximumDisp. selectedFragment adds a banner ad once, picks the display state and loads a
 * page, throttled by the hasLoaded flag and a GetHosuuDate timestamp. Link taps in the WebView go
 * through commonShouldOverrideUrlLoading, which opens two in-app schemes in activities, keeps the
 * two listed domains in the WebView and hands other URLs to external apps.
 */
package com.jallaVia.flagment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jallaVia.main.R;
import com.jallaVia.main.RnbHosuuJavascriptInterface;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebHosuuActivity;
import com.jallaVia.main.WebManualHosuuActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 歩数情報表示画面 FragmentClass
 */
public class TopHosuuFlagment extends Fragment {

    /**
     * Set to true after the first load from selectedFragment; until then checkReloadTime allows a
     * load regardless of the stored timestamp.
     */
    private Boolean hasLoaded=false;
    private WebView homeHosuuWebView;

    private LinearLayout homeHosuuSettingLayout;
    private ImageView homeHosuuSettingImage;
    private ImageView homeHosuuSettingWit;

    /**
     * Guards the banner so that at most one AdView is added to hosuuAdmobParent per fragment
     * instance.
     */
    private Boolean hasAdMobLoaded = false;
    /**
     * Sent as the size query parameter: 1 by default, 2 after setMinimumDisp, 0 after
     * setMaximumDisp. It is read only when a load URL is built.
     */
    private int sizeFlag = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_hosuu, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // selectedFragment and the size setters use these cached views, so they must not run
        // before this method.
        homeHosuuWebView = (WebView) view.findViewById(R.id.homeHosuuWebView);
        homeHosuuSettingImage = (ImageView) view.findViewById(R.id.homeHosuuSettingImage);
        homeHosuuSettingWit = (ImageView) view.findViewById(R.id.homeHosuuSettingWit);
        homeHosuuSettingLayout = (LinearLayout) view.findViewById(R.id.homeHosuuSettingLayout);

        // Opens the settings page in WebHosuuActivity; the stored rnb_id is appended as uuid and
        // falls back to empty when absent.
        homeHosuuSettingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebHosuuActivity.class);
                SharedPreferences pref = SpAppPref.getPref(getActivity());


                String url="https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_setting.php?uuid="
                        +pref.getString("rnb_id", "");
                String userName = pref.getString("pointUserName", "");
                // user_name is added only for a non-empty pointUserName; Uri.encode escapes it, so
                // spaces or & in the name cannot break the query.
                if (!"".equals(userName)){
                    url = url +"&user_name=" +Uri.encode(userName);
                }


                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // WebViewでjsを有効化
        WebView.setWebContentsDebuggingEnabled(
                (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // WebView debugging is on only for debuggable builds, and JavaScript is enabled so page
        // scripts can call the jsIF interface added below.
        homeHosuuWebView.getSettings().setJavaScriptEnabled(true);
        // ズームコントロールを表示
        homeHosuuWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        homeHosuuWebView.getSettings().setDisplayZoomControls(false);
        // スクロールバーを内側に表示
        homeHosuuWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        homeHosuuWebView.getSettings().setDomStorageEnabled(true);
        // Clears the WebView cache, disk files included, each time the view is created, so pages
        // are fetched fresh.
        homeHosuuWebView.clearCache(true);
        // 受信Interfaceの割り当て
        homeHosuuWebView.addJavascriptInterface(new RnbHosuuJavascriptInterface(getActivity()),"jsIF");

        // Both overloads forward the URL string to commonShouldOverrideUrlLoading, so links are
        // routed the same way on older and newer API levels.
        WebViewClient webViewClient = new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            // for API >= 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }
        };
        homeHosuuWebView.setWebViewClient(webViewClient);
    }

    /**
     * URL Override用共通処理
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        // Returns true when the link is handled here and false to let the WebView load it. Matches
        // are exact, so a missing trailing slash sends an in-app URL to the final branch.
        if ("in-app://manual_pedometer/".equals(url)) {
            Intent intent = new Intent(getActivity(), WebManualHosuuActivity.class);
            // The manual-entry page passes type=2 and the rnb_id but, unlike the other pages, no
            // user_name.
            intent.putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid="
                    + SpAppPref.getPref(getActivity()).getString("rnb_id", ""));
            startActivity(intent);
            return true;


        }else if ("in-app://pedometer/".equals(url)) {
            Intent intent = new Intent(getActivity(), WebHosuuActivity.class);
            SharedPreferences pref = SpAppPref.getPref(getActivity());


            // Same pattern as the settings button, but with the steps page; user_name follows the
            // same non-empty rule.
            String hosuuUrl="https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid="
                    +pref.getString("rnb_id", "");

            String userName = pref.getString("pointUserName", "");
            if (!"".equals(userName)){
                hosuuUrl = hosuuUrl +"&user_name=" +Uri.encode(userName);
            }

            intent.putExtra("url", hosuuUrl);

            startActivity(intent);
            return true;


        }else if (url.startsWith("http:") || url.startsWith("https:")) {

            // getHost returns null for an opaque URL such as https:foo, and that case is treated
            // as external.
            Uri parsedUri = Uri.parse(url);
            String host = parsedUri.getHost();
            // 自社関連ドメインは内部ブラウザで実行する
            if(host!=null && (isDomainOrSubdomain(host, "broadcaster.example") || isDomainOrSubdomain(host, "system-vendor.example"))){

                // false hands the URL back to the WebView, which then loads it itself.
                return false;
            }else{
                // 外部ブラウザで実行

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The result of startActivitySafely is ignored, so the link counts as handled even
                // if no app could open it.
                startActivitySafely(intent);
                return true;
            }

        }else{
            // Any other scheme, such as tel: or mailto:, goes to whichever app can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }
    }

    /**
     * ホストが指定ドメインまたはそのサブドメインかを判定する
     */
    private static boolean isDomainOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * 外部ブラウザ起動時にエラーが発生した際のエラーハンドリング処理
     * @param intent 起動するIntent
     * @return 常にfalse
     */
    boolean startActivitySafely(Intent intent) {
        // Catches only ActivityNotFoundException and logs it under the WebView tag instead of
        // crashing when no app handles the intent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        // Returns false whether or not the launch succeeded.
        return false;
    }

    /**
     * 再リクエストチェック
     * @return trueの場合はリクエスト可、falseの場合は不可。
     */
    private boolean checkReloadTime(){
        // Returns null when the fragment is detached, and then no load is allowed.
        FragmentActivity subActivity = getActivity();
        if (subActivity == null) {
            return false;
        }

        SharedPreferences pref = SpAppPref.getPref(subActivity);

        // The throttle applies only after this instance has loaded once; a new instance whose
        // activity is attached always loads.
        if(hasLoaded) {
            //データ取得済の場合
            Long epochTime = pref.getLong("GetHosuuDate", 0);
            // A stored 0 means no load time was recorded, so loading is allowed.
            if(epochTime!=0){
                Date registDate = new Date(epochTime);
                Date now = new Date();
                Calendar cal = Calendar.getInstance();
                cal.setTime(now);
                // The cutoff is now minus 10 seconds. A load stored at second 100 blocks requests
                // up to second 110; at second 111 the cutoff is 101, registDate is not after it,
                // and true is returned.
                cal.add(Calendar.SECOND, -10);
                Date compareDate = cal.getTime();
                //10秒以内の場合はデータを取得しにいかない。
                if(registDate.after(compareDate)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 選択された場合に動作する。
     */
    public void selectedFragment(){

        // Returns at once while the fragment is detached, because preferences and views need the
        // activity.
        FragmentActivity subActivity = getActivity();
        if (subActivity == null) {
            return;
        }

        // Runs once per instance. The ad width is the parent's pixel width converted to dp: 1080
        // px at density 3.0 gives 360.
        if(!hasAdMobLoaded) {
            LinearLayout parentLayout = (LinearLayout)getView().findViewById(R.id.hosuuAdmobParent);
            float density =  getResources().getDisplayMetrics().density;
            int width = parentLayout.getWidth();
            double adWidth = width/density;
            AdView adView = new AdView(getActivity());
            //新バナー
            adView.setAdUnitId(getString(R.string.admob_app_unit_new_banner));
            // The anchored adaptive size picks the banner height for this width and the current
            // orientation.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), (int)adWidth));
            parentLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            hasAdMobLoaded = true;
        }

        // available defaults to true and the user setting to false, so when neither key is stored
        // the settings prompt is shown.
        boolean available = SpAppPref.getPref(subActivity).getBoolean("sp.stepsensor.available", true);
        boolean setting = SpAppPref.getPref(subActivity).getBoolean("sp.stepsensor.user.available", false);
        // Three states: without a sensor the manual-entry mini page loads, with a sensor but no
        // user setting the settings layout shows, and otherwise the sensor mini page loads.
        if(!available) {
            //歩数センサーが利用できない場合（手入力の歩数を表示）
            homeHosuuWebView.setVisibility(View.VISIBLE);
            homeHosuuSettingLayout.setVisibility(View.GONE);

            // When checkReloadTime refuses, the WebView keeps showing its previous page.
            if(checkReloadTime()) {
                SharedPreferences pref = SpAppPref.getPref(getActivity());
                String hosuuUrl="https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps_mini2.php?type=2&uuid="
                        +pref.getString("rnb_id", "")
                        +"&size=" +sizeFlag;

                homeHosuuWebView.loadUrl(hosuuUrl);

                // hasLoaded and GetHosuuDate are set together once the load starts, which arms the
                // 10-second throttle.
                hasLoaded = true;
                Date regDate = new Date();
                long epoch = regDate.getTime();
                SharedPreferences.Editor edit = pref.edit();
                //現在日時を保存していく。
                edit.putLong("GetHosuuDate", epoch);
                edit.apply();
            }
        }else if(!setting){
            //設定をうながす状態
            homeHosuuWebView.setVisibility(View.GONE);
            // No page load and no timestamp update happen in this state.
            homeHosuuSettingLayout.setVisibility(View.VISIBLE);

        }else{
            //歩数センサーを利用している場合
            homeHosuuWebView.setVisibility(View.VISIBLE);
            homeHosuuSettingLayout.setVisibility(View.GONE);

            if(checkReloadTime()) {
                SharedPreferences pref = SpAppPref.getPref(getActivity());


                String hosuuUrl="https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps_mini2.php?uuid="
                        +pref.getString("rnb_id", "")
                        +"&size=" +sizeFlag;

                // Only this sensor branch adds user_name; the manual branch sends type=2 instead.
                String userName = pref.getString("pointUserName", "");
                if (!"".equals(userName)){
                    hosuuUrl = hosuuUrl +"&user_name=" +Uri.encode(userName);
                }

                homeHosuuWebView.loadUrl(hosuuUrl);

                hasLoaded = true;
                Date regDate = new Date();
                long epoch = regDate.getTime();
                SharedPreferences.Editor edit = pref.edit();
                //現在日時を保存していく。
                edit.putLong("GetHosuuDate", epoch);
                // apply writes to disk asynchronously, but the in-memory value changes at once, so
                // an immediate checkReloadTime sees the new time.
                edit.apply();
            }
        }
    }

    /**
     * 最小限表示用の設定
     */
    public void setMinimumDisp(){
        // Also hides homeHosuuSettingWit; the new size takes effect only on the next allowed load.
        sizeFlag = 2;
        homeHosuuSettingWit.setVisibility(View.GONE);

    }

    /**
     * 最大表示用の設定
     */
    public void setMaximumDisp(){
        // Leaves homeHosuuSettingWit as it is, so a view hidden by setMinimumDisp stays hidden.
        sizeFlag = 0;

    }
}
