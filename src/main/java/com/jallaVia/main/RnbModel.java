/*
 * Static helpers for the app's WebView and network setup, plus a file-type enum and an unchecked
 * cast utility. setDeviceInfoCookies copies the stored rnb_id and rnb_key into WebView cookies for
 * the root URL from StringUtils. Pages there receive the same values the JavaScript bridge
 * returns.
 */
package com.jallaVia.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.jallaVia.util.StringUtils;

public class RnbModel {

    // 保存済みの rnb_id rnb_key をCookieに設定
    public static void setDeviceInfoCookies(Context context) {
        SharedPreferences preferences    = SpAppPref.getPref(context);
        String rnbId = preferences.getString("rnb_id", "");
        String rnbKey = preferences.getString("rnb_key", "");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Both cookies share these domain and path attributes; an ID or key that was never stored
        // is still set, with an empty value.
        String cookiePath = "domain="+ StringUtils.getRnbAppDomain()+"; path="+StringUtils.getRnbAppPath();
        cookieManager.setCookie(StringUtils.getRnbAppRootUrl(), "rnb_id=" + rnbId +"; "+ cookiePath);
        cookieManager.setCookie(StringUtils.getRnbAppRootUrl(), "rnb_key=" + rnbKey +"; "+ cookiePath);
    }

    /**
     * ネットワーク接続状態チェック
     *
     * @return 接続状態
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        } else {
            return false;
        }

    }

    /**
     * Each constant carries the lowercase label that getName returns; VIDEO gives "movie".
     */
    public enum FileType {
        NONE("none"),                   // ファイル無し
        IMAGE("picture"),               // 画像
        VIDEO("movie"),                 // 動画
        AUDIO("audio");                 // 音楽

        private final String name;

        FileType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The cast is unchecked at runtime, so a wrong type fails with ClassCastException only where
     * the caller uses the result as the expected type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T autoCast(Object obj) {
        return (T)obj;
    }

}
