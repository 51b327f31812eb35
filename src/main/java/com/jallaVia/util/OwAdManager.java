/*
 * Opens the in-app offer-wall web page for the current user, or the point registration page when
 * no offer-wall user name is stored yet. moveOwAd reads the saved ids, checkMyAdId fetches the
 * advertising ID on a pool thread, and openOwPage builds the page URL from the fields those two
 * steps filled. The context is held weakly, so each step quietly stops if it has been collected.
 */
package com.jallaVia.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.jallaVia.main.Globals;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebOwAdActivity;
import com.jallaVia.main.WebPointActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class OwAdManager {
    private static final String TAG = "OwAdCheck"; // デバッグ用のTAG
    private String mAdId;
    private String mUserId;//独自ID
    private String mPointUserName;//OW のユーザー名
    private Boolean isLpPage = false;


    // コンテキストを保持する変数（インスタンス変数）
    private final WeakReference<Context> mContextRef;

    // コンストラクタでコンテキストを受け取る
    public OwAdManager(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    /** 小人リーチ LP用  */
    public void setLpPage(Boolean flg) {
        // Read when openOwPage runs, so it must be set before moveOwAd is called.
        isLpPage = flg;
    }

    /**
     * オファーウォール画面へ遷移
     */
    public void moveOwAd() {
        if (mContextRef == null) return;
        Context context = mContextRef.get();
        if (context == null) return;

        // Missing keys default to empty strings, so later steps never get null names from this
        // read.
        SharedPreferences sp = SpAppPref.getPref(context);
        //独自ユーザーＩＤを取得
        mUserId = sp.getString("rnb_id", "");
        //OWユーザー名を取得
        mPointUserName = sp.getString("pointUserName", "");

        if("".equals(mPointUserName)) {
            //オファーウォールのユーザー名が取得できていない場合は、登録用WEBページを開く。
            Intent intent = new Intent(Globals.getGlobals(), WebPointActivity.class);
            intent.putExtra("url", "https://app-server.example/app/SpAppMng/web/point/index.php?uuid=" + mUserId);
            context.startActivity(intent);
        }
        else {
            checkMyAdId();
        }
    }
    /**
     * 広告のIDを読み取る。非同期処理
     */
    void checkMyAdId() {

        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... voids) {
                String adId = "";
                try {
                    if (mContextRef == null) return "";
                    Context context = mContextRef.get();
                    if (context == null) return "";

                    AdvertisingIdClient.Info adInfo =AdvertisingIdClient.getAdvertisingIdInfo(context);
                    //ユーザーのプライバシー保護設定で取得不可だと空文字を返す
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        if (adInfo.isLimitAdTrackingEnabled()) return "";
                    }
                    adId = adInfo.getId();
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // On any of these failures adId stays empty, and openOwPage then leaves the
                    // sad parameter off.
                    e.printStackTrace();
                }
                return adId;
            }
            @Override
            protected void onPostExecute(String adId){
                // Runs on the main thread, so the field is set before openOwPage reads it.
                mAdId = adId;

                //オファーウォール画面を開く
                openOwPage();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * パラメーターを追加したURLで
     * オファーウォール画面を開く
     */
    private void openOwPage() {
        if (mContextRef == null) return;
        Context context = mContextRef.get();
        if (context == null) return;

        String userName = myEencrypt(mPointUserName);
        String url = "";
        Intent intent = new Intent(context, WebOwAdActivity.class);

        if (isLpPage) {//小人リーチ経由からＬＰの場合
            url = "https://ow.skyflag.jp/ad/p/ow/bear/campaign?_owp=YOUR_OWP_LP_ID&placementGuid=YOUR_PLACEMENT_GUID&suid=" + userName;
        } else {//通常のオファーウォール画面
            url = "https://ow.skyflag.jp/ad/p/ow/index?_owp=YOUR_OWP_ID&suid=" + userName;
        }
        // An empty or null id leaves the sad parameter out rather than sending a blank value.
        if ((mAdId != null) && (!"".equals(mAdId))) {//ＩＤが取得できている場合はＩＤを末尾に追加する
            url += "&sad=" + mAdId;
        }
        //ユーザＩＤを連携
        url += "&spram1=" + mUserId;
        intent.putExtra("url", url);
        context.startActivity(intent);
    }



    /**
     * 引数の文字列を暗号化する
     */
    public static String myEencrypt(String inputString){
        // Shifts letters by 3 with wrap within their case and digits by 3 modulo 10, leaving other
        // characters unchanged: "Ab9z" becomes "De2c", since z plus 3 passes 'z' and drops back 26
        // to c.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < inputString.length(); i++) {
            int letter = inputString.charAt(i);
            if (Character.isLetter((char) letter)) {
                int change = (char) (letter + 3);
                if ((Character.isUpperCase((char) letter)) && (change > 'Z')) {
                    change -= 26;
                } else
                if ((Character.isLowerCase((char) letter)) && (change > 'z')) {
                    change -= 26;
                }
                letter = (char) change;
            } else
            if (Character.isDigit((char) letter)) {
                int change = Integer.parseInt(String.valueOf((char) letter)) + 3;
                if (change > 9) {
                    change -= 10;
                }
                // forDigit always yields an ASCII digit here because change is between 0 and 9.
                letter = Character.forDigit(change, 10);
            }
            builder.append((char) letter);
        }
        return builder.toString();
    }
}
