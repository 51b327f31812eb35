/*
 * Tests the gacha web screen opened from the home screen's gacha button. The started helper drains
 * every intent the source activity has started and keeps one of the wanted class, because the home
 * screen also starts other things. The first test checks in-app link routing, including a server
 * call made for prize links and which links finish the screen. The second checks the analytics
 * event on the play page, in-place loading when no interstitial appeared, and the rewarded-ad
 * bridge when no ad loads.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WebGachaActivityTest extends ServerTestBase {

    /**
     * Root of the web pages; the gacha and point paths are appended to it.
     */
    private static final String WEB = "https://app.broadcaster.example/app/SpAppMng/web/";

    /** The next activity of that class the app starts (home also asks for the location permission). */
    private static Intent started(Activity from, Class<?> cls) {
        // A one-element array lets the lambda passed to settle store the match.
        Intent[] got = {null};
        settle(() -> {
            // Pulls started intents until none is left; if two match, the later one wins. The
            // condition stays false while nothing of that class has been started.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) got[0] = i;
            return got[0] != null;
        });
        return got[0];
    }

    private WebGachaActivity gachaFromHomeMenu() {
        pref().edit().putString("rnb_id", "u1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomGachaBtn).performClick();
        // Each call stores rnb_id u1, builds a fresh home screen and follows its gacha button, so
        // the second half of the first test gets a new WebGachaActivity.
        return Robolectric.buildActivity(WebGachaActivity.class, started(main, WebGachaActivity.class)).setup().get();
    }

    @Test
    public void homeGachaMenuOpensTheTopAndItsInAppLinksOpenScreens() {
        WebGachaActivity gacha = gachaFromHomeMenu();
        WebView wv = gacha.findViewById(R.id.webView);
        // user_name ends empty, and this path stores no pointUserName.
        assertEquals(WEB + "gacha/gacha_top.php?uuid=u1&user_name=", shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://gacha-qr/"));
        started(gacha, QrGachaActivity.class);
        // The QR link leaves the gacha screen open, while the prize and point-change links below
        // finish it.
        assertFalse(gacha.isFinishing());
        // a prize link checks the campaign with the server, then opens its entry form
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://prize/301"));
        started(gacha, SubscriptionActivity.class);
        // The request is matched by its path suffix and by the id and uuid parameters, 301 and u1.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.path().endsWith("/get_prize_check.php")
                && "301".equals(r.params().get("id")) && "u1".equals(r.params().get("uuid"))));
        assertTrue(gacha.isFinishing());

        gacha = gachaFromHomeMenu();
        wv = gacha.findViewById(R.id.webView);
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "in-app://point_change/"));
        assertTrue(started(gacha, WebPointActivity.class).getStringExtra("url").contains("/point/ex_list.php?uuid=u1"));
        assertTrue(gacha.isFinishing());
    }

    @Test
    public void withoutAdsTheGachaPagesGoOnAndTheRewardedAdIsWaitedFor() {
        WebGachaActivity gacha = gachaFromHomeMenu();
        WebView wv = gacha.findViewById(R.id.webView);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        FirebaseAnalytics.RECORDED.clear();
        client.onPageStarted(wv, WEB + "gacha/gacha_play.php?type=15&uuid=u1", null);
        // Settle is given a condition that is already true, so pending work runs before the
        // analytics check.
        settle(() -> true);
        assertTrue(FirebaseAnalytics.RECORDED.contains("event rnb_gacha_play_login {}"));
        // no interstitial came, so the link with showAdMob=1 loads in place
        assertFalse(client.shouldOverrideUrlLoading(wv, WEB + "gacha/gacha_disp_result.php?showAdMob=1"));

        RnbJavascriptInterface rnbapp = (RnbJavascriptInterface) shadowOf(wv).getJavascriptInterface("rnbapp");
        rnbapp.preparePangleAd();
        // Waits until the load-failure toast appears, which shows the prepare step ended without
        // an ad.
        settle(() -> "広告が読み込めませんでした。".equals(ShadowToast.getTextOfLatestToast()));
        // showing waits for the ad (retrying every 5 s for 30 s); a second tap meanwhile is told so
        rnbapp.showPangleAd();
        // Advancing 10 seconds keeps the clock inside the 30-second wait, so the second call still
        // finds a load in progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        rnbapp.showPangleAd();
        assertEquals("現在広告の読み込み中です。", ShadowToast.getTextOfLatestToast());
        // Nothing was evaluated back into the page while the ad was waited for.
        assertEquals(null, shadowOf(wv).getLastEvaluatedJavascript());
    }
}
