/*
 * Reports this activity to Firebase Analytics. It fetches the FirebaseAnalytics instance in
 * onCreate and sends its screen name in onStart, which works because onStart always follows
 * onCreate.
 */
package com.jallaVia.main;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * クーポンダイアログ表示のActivity
 */
public class CallCouponDialogActivity extends Activity {
    // URL
    private String url = "";

    /**
     * Firebase Analytics用
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analyticsに画面遷移を送信
        mFirebaseAnalytics.setCurrentScreen(this, "CallCouponDialogActivity", null);
    }

}
