package com.jallaVia.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.OwAdManager;
import com.jallaVia.util.PrizeCheckManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class WebGachaActivity extends RnbBaseActivity {
    AlertDialog.Builder dispHomeDialog;
    WebView webView;

    /**
     * File name of the last page whose load started, such as gacha_top.php. It is compared in
     * onPageStarted so that one page file logs its event once, even when the page loads again.
     */
    String currentPage = "";
    private boolean returnFlag = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    // Define Pangle Ad
    private RewardedAd mRewardedAd = null;
    /**
     * Filled in only by the load that starts on gacha_play.php with type 15. It is set back to
     * null after one show, whether the show ends in a dismissal or a failure, so a loaded ad is
     * shown at most once.
     */
    private InterstitialAd mInterstitialAd = null;

    /**
     * Created in onCreate on the main thread, so anything posted to it runs on the UI thread,
     * where the ad SDK and the WebView are used.
     */
    Handler mHandler;

    /**
     * True from the moment showPangleAd starts until the show call or the final timeout. While it
     * is true, further calls only show a toast, so the polling loops never overlap.
     */
    private boolean requestFlg = false;

    /**
     * The Intent extra key under which callers pass the first page to load.
     */
    public static final String INTENT_ACTION_EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Handler() with no arguments binds to the current thread's looper, which is the main
        // thread during onCreate.
        mHandler = new Handler();

        // ウィンドウフラグの設定
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // レイアウト設定
        setContentView(R.layout.activity_webview);

        // ボトムナビゲーション設定
        initBottomNavigation(0, true);

        //ネットワークが接続できない場合は、エラー表示
        if (!RnbModel.checkNetwork(this)) {
            // The dialog is built even on the error path because dispatchKeyEvent calls
            // dispHomeDialog.show() on back, and that call needs a builder to exist.
            createHomeAlertDialog();
            showServerErrorDialog();
            // Returning here leaves webView null, so onResume, onPause and onDestroy check it for
            // null before use.
            return;
        }

        // インテント受け取り
        Intent intent = getIntent();
        // Null when the extra is missing; it is handed to loadUrl as is.
        String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);

        // The header back button is hidden, and the close icon opens the same go-home confirmation
        // as the back key.
        findViewById(R.id.btnHeaderBack).setVisibility(View.GONE);
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispHomeDialog.show();
            }
        });
        // Built again here because the network check passed and the earlier call was skipped.
        createHomeAlertDialog();
        ((TextView) findViewById(R.id.pageTitleText)).setText("ガチャ");

        // Cookies設定
        RnbModel.setDeviceInfoCookies(this);

        // WebView設定
        webView = (WebView) findViewById(R.id.webView);
        // Compatibility mode lets an HTTPS page load some HTTP sub-resources, such as images,
        // instead of blocking all of them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // pangle
        RnbJavascriptInterface rnbJavascriptInterface = new RnbJavascriptInterface(this);
        // Set pangle flag is true on Gacha page.
        rnbJavascriptInterface.setPangleFlag();
        // The page reaches this object as window.rnbapp from JavaScript. The flag call comes
        // before registration, so the object is already configured when the page first sees it.
        webView.addJavascriptInterface(rnbJavascriptInterface, "rnbapp");

        // ズームコントロール表示
        webView.getSettings().setBuiltInZoomControls(true);
        // スクロールバーのスタイル設定
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // キャッシュ設定
        webView.getSettings().setDomStorageEnabled(true);
        // With LOAD_CACHE_ELSE_NETWORK, cached pages are used even when stale. The cache is
        // cleared right after, so the first load of this screen still comes from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // キャッシュの消去
        webView.clearCache(true);

        // ターゲットページ表示
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient(){

        });

        // WebViewClient設定
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String afterUrl) {
                // This overload is the String form used on older API levels, and the one below is
                // the request form. Both route to the same handler, so behaviour does not depend
                // on API level.
                return commonShouldOverrideUrlLoading(afterUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String urlStr, Bitmap icon) {
                try {
                    // An unparsable URL throws MalformedURLException, which the catch below
                    // swallows, so no event is logged and currentPage stays unchanged.
                    URL url = new URL(urlStr);
                    String path = url.getPath();
                    String fileName = FilenameUtils.getName(path);

                    // Skips logging when the same file starts loading again, for example on a
                    // reload or a redirect back to the same page.
                    if (!currentPage.equals(fileName)) {

                        if (fileName != null) {
                            // On gacha_play.php, the type query parameter picks the event. Only
                            // "15" logs rnb_gacha_play_login and starts loading the interstitial
                            // that commonShouldOverrideUrlLoading shows later.
                            if (fileName.equals("gacha_play.php")) {
                                // ガチャを引いている状態であるため、分析を行う
                                if ("15".equals(Uri.parse(urlStr).getQueryParameter("type"))) {
                                    // ログイン済みであり、広告を表示するパターンのイベントを計測する
                                    mFirebaseAnalytics.logEvent("rnb_gacha_play_login", new Bundle());
                                    // 広告表示先がガチャの時は広告をロードする
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    // The load runs asynchronously. If the next matching link
                                    // comes before onAdLoaded, mInterstitialAd is still null and
                                    // the link loads without an ad.
                                    InterstitialAd.load(WebGachaActivity.this, getString(R.string.admob_app_unit_interstitial_gacha), adRequest, new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                            mInterstitialAd = interstitialAd;
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            super.onAdFailedToLoad(loadAdError);
                                            // Clearing the field on failure keeps an old ad from
                                            // an earlier page from being shown.
                                            mInterstitialAd = null;
                                        }
                                    });
                                } else {
                                    // ログイン済みのみ広告を表示するイベントを計測する
                                    mFirebaseAnalytics.logEvent("rnb_gacha_play", new Bundle());
                                }
                            } else if (fileName.equals("gacha_top.php")) {
                                // ガチャトップ画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_top", new Bundle());
                            } else if (fileName.equals("gacha_description.php")) {
                                // ガチャ説明画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_description", new Bundle());
                            } else if (fileName.equals("gacha_log.php")) {
                                // ガチャ確認画面の文析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_log", new Bundle());
                            } else if (fileName.equals("input_code.php")) {
                                // ガチャ交換画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_input_code", new Bundle());
                            } else if (fileName.equals("code_check.php")) {
                                // コード確認画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_code_check", new Bundle());
                            } else if (fileName.equals("ex_app.php")) {
                                // コード画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_ex_app", new Bundle());
                            } else if (fileName.equals("ex_conf.php")) {
                                // コード完了画面の分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_ex_comp", new Bundle());
                            } else if (fileName.equals("gacha_disp_result.php")) {
                                // ガチャダイアログ表示タイミングの分析を行う
                                mFirebaseAnalytics.logEvent("rnb_gacha_disp_result", new Bundle());
                            }
                            // Updated for any file name, including ones with no event, so going
                            // from gacha_top.php to an untracked page and back logs rnb_gacha_top
                            // again.
                            currentPage = fileName;
                        }
                    }
                } catch (MalformedURLException e) {
                }
            }
        });
        webView.setVisibility(View.VISIBLE);
    }

    private boolean commonShouldOverrideUrlLoading(String afterUrl) {
        SharedPreferences sp = SpAppPref.getPref(this);
        // An empty string when no id is stored; it is still put into the coupon URLs below.
        String userID = sp.getString("rnb_id", "");
        // The branches test prefixes from top to bottom and the first match wins. A prefix that
        // matches no branch falls through to the finish() below.
        if(afterUrl.startsWith("in-app://")) {
            // 遷移時処理
            boolean flagCapture = false;
            if (afterUrl.startsWith("in-app://web/")) {
                String webUrl = afterUrl.substring(13);
                Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
                intent.putExtra("url", webUrl);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://history/")) {
                // 通知一覧
                startHistory();
            } else if (afterUrl.startsWith("in-app://info/")) {
                // お知らせ一覧
                startInfoHistory();
            } else if (afterUrl.startsWith("in-app://movie/")) {
                // 動画一覧
                startMovie();
            } else if (afterUrl.startsWith("in-app://photo/")) {
                // フォトブース
                startPhoto();
            } else if (afterUrl.startsWith("in-app://message/")) {
                // メッセージ送信（おしゃべりポスト）
                startMessage();
            } else if (afterUrl.startsWith("in-app://prize/")) {
                // Webプレゼント応募（帯）
                // IDにてWebプレゼント一覧の表示を変更する
                String prizeIdStr = afterUrl.substring(15);
                if (prizeIdStr.isEmpty()) {
                    // 何もない場合はプレゼント一覧を起動する
                    startPrize();
                } else {
                    // IDが数値である場合は、その番号のプレゼントを確認する
                    Pattern p = Pattern.compile("^[0-9]+$");
                    Matcher m = p.matcher(prizeIdStr);
                    if (m.find()) {
                        // 指定プレゼントページを表示する
                        flagCapture = true; // Intentの遷移をさせない
                        // The check runs as an AsyncTask, and flagCapture keeps this screen open,
                        // because nothing has been started yet that would replace it.
                        movePrizePage(prizeIdStr);
                    } else {
                        // プレゼント一覧ページを表示する
                        startPrize();
                    }
                }
            } else if (afterUrl.startsWith("in-app://news/")) {
                // NTVニュース
                startNews();
            } else if (afterUrl.startsWith("in-app://event/")) {
                // イベント一覧
                startEvent();
            } else if (afterUrl.startsWith("in-app://traffic/")) {
                // 交通情報
                startTraffic();
            } else if (afterUrl.startsWith("in-app://viewing/")) {
                // 番組表
                startViewing();
            } else if (afterUrl.startsWith("in-app://sns/")) {
                // SNSリンク
                startSNS();
            } else if (afterUrl.startsWith("in-app://weather/")) {
                // 天気
                startWeather();
            } else if (afterUrl.startsWith("in-app://yumemogu/")) {
                // 夢モグ
                startYumemogu();
            } else if (afterUrl.startsWith("in-app://horoscope/")) {
                // 占い
                startHoroscope();
            } else if (afterUrl.startsWith("in-app://coupon/")) {
                // クーポン
                Intent intent = new Intent(WebGachaActivity.this, CouponActivity.class);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://coupon_shop/")) {
                // クーポン（店舗情報）
                String url = "https://ap.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_list.php?user_id=" + userID;
                Intent intent = new Intent(WebGachaActivity.this, WebCouponActivity.class);
                // WebCouponActivity reads its URL under the literal key "INTENT_ACTION_EXTRA_URL",
                // not under "url" as the other screens do.
                intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://coupon_event/")) {
                // クーポン（イベント情報）
                String url = "https://ap.broadcaster.example/app/SpAppMng/web/coupon/coupon_event_list.php?user_id=" + userID;
                Intent intent = new Intent(WebGachaActivity.this, WebCouponActivity.class);
                intent.putExtra("INTENT_ACTION_EXTRA_URL", url);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://satsumaiyo/")) {
                // さつまいよ
                Intent intent = new Intent(WebGachaActivity.this, WebSatsumaIyoActivity.class);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://marathon/")) {
                // マラソン大会
                Intent intent = new Intent(WebGachaActivity.this, WebMarathonActivity.class);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://rab_rnb/")) {
                // 連ばん
                Intent intent = new Intent(WebGachaActivity.this, WebRabRnbActivity.class);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://home_youtube/")) {
                // YouTubeチャンネル
                startYouTube();
            } else if (afterUrl.startsWith("in-app://home_nozopon/")) {
                // のぞポン
                startNozopon();
            } else if (afterUrl.startsWith("in-app://noa_oshi/")) {
                // 推しキャメ
                startNoaOshi();
            } else if (afterUrl.startsWith("in-app://contact/")) {
                // スタッフへメッセージ
                startContact();
            } else if (afterUrl.startsWith("in-app://enquete/")) {
                // アンケート
                String pidStr = afterUrl.substring(17);
                if (!pidStr.isEmpty()) {
                    startChoice(pidStr);
                }
            } else if (afterUrl.startsWith("in-app://coupon_qr/")) {
                // クーポンQRコード表示
                Intent intent = new Intent(WebGachaActivity.this, QrActivity.class);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://point/")) {
                // ポイントマイページ
                startPoint();
            } else if (afterUrl.startsWith("in-app://point_qr/")) {
                // ポイントQR表示
                Intent intent = new Intent(WebGachaActivity.this, QrPointActivity.class);
                // Goes through startActivitySafely, so a device where QrPointActivity cannot be
                // resolved logs the error instead of crashing, and this screen is still finished
                // below.
                startActivitySafely(intent);
            } else if (afterUrl.startsWith("in-app://point_change/")) {
                // ポイント交換
                startPointChange();
            } else if (afterUrl.startsWith("in-app://point_change_item/")) {
                // ポイント交換(アイテム番号指定あり)
                startPointChangeItem(afterUrl);
            } else if (afterUrl.startsWith("in-app://info/")) {
                // 通知一覧(お知らせ)
                Intent intent = new Intent(WebGachaActivity.this, NotificationHistoryActivity.class);
                intent.putExtra("tab_mode", "info");
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://setting/")) {
                // 設定画面
                Intent intent = new Intent(WebGachaActivity.this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://ticket/")) {
                // プレゼント抽選
                startPrizeLottery();
            } else if (afterUrl.startsWith("in-app://pedometer/")) {
                // 歩数計
                startStep();
            } else if (afterUrl.startsWith("in-app://stamprally/")) {
                // スタンプラリ
                startStamprally();
            }  else if (afterUrl.startsWith("in-app://game/")) {
                // ゲーム,クイズ
                startGame();
            }  else if (afterUrl.startsWith("in-app://media/")) {
                // メディア
                startMedia();
            } else if ("in-app://ow_ad/".equals(afterUrl)) {
                // OWアド
                new OwAdManager(WebGachaActivity.this).moveOwAd();
            } else if (afterUrl.startsWith("in-app://top/")) {
                // top に戻る
                Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (afterUrl.startsWith("in-app://gacha-qr/")) {
                // QRガチャを起動する
                Bundle gachaBundle = new Bundle();
                mFirebaseAnalytics.logEvent("rnb_gacha_qr", gachaBundle);
                Intent intent = new Intent(WebGachaActivity.this, QrGachaActivity.class);
                startActivity(intent);
                // Returns before the finish() below, so the gacha screen stays on the back stack
                // behind QrGachaActivity.
                return true;    // QRガチャ画面を起動してから完了とする
            } else if (afterUrl.startsWith("in-app://link_url/")) {
                // 外部URLを開く
                Uri uri = Uri.parse(afterUrl.substring("in-app://link_url/".length()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivitySafely(intent);

                // Also returns early, so this screen stays open under the external app.
                return true;
            }

            if (!flagCapture) {
                // Intentの遷移をした場合、この画面は不要になるので、ここで終了する
                finish();
            }
            return true;
        }

        // Android端末のブラウザを開くようにする
        if (afterUrl.startsWith("http:") || afterUrl.startsWith("https:")) {
            // Only the host decides whether the link stays inside this WebView; the path and query
            // do not.
            Uri uri = Uri.parse(afterUrl);
            String host = uri.getHost();
            String rnbHost = SpAppURL.DEBUG ? "devsystem.example" : "broadcaster.example";
            if (host != null && (host.equalsIgnoreCase(rnbHost) || host.toLowerCase().endsWith("." + rnbHost))) {

                // インタースッシャル広告
                Uri adUri = Uri.parse(afterUrl);
                String showAdMob = adUri.getQueryParameter("showAdMob");
                // The ad is shown only when one is loaded and the link carries showAdMob=1; in all
                // other cases the link loads normally.
                if (mInterstitialAd != null && "1".equals(showAdMob)) {
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Reload the page.
                            mInterstitialAd = null;
                            // The navigation was cancelled by returning true below, so the same
                            // URL is loaded here once the ad closes. The field is cleared first so
                            // this later load does not show the ad again.
                            webView.loadUrl(afterUrl);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Reload the page if Ad show failed.
                            mInterstitialAd = null;
                            webView.loadUrl(afterUrl);
                        }
                    });
                    mInterstitialAd.show(WebGachaActivity.this);
                    // Returning true stops the WebView from loading now; the load happens in one
                    // of the callbacks above.
                    return true;
                }

                // False lets the WebView load the same-host page itself, which also triggers
                // onPageStarted and its event logging.
                return false;
            }
            // An http(s) link to any other host opens in the device browser and is kept out of
            // this WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivitySafely(intent);
            return true;
        }

        // http(s)以外のスキームは外部アプリで開く
        Uri uri = Uri.parse(afterUrl);
        // Covers schemes such as tel: or mailto:. An unresolvable scheme is logged by
        // startActivitySafely and otherwise ignored.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivitySafely(intent);

        return true;
    }

    // 起動先が見つからない場合の例外を握りつぶす
    boolean startActivitySafely(Intent intent) {
        // Catches only ActivityNotFoundException; other exceptions from startActivity still
        // propagate.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + intent, e);
        }
        // Returns false in every case, and the callers in this class ignore the result.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only key-down events are intercepted. Returning true for MENU and BACK consumes them, so
        // the WebView never goes back through its history. Key-up and all other keys go to the
        // default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {

                // MENUキーの場合
                case KeyEvent.KEYCODE_MENU:

                    // 処理実行（無処理）
                    return true;

                // 戻るキーの場合
                case KeyEvent.KEYCODE_BACK:
                    // ガチャの時は常にホームダイアログを表示する
                    dispHomeDialog.show();

                    // 処理実行（無処理）
                    return true;
            }
        }

        // Reached for key-up events and for keys other than MENU and BACK.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //--------------------------------------------------------------------------------------------
    // 【サーバエラーダイアログ表示】
    //--------------------------------------------------------------------------------------------
    private void showServerErrorDialog() {
        // Uses the androidx builder, while the go-home dialog uses the platform builder.
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(WebGachaActivity.this);
        alert.setMessage(R.string.alert_message_network_error);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // 画面を閉じる
                finish();
            }
        });
        // The only button closes the screen, so without a network nothing else is reachable from
        // here.
        alert.create().show();
    }

    private void createHomeAlertDialog() {
        // The builder itself is stored. Each dispHomeDialog.show() builds and shows a new dialog
        // from it, so the dialog can be opened again after being dismissed.
        dispHomeDialog = new AlertDialog.Builder(this);
        // ホームへ戻る確認のダイアログ
        dispHomeDialog.setTitle(R.string.gacha_dialog_title);
        dispHomeDialog.setMessage(R.string.gacha_dialog_msg);
        // OK returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
        // existing MainActivity, and finish() closes this screen as well.
        dispHomeDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });
        // Cancel only dismisses the dialog, leaving the gacha page as it was.
        dispHomeDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // 処理なし
            }
        });
        dispHomeDialog.create();
    }

    // リワード広告をハンドラ経由で読み込む
    public void preparePangleAd() {
        // Posting to mHandler runs the load on the main thread, whichever thread calls this
        // method.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(WebGachaActivity.this, getString(R.string.admob_reward_unit_id), adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardAd) {
                        // The callback is attached as soon as the ad loads, so the field is
                        // cleared after one show whether the show ends in a dismissal or a
                        // failure.
                        mRewardedAd = rewardAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                // 表示済みの広告を破棄する
                                mRewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // 表示できなかった広告を破棄する
                                mRewardedAd = null;
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // The field is cleared, so a showPangleAd call already waiting keeps
                        // polling and then reports failure after its time limit.
                        mRewardedAd = null;
                        Toast.makeText(getApplicationContext(), "広告が読み込めませんでした。", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    // リワード広告をハンドラ経由で表示する（未読み込みの場合は読み込みを待つ）
    public void showPangleAd() {
        // A second call made while a show is pending only shows a toast; it neither starts another
        // wait nor shows a second ad.
        if (requestFlg) {
            Toast.makeText(getApplicationContext(), "現在広告の読み込み中です。", Toast.LENGTH_SHORT).show();
            return;
        }
        requestFlg = true;

        // When an ad is already loaded, it is shown on the next main-loop turn without polling.
        if (mRewardedAd != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reward callback runs finishPangleAd() in the current page, so the page
                    // learns that the reward was earned. Nothing is sent to the page if the user
                    // closes the ad early.
                    mRewardedAd.show(WebGachaActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            // Handle the reward.
                            webView.evaluateJavascript("finishPangleAd();", null);
                        }
                    });

                    // Cleared right after the show call, not after the ad closes.
                    requestFlg = false;
                }
            });
        } else {
            // The timeout is measured from this call, not from when the ad load began.
            final long startTime = System.currentTimeMillis();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 現在の時刻から開始時刻を引き算した差分を取得
                    long diff = System.currentTimeMillis() - startTime;
                    // 30秒以内は広告が読み込まれるまで5秒ごとに再試行する
                    if( diff < 30 * 1000 ) {
                        // isFinishing() stops the ad from being shown over a closing activity
                        // while polling continues. Typical timeline: checks at about 5, 10, 15, 20
                        // and 25 seconds stay in this branch, and the check near 30 seconds falls
                        // into the final branch.
                        if (!isFinishing() && mRewardedAd != null) {
                            mRewardedAd.show(WebGachaActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    webView.evaluateJavascript("finishPangleAd();", null);
                                }
                            });
                            requestFlg = false;
                        } else {
                            // The runnable posts itself again, and each check is scheduled 5
                            // seconds after the previous one ran.
                            mHandler.postDelayed(this,5000);
                        }
                    } else {
                        // 30秒を過ぎた場合は最後に一度だけ表示を試み、できなければエラー扱いにする
                        if (!isFinishing() && mRewardedAd != null) {
                            // A final attempt, made after the time limit, in case the ad finished
                            // loading between the last two checks.
                            mRewardedAd.show(WebGachaActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // Handle the reward.
                                    webView.evaluateJavascript("finishPangleAd();", null);
                                }
                            });
                        } else {
                            // Shown when the activity is finishing or no ad arrived in time, so
                            // the user still gets feedback.
                            Toast.makeText(getApplicationContext(), "広告の読み込みに失敗しました", Toast.LENGTH_LONG).show();
                        }
                        // Released in both outcomes, so a later call can start a new attempt.
                        requestFlg = false;
                    }
                }
            };
            // The first check runs after 5 seconds, not at once.
            mHandler.postDelayed(runnable,5000);
        }
    }

    // レジューム
    @Override
    public void onResume() {
        super.onResume();
        if(this.webView != null) {
            // The null check covers both the no-network path and the time after onDestroy.
            this.webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(webView != null) {
            // Stops a load in progress and pauses the WebView's processing while the screen is not
            // visible; onResume undoes the pause.
            webView.stopLoading();
            webView.onPause();
        }

    }

    // 画面終了
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached, its history and cache are cleared, and it is destroyed before
        // the field is nulled. After this, the lifecycle checks skip it.
        if(webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    // 各ページ遷移
    //   NotificationHistoryActivity
    void startHistory() {
        Intent intent = new Intent(WebGachaActivity.this, NotificationHistoryActivity.class);
        // "push" selects a tab of NotificationHistoryActivity; startInfoHistory passes "info" to
        // the same screen.
        intent.putExtra("tab_mode", "push");
        startActivity(intent);
    }

    //   NotificationHistoryActivity
    void startInfoHistory() {
        Intent intent = new Intent(WebGachaActivity.this, NotificationHistoryActivity.class);
        intent.putExtra("tab_mode", "info");
        startActivity(intent);
    }

    //   MovieActivity
    void startMovie() {
        Intent intent = new Intent(WebGachaActivity.this, MovieActivity.class);
        startActivity(intent);
    }
    //   MovieActivity（フォトブース）
    void startPhoto() {
        Intent intent = new Intent(WebGachaActivity.this, MovieActivity.class);
        // The same MovieActivity is opened with photo_flag set to true.
        intent.putExtra("photo_flag", true);
        startActivity(intent);
    }
    //   MessageActivity
    void startMessage() {
        Intent intent = new Intent(WebGachaActivity.this, MessageActivity.class);
        startActivity(intent);
    }
    //   SubscriptionListActivity
    void startPrize() {
        Intent intent = new Intent(WebGachaActivity.this, SubscriptionListActivity.class);
        startActivity(intent);
    }
    //   WebNewsActivity
    void startNews() {
        Intent intent = new Intent(WebGachaActivity.this, WebNewsActivity.class);
        String newsUrl = "https://news.ntv.co.jp/n/rnb?platform=app2";
        intent.putExtra("url", newsUrl);
        startActivity(intent);
    }
    //   EventActivity
    void startEvent() {
        Intent intent = new Intent(WebGachaActivity.this, EventActivity.class);
        startActivity(intent);
    }
    //   TraficInfo
    void startTraffic() {
        Intent intent = new Intent(WebGachaActivity.this, TrafficInfoActivity.class);
        // The URL for the traffic data is passed to TrafficInfoActivity under the key "url".
        String trafficUrl = "https://ap.broadcaster.example/app/SpAppMng/json2/TrafficInfoSend.php";
        intent.putExtra("url", trafficUrl);
        startActivity(intent);
    }
    //   SnsActivity
    void startSNS() {
        Intent intent = new Intent(WebGachaActivity.this, SnsActivity.class);
        startActivity(intent);
    }
    // EPG
    void startViewing() {
        Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
        // Opens MainActivity with open_top set to true and no clear-top flag, unlike the other
        // MainActivity routes in this class.
        intent.putExtra("open_top", true);
        startActivity(intent);
    }
    // Horoscope
    void startHoroscope() {
        Intent intent = new Intent(WebGachaActivity.this, HoroscopeActivity.class);
        startActivity(intent);
    }
    // yumemogu
    void startYumemogu() {
        Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
        String url = "https://www.broadcaster.example/yumemogu_comic/index.html";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // ポイントマイページ
    void startPoint() {
        Intent intent = new Intent(WebGachaActivity.this, WebPointActivity.class);

        SharedPreferences sp = SpAppPref.getPref(this);
        // An empty string when no id is stored, and the uuid parameter is then sent empty.
        String rnbId = sp.getString("rnb_id", "");
        String name = sp.getString("pointUserName", "");
        String pointUrl = "https://ap.broadcaster.example/app/SpAppMng/web/point/mypage.php?uuid=" + rnbId;
        // user_name is added only when a name is stored, and it is encoded, so a name like "a b"
        // is sent as a%20b.
        if (!"".equals(name)) {
            pointUrl += "&user_name=" + Uri.encode(name);
        }
        intent.putExtra("url", pointUrl);
        startActivity(intent);
    }

    // ポイント交換一覧ページ
    void startPointChange() {
        Intent intent = new Intent(WebGachaActivity.this, WebPointActivity.class);

        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String name = sp.getString("pointUserName", "");
        String pointUrl = "https://ap.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=" + rnbId;
        if (!"".equals(name)) {
            pointUrl += "&user_name=" + Uri.encode(name);
        }

        intent.putExtra("url", pointUrl);
        startActivity(intent);
    }

    // ポイント交換ページ
    void startPointChangeItem(String urlstr) {
        String subUrl = urlstr.substring(27);
        if (subUrl.isEmpty()) {
            return;
        }
        Intent intent = new Intent(WebGachaActivity.this, WebPointActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String name = sp.getString("pointUserName", "");
        String pointUrl = "https://ap.broadcaster.example/app/SpAppMng/web/point/ex_item.php?uuid=" + rnbId;
        if (!"".equals(name)) {
            pointUrl += "&user_name=" + Uri.encode(name);
        }
        // The item id is appended exactly as it came from the link, without encoding.
        pointUrl += "&item_id=" + subUrl;

        intent.putExtra("url", pointUrl);
        startActivity(intent);
    }

    // YouTube チャンネル
    void startYouTube() {
        Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "home_youtube");
        startActivity(intent);
    }

    // のぞポン
    void startNozopon() {
        Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "in-app://home_nozopon/");
        startActivity(intent);
    }

    // 推しキャメ
    void startNoaOshi() {
        Intent intent = new Intent(WebGachaActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("target", "in-app://noa_oshi/");
        startActivity(intent);
    }

    // スタッフへメッセージ
    void startContact() {
        Intent intent = new Intent(WebGachaActivity.this, WebChoiceActivity.class);
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/question/contact.php?uuid=" + rnbId;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // 親アンケートページへの遷移
    void startChoice(String pid) {
        Intent intent = new Intent(WebGachaActivity.this, WebChoiceActivity.class);
        // Two %s slots that String.format fills in order: the pid first, then the stored rnb_id.
        final String ENQUETE_URL = "https://ap.broadcaster.example/app/SpAppMng/web/question/question_parent.php?pid=%s&uuid=%s";
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String url = String.format(ENQUETE_URL, pid, rnbId);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // 天気
    void startWeather() {
        Intent intent = new Intent(WebGachaActivity.this, WebWeatherActivity.class);
        startActivity(intent);
    }

    // プレゼント抽選をつくる
    void startPrizeLottery() {
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/prize_lottery_list.php?uuid=" + rnbId;

        Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // 歩数計
    void startStep() {
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        // The default of true means the sensor page opens unless the preference was explicitly set
        // to false. Otherwise the manual-entry page opens, with type=2 and no user name.
        if (sp.getBoolean("sp.stepsensor.available", true)) {
            Intent intent = new Intent(WebGachaActivity.this, WebHosuuActivity.class);
            String url = "https://ap.broadcaster.example/app/SpAppMng/web/pedometer/pedometer_steps2.php?uuid=" + rnbId;
            String name = mSp.getString("pointUserName", "");
            if(!"".equals(name)){
                url += "&user_name=" + Uri.encode(name);
            }
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(WebGachaActivity.this, WebManualHosuuActivity.class);
            String url =  "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=" + rnbId;
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    // スタンプラリ
    void startStamprally() {
        Intent intent = new Intent(WebGachaActivity.this, WebStamprallyActivity.class);
        String url = "https://ap.broadcaster.example/app/SpAppMng/web/stamprally/stamprally_list.php";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // prizeIdを指定してプレゼントページへ遷移する
    private void movePrizePage(String prizeId) {
        SharedPreferences sp = SpAppPref.getPref(this);
        String rnbId = sp.getString("rnb_id", "");
        // The PrizeCheckManager decides what is shown for this prize id; this method only starts
        // it.
        PrizeCheckManager prizeCheckManager = new PrizeCheckManager(this, rnbId, prizeId, true);
        // On THREAD_POOL_EXECUTOR the task runs in parallel instead of being queued behind other
        // AsyncTasks on the default serial executor.
        prizeCheckManager.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // メディア
    void startMedia() {
        Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
        // The URL carries fixed utm query parameters, so the media page sees where the visit came
        // from.
        String url = "https://www.broadcaster.example/media/?utm_source=app&utm_medium=direct&utm_campaign=app_view&utm_id=app";
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // ゲーム
    void startGame() {
        Intent intent = new Intent(WebGachaActivity.this, WebViewActivity.class);
        // Opens the games page in the general WebViewActivity under the key "url".
        String url = "https://ap.broadcaster.example/app/SpAppMng/feature/games/";
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
