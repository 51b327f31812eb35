package com.jallaVia.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 推し登録: the oshi page of extra "url". When the user's oshi list changes, the page calls
 * rnbapp.reloadOshi(): the oshi reminders are switched on ("useOshi", which RnbBaseActivity reads)
 * and the appearance schedule is fetched again. rnbapp.stopOshi() switches them off and cancels the
 * reminders still pending.
 */
public class WebOshiActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView is null when onCreate stopped at the network error.
        if (webView != null) {
            RnbJavascriptInterface rnbJavascriptInterface = new RnbJavascriptInterface(this);
            rnbJavascriptInterface.setOshiFlag();
            webView.addJavascriptInterface(rnbJavascriptInterface, "rnbapp");
        }
    }

    // 推し通知を有効にして出演情報を再取得する (called from the JavaScript thread)
    public void reloadOshi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean("useOshi", true);
                // Fetched now, so RnbBaseActivity doesn't fetch again today.
                editor.putString("getOshiDate", today);
                editor.apply();
                getOshiData();
            }
        });
    }

    // 推し通知を停止する (called from the JavaScript thread)
    public void stopOshi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Set<String> pushIds = mSp.getStringSet("oshiPushIds", new HashSet<String>());
                for (String id : pushIds) {
                    // Same request code and target as LocalPushManager used to set the alarm.
                    Intent intent = new Intent(Globals.getGlobals(), AlarmNotification.class);
                    PendingIntent pIntent = PendingIntent.getBroadcast(Globals.getGlobals(), Integer.parseInt(id), intent,
                            PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
                    if (pIntent != null) {
                        am.cancel(pIntent);
                        pIntent.cancel();
                    }
                }
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean("useOshi", false);
                editor.remove("oshiPushIds");
                editor.apply();
            }
        });
    }
}
