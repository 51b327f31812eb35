/*
 * Tests the policy-update screen reached from SplashActivity when FIRST_SETTING is false, a city
 * and prefecture are stored, and no log agreement is stored. The screen shows a notice dialog over
 * the terms page, and outside links from that page leave as a browser intent. Tapping yes stores
 * HAS_LOG_AGREEMENT, records the stored city as an analytics user property, starts MainActivity
 * and finishes.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WebPolicyUpdateActivityTest extends ServerTestBase {
    @Test
    public void agreeingRecordsTheLogAgreementAndGoesHome() {
        pref().edit().putBoolean("FIRST_SETTING", false).putString("CITY_NAME", "松山市").putString("PREF_CODE", "38").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent open = nextStarted(splash);
        assertEquals(WebPolicyUpdateActivity.class.getName(), open.getComponent().getClassName());
        WebPolicyUpdateActivity policy = Robolectric.buildActivity(WebPolicyUpdateActivity.class, open).setup().get();
        // Searches every shown dialog, not only the latest one, for an AlertDialog with the notice
        // text.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "プライバシーポリシーを改訂しましたのでご確認ください".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        WebView page = policy.findViewById(R.id.webView);
        assertEquals("https://ap.broadcaster.example/app/SpAppMng/web/terms_of_service.php", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.org/privacy"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(policy).getNextStartedActivity().getAction());

        // Cleared so the user-property check below sees only what the yes button records.
        FirebaseAnalytics.RECORDED.clear();
        policy.findViewById(R.id.webTermsButtonYes).performClick();
        assertTrue(pref().getBoolean("HAS_LOG_AGREEMENT", false));
        // The value comes from CITY_NAME stored at the start of the test.
        assertTrue(FirebaseAnalytics.RECORDED.contains("userProperty rnb_city=松山市"));
        assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());
    }
}
