/*
 * Shows a web page passed in the launching Intent inside a WebView, with a header back button, a
 * close button that jumps to MainActivity, and the bottom navigation from the base activity.
 * onCreate checks the network, reads the url, title and hideBottom extras, marks shop-map or
 * stamp-rally pages by URL substring, configures the WebView and loads the URL, first appending
 * the last known latitude and longitude for a shop map when coarse location is granted. A
 * WebChromeClient handles full-screen video, image file choosing and geolocation prompts, while a
 * WebViewClient decides for each navigation whether to stay in the WebView, open another screen or
 * hand off to an external app, and adds or removes the "rnb_dev" JavaScript interface by URL
 * prefix. A geolocation prompt that must wait for the runtime permission dialog parks its callback
 * in fields that onRequestPermissionsResult later completes. The lifecycle callbacks pause, resume
 * and tear down the WebView.
 */
package com.jallaVia.main;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.StringUtils;
import com.jallaVia.widget.LandscapeFrameLayout;

/**
 * メインWebView表示
 */
public class WebViewActivity extends RnbBaseActivity {

    /**
     * MIME type used by both file-chooser paths, so only images are offered.
     */
    protected static final String TYPE_IMAGE = "image/*";
    /**
     * Shared by both file-chooser paths; onActivityResult matches on it.
     */
    protected static final int FILECHOOSER_REQUEST_CODE = 1;
    /**
     * Pending callback from onShowFileChooser, held until onActivityResult answers it; a previous
     * one is answered with null before being replaced.
     */
    protected ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Pending callback from the openFileChooser overloads; a previous one is answered with null
     * before being replaced.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Stays null if onCreate returns early on a network failure and is set back to null in
     * onDestroy, which is why the lifecycle methods check it.
     */
    WebView webView;
    public final static String INTENT_ACTION_EXTRA_URL = "url";
    static final String INTENT_ACTION_EXTRA_HIDE_BOTTOM = "hideBottom";
    /**
     * Set when the start URL contains the stamp-rally path; shows the close button and selects
     * navigation item 3.
     */
    private boolean isStamp = false;
    /**
     * Set when the start URL contains the shop_map path; makes the header and hardware back
     * buttons step through WebView history first, and triggers the location query.
     */
    private boolean isShopMap = false;
    LandscapeFrameLayout mFrameLayout;
    /**
     * Kept so onHideCustomView can remove the exact view that onShowCustomView added.
     */
    private View mVideoView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Geolocation callback saved while the runtime permission dialog is showing;
     * onRequestPermissionsResult invokes it with tempString as the origin.
     */
    private GeolocationPermissions.Callback tempCallBack;
    private String tempString;
    /**
     * Becomes true after the first permission result; from then on a coarse-only grant is enough
     * to allow page geolocation without asking again.
     */
    private boolean hasPermissionRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        initBottomNavigation(0, false);

        // Check network
        if (!RnbModel.checkNetwork(this)) {
            // network error dialog
            showServerErrorDialog();
            // Returning here leaves webView null and skips all WebView setup; the dialog's OK
            // button finishes the activity.
            return;
        }

        mFrameLayout = (LandscapeFrameLayout) findViewById(R.id.video_parent_frame);

        final Intent intent = getIntent();
        final String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);
        String title = intent.getStringExtra("title");
        // The same extra is read again in onHideCustomView, so the navigation stays hidden after
        // full-screen video ends.
        Boolean hideBottom = intent.getBooleanExtra(INTENT_ACTION_EXTRA_HIDE_BOTTOM, false);

        // Because of the else-if, a URL containing both paths counts only as a shop map.
        if (null != url) {
            // 店舗マップ画面の場合
            if (url.contains("SpAppMng/web/shop_map/")) {
                isShopMap = true;
            } else if (url.contains("SpAppMng/web/stamprally/")) {
                isStamp = true;
            }
        }

        if (hideBottom) {
            hideBottomNavigation();
        }

        /**
         * ヘッダの戻るボタンをクリックした場合の処理
         * 店舗マップのWebviewの場合は、店舗マップのページに戻ってから、画面を閉じる
         */
        ImageView btnBack = (ImageView) findViewById(R.id.btnHeaderBack);
        // On a shop map each tap goes back one page until history is empty, then closes; other
        // pages close at once.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShopMap == true && null != webView) {
                    // 店舗マップ画面の場合は、店舗マップのページに戻ってから、画面を閉じる。
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        // 戻れるページがない場合は閉じる
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        /**
         * クローズボタンをクリックした場合の処理
         * メイン画面へ一気に戻る。
         */
        View ivClose = (View) findViewById(R.id.ic_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, so the user
                // returns there in one step.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        if (this.isStamp) {
            // スタンプラリーの場合
            ivClose.setVisibility(View.VISIBLE);
            // Same item index that commonShouldOverrideUrlLoading selects for stamp-rally URLs.
            setBottomNaviSelected(3);
        }

        // 渡されたタイトルを設定する
        TextView titleText = (TextView) findViewById(R.id.pageTitleText);
        if (title != null) {
            titleText.setText(title);
        } else {
            titleText.setText("サンプル局アプリ");
        }

        // デバイス情報をCookieに設定する
        RnbModel.setDeviceInfoCookies(WebViewActivity.this);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // ズーム可能に
        webView.getSettings().setBuiltInZoomControls(true);
        // スクロールバー表示
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // DOMストレージ(localStorage/sessionStorage)の利用を許可
        webView.getSettings().setDomStorageEnabled(true);
        // Geolocation(HTML5 Geolocation API)の利用を許可
        webView.getSettings().setGeolocationEnabled(true);
        // Decided only for the start URL; later navigations are re-checked in
        // shouldOverrideUrlLoading and onPageStarted.
        if (isJavascriptInterfaceUrl(url)) {
            webView.addJavascriptInterface(new RnbJavascriptInterface(this), "rnb_dev");
        }
        // Webキャッシュをクリアする
        webView.clearCache(true);

        // The location result arrives asynchronously, so the shop map loads inside the completion
        // callback; without permission, or when the task fails or has no cached location, the
        // unchanged URL is loaded.
        if (isShopMap) {
            // 店舗マップの場合は、端末の位置を取得してクエリ文字列に含めて、渡す。
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                FusedLocationProviderClient fusedLocationProviderClient =
                        LocationServices.getFusedLocationProviderClient(this);
                // Passing the activity scopes the listener to its lifecycle, so it is removed when
                // the activity stops.
                fusedLocationProviderClient.getLastLocation().addOnCompleteListener(this,
                        new OnCompleteListener<Location>() {

                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful() && (task.getResult() != null)) {
                                    Location location = task.getResult();
                                    Uri uri = Uri.parse(url);
                                    String query = uri.getQuery();
                                    String newUrl = null;
                                    // The separator depends on an existing query, e.g.
                                    // ".../shop_map/" becomes ".../shop_map/?lat=35.6&lng=139.7"
                                    // and ".../shop_map/?id=5" becomes
                                    // ".../shop_map/?id=5&lat=35.6&lng=139.7".
                                    if (query == null || query.length() == 0) {
                                        // 渡されたクエリ文字列がない場合
                                        newUrl = url + "?lat=" + location.getLatitude()
                                                + "&lng=" + location.getLongitude();
                                    } else {
                                        // 渡されたクエリ文字列がある場合
                                        newUrl = url + "&lat=" + location.getLatitude()
                                                + "&lng=" + location.getLongitude();
                                    }
                                    webView.loadUrl(newUrl);
                                } else {
                                    // 緯度・経度を取得できなかった場合は、そのままのURLを読み込む
                                    webView.loadUrl(url);
                                }
                            }
                        }
                );
            }
            else {
                // 位置情報アクセスは許可されていない場合
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl(url);
        }

        // set webview engine
        final WebChromeClient mWebChromeClient = new WebChromeClient() {
            // Swaps the WebView for the full-screen view the page supplies, such as a playing
            // video, and hides the navigation.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                mFrameLayout.setVisibility(View.VISIBLE);
                mVideoView = view;
                mFrameLayout.addView(mVideoView);
                webView.setVisibility(View.GONE);
                hideBottomNavigation();
            }

            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView; the navigation comes back only if the launch Intent
                // did not ask to hide it.
                super.onHideCustomView();
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);
                mVideoView = null;

                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (!getIntent().getBooleanExtra(INTENT_ACTION_EXTRA_HIDE_BOTTOM, false)) {
                    showBottomNavigation();
                }
            }

            // Not declared in the public WebChromeClient API, hence no @Override; the two-argument
            // form delegates with an empty capture value.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                openFileChooser(valueCallback, acceptType, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // A still-waiting callback is answered with null so its page is not left waiting
                // on a chooser that was replaced.
                if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
                mUploadMessage = valueCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TYPE_IMAGE);
                startActivityForResult(i, FILECHOOSER_REQUEST_CODE);
            }

            // Returning true tells the WebView the app will answer filePathCallback, which happens
            // in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if (mFilePathCallback != null) mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(TYPE_IMAGE);
                startActivityForResult(i, FILECHOOSER_REQUEST_CODE);
                return true;
            }

            // Fine location granted allows the page; otherwise coarse location allows it only
            // after one permission request has already been answered; otherwise fine location is
            // requested with request code 0 and the callback is parked. invoke(origin, true,
            // false) does not retain the decision, so every prompt runs this check again.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //位置情報を許可するか許可しないかの設定をしている
                if (ActivityCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 詳細な位置情報は許可されていない場合
                    // 既に許可を求めた後で、おおよその位置情報が許可されていれば、それで許可する
                    if (hasPermissionRequired &&
                            ActivityCompat.checkSelfPermission(WebViewActivity.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        callback.invoke(origin, true, false);
                    } else {
                        // 位置情報へのアクセスは、メッセージ表示させる
                        ActivityCompat.requestPermissions(WebViewActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        // 後から、位置情報アクセスの許可が行われた場合は、その後の処理を継続させるため
                        // 関連情報を一時的に保持
                        tempCallBack = callback;
                        tempString = origin;
                    }
                } else {
                    callback.invoke(origin, true, false);
                }
            }
        };
        webView.setWebChromeClient(mWebChromeClient);

        // webview Callback
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials are supplied only for hosts on the allowed-domain list or equal to
                // the host of the app root URL; any other host gets the default handling.
                String rootHost = Uri.parse(StringUtils.getRnbAppRootUrl()).getHost();
                if (isAllowedHost(host) || (rootHost != null && rootHost.equals(host))) {
                    handler.proceed("AUTH_USER", "AUTH_PASSWORD");
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            }

            // String-based overload; returning true means the app handled the URL and the WebView
            // does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String str) {
                boolean handled = commonShouldOverrideUrlLoading(str);
                if (!handled) {
                    // When the WebView keeps the load, the interface is set for the new URL before
                    // the page starts.
                    updateJavascriptInterface(view, str);
                }
                return handled;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean handled = commonShouldOverrideUrlLoading(request.getUrl().toString());
                // Only main-frame navigations change the interface, so a subframe cannot add or
                // remove it for the whole page.
                if (!handled && request.isForMainFrame()) {
                    updateJavascriptInterface(view, request.getUrl().toString());
                }
                return handled;
            }

            // Repeats the prefixes of isJavascriptInterfaceUrl here, covering loads that never
            // reach shouldOverrideUrlLoading, such as loadUrl and history navigation.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap b) {

                // アプリのルートURL配下の場合
                if (url.startsWith(StringUtils.getRnbAppRootUrl())) {
                    view.addJavascriptInterface(new RnbJavascriptInterface(WebViewActivity.this), "rnb_dev");
                } else if (url.startsWith("https://pe2.form-service.example/cgi-bin/WebObjects/")
                        || url.startsWith("https://ssl.broadcaster.example/form/")
                        || url.startsWith("https://www.broadcaster.example/form/")) {
                    // フォームページの場合
                    view.addJavascriptInterface(new RnbJavascriptInterface(WebViewActivity.this), "rnb_dev");
                } else if (url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/")) {
                    // アプリ用Webページの場合
                    view.addJavascriptInterface(new RnbJavascriptInterface(WebViewActivity.this), "rnb_dev");
                } else {
                    // それ以外のページでは不要
                    view.removeJavascriptInterface("rnb_dev");
                }
            }

        });

        webView.setVisibility(View.VISIBLE);
    }

    // 位置情報の許可結果に応じて、保持していたコールバックを呼び出す
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 0 matches the request from onGeolocationPermissionsShowPrompt. Fine granted
        // allows the page; otherwise a coarse grant, such as the user choosing approximate
        // location, also allows it, and that branch does not check the request code; otherwise the
        // page is refused.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Set before the result is examined, so later prompts accept a coarse-only grant.
        hasPermissionRequired = true;
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 位置情報アクセスは許可された場合
            if (tempCallBack != null) {
                tempCallBack.invoke(tempString, true, false);
            }
        } else if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (tempCallBack != null) {
                tempCallBack.invoke(tempString, true, false);
            }
        } else if (requestCode == 0 && tempCallBack != null) {
            // 位置情報アクセスが許可されなかった場合
            tempCallBack.invoke(tempString, false, false);
        }
    }

    // JavaScriptインターフェースを利用するページかどうか
    private static boolean isJavascriptInterfaceUrl(String url) {
        // A null URL gives false.
        return url != null && (url.startsWith(StringUtils.getRnbAppRootUrl())
                || url.startsWith("https://pe2.form-service.example/cgi-bin/WebObjects/")
                || url.startsWith("https://ssl.broadcaster.example/form/")
                || url.startsWith("https://www.broadcaster.example/form/")
                || url.startsWith("https://ap.broadcaster.example/app/SpAppMng/web/"));
    }

    // 読み込むURLに応じてJavaScriptインターフェースを設定する
    private void updateJavascriptInterface(WebView view, String url) {
        if (isJavascriptInterfaceUrl(url)) {
            view.addJavascriptInterface(new RnbJavascriptInterface(this), "rnb_dev");
        } else {
            view.removeJavascriptInterface("rnb_dev");
        }
    }

    // アプリ内で表示するホストかどうか
    private static boolean isAllowedHost(String host) {
        // A null host, as Uri.getHost returns for URLs without one, gives false.
        return null != host && (matchesDomain(host, "broadcaster.example")
                || matchesDomain(host, "reservation-system.example")
                || matchesDomain(host, "news.ntv.co.jp"));
    }

    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // 読み込むURLに応じた処理
    private boolean commonShouldOverrideUrlLoading(String str) {
        // Returns false to let the WebView load the URL and true when the URL was handled here.
        // This case finishes the activity yet still returns false.
        if (str.equals("rnb-app-callback://top")) {
            // 「TOPページへ戻る」ボタンが押された場合
            finish();
            return false;
        }

        // プッシュ通知設定画面を開く
        if (str.equals("in-app://setting_push/")) {
            Intent intent = new Intent(this, SettingsPushActivity.class);
            startActivity(intent);
            return true;
        }

        // 動画再生画面から戻る場合
        if (str.equals("in-app://movie_end")) {
            // RESULT_OK tells the caller that playback ended from within the page.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            return false;
        }

        // フォームページの場合はWebviewを継続する
        if (str.startsWith("https://pe2.form-service.example/cgi-bin/WebObjects/")
                || str.startsWith("https://ssl.broadcaster.example/form/")
                || str.startsWith("https://www.broadcaster.example/form/")) {
            setBottomNaviSelected(0);
            return false;
        }

        // On allowed domains an http(s) URL stays in the WebView, selecting item 3 for stamp-rally
        // paths and 0 otherwise; other hosts and every other scheme go to an external app via
        // ACTION_VIEW and return true, so the WebView never loads them.
        if (str.startsWith("http:") || str.startsWith("https:")) {
            // 他URLに飛ばないようにする
            String host = Uri.parse(str).getHost();
            if (isAllowedHost(host)) {
                if (str.contains("SpAppMng/web/stamprally/")) {
                    setBottomNaviSelected(3);
                } else {
                    setBottomNaviSelected(0);
                }
                return false;
            } else {
                // Open links  in external browser
                Uri uri = Uri.parse(str);
                startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }
        } else {
            // Open links  in external browser
            Uri uri = Uri.parse(str);
            startActivitySafely(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Without a pending Uri[] callback the result goes to super. A cancelled pick or missing
        // data gives null, which tells the page nothing was chosen, and clearing the field lets
        // the next chooser start fresh.
        if (requestCode == FILECHOOSER_REQUEST_CODE) {
            if (null == mFilePathCallback) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            String dataString = (intent == null || resultCode != RESULT_OK) ? null : intent.getDataString();
            Uri[] result = null;
            if (dataString != null) result = new Uri[]{Uri.parse(dataString)};
            mFilePathCallback.onReceiveValue(result);
            mFilePathCallback = null;
        }
    }

    /**
     * A missing handler app is logged instead of crashing; the result is false whether or not the
     * launch worked.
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
        // Only key-down events are inspected; the menu key is consumed, and back on a shop map
        // steps through history while any remains, otherwise falling through to the default back
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ( event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (isShopMap == true && null != webView) {
                    // 店舗マップ画面の場合は、店舗マップのページに戻ってから、画面を閉じる。
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        // Reports the screen name each time the activity becomes visible.
        super.onStart();

        // Report Google Analytics
        mFirebaseAnalytics.setCurrentScreen(this, "WebViewActivity", null);
    }

    /**
     * Shown when onCreate finds no network; OK closes the activity, because the WebView was never
     * set up.
     */
    private void showServerErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.alert_message_network_error);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        WebViewActivity.this.finish();
                    }
                });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            // Stopping the load before pausing keeps a page from continuing to load while the
            // activity is in the background.
            webView.stopLoading();
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Child views, history and the disk cache are cleared before destroy, and the field is
        // nulled so the null checks elsewhere skip the destroyed WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
