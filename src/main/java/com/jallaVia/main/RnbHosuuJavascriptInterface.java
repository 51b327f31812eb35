/*
 * Exposes pedometer and analytics calls to JavaScript running in a WebView, each answering
 * synchronously from app state. The two pedometer flags come from the preferences returned by
 * SpAppPref. The day's step total comes from the database held by the shared model. The permission
 * check asks the platform. Yes/no answers are returned as 1 or 0 rather than as Java booleans.
 */
package com.jallaVia.main;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.util.EnpDb;

import java.util.Calendar;

public class RnbHosuuJavascriptInterface {

    /**
     * Context used for preferences, analytics and the permission check, kept for the life of this
     * bridge object.
     */
    private final Context mContext;

    public RnbHosuuJavascriptInterface(Context c) {
        mContext=c;
    }

    // 保数アクセスログ
    @JavascriptInterface
    public void webLogEvent(String eventName, String webUrl) {
        // The event is logged under whatever name the page supplies, with the page URL as its only
        // parameter, "url".
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        Bundle bundle = new Bundle();
        bundle.putString("url", webUrl);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    // ウォーキング機能 端末機能可否
    @JavascriptInterface
    public int getIsPedometerSensorAvailable() {
        SharedPreferences preferences = SpAppPref.getPref(mContext);
        // Defaults to true, so a device whose sensor result has never been stored reports 1.
        boolean is_available = preferences.getBoolean("sp.stepsensor.available", true);
        if(is_available) {
            return 1;
        } else {
            return 0;
        }
    }

    // ウォーキング機能 端末機能有効・無効
    @JavascriptInterface
    public int getIsPedometerEnabled() {
        SharedPreferences preferences = SpAppPref.getPref(mContext);
        // Unlike the sensor flag, this defaults to false, so walking reports 0 until the flag has
        // been stored as true.
        boolean is_available = preferences.getBoolean("sp.stepsensor.user.available", false);
        if(is_available) {
            return 1;
        } else {
            return 0;
        }
    }

    // ウォーキング機能 当日の歩数取得
    @JavascriptInterface
    public int getTodayStep() {
        // initDB is called before mDb is read, so the handle is used only after the model's setup
        // step.
        Globals.getGlobals().getModel().initDB();
        EnpDb enpDb = Globals.getGlobals().getModel().mDb;
        // 開始日 00：00 終了日 23：59
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; March gives 2 + 1 = 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // The span covers today from 00:00:00 to 23:59:59, and the sum is cast to int for the
        // page.
        return (int)enpDb.sumTotalStepSpan(year, month, date,0,0,0,year, month, date,23,59,59);
    }

    // ウォーキング機能 端末の適合バージョン可否
    @JavascriptInterface
    public int checkSensorPermission() {
        // API 29 is Android 10, where activity recognition became a runtime permission; older
        // versions grant it at install, so they return 1 without a check.
        if (Build.VERSION.SDK_INT < 29) {
            return 1;
        } else {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
