/*
 * Tests the point screens. The first test follows the home point button into WebPointActivity and
 * checks that the exchange list URL carries rnb_id and pointUserName. It then checks which links
 * load in place and which start the gacha, QR point and pedometer screens, and that the close icon
 * returns home. The second opens the point pages with a stored user name the server should not
 * know. It waits until the app has asked check_point_login.php about that name and removed
 * pointUserName.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPointActivityTest extends ServerTestBase {

    /**
     * The host here differs from the exchange list URL asserted below; only the link checks use
     * this base.
     */
    private static final String WEB = "https://ap.broadcaster.example/app/SpAppMng/web/";

    @Test
    public void homePointButtonOpensExchangeListAndItsLinksOpenScreens() {
        pref().edit().putString("rnb_id", "u1").putString("pointUserName", "sample_user").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mainPointButton).performClick();
        WebPointActivity point = Robolectric.buildActivity(WebPointActivity.class, nextStarted(main)).setup().get();
        WebView wv = point.findViewById(R.id.webView);
        assertEquals("https://app.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=u1&user_name=sample_user",
                shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();

        // A point page with showAdMob=1 returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(wv, WEB + "point/ex_item.php?item_id=3&showAdMob=1"));
        // A gacha page is not loaded in place; it starts WebGachaActivity.
        assertTrue(client.shouldOverrideUrlLoading(wv, WEB + "gacha/gacha_top.php?uuid=u1"));
        assertEquals(WebGachaActivity.class.getName(), shadowOf(point).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://point-qr/"));
        assertEquals(QrPointActivity.class.getName(), shadowOf(point).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(wv, "rnbapp://pedometer_steps"));
        Intent steps = shadowOf(point).getNextStartedActivity();
        assertEquals(WebHosuuActivity.class.getName(), steps.getComponent().getClassName());
        // The pedometer URL is built from the stored uuid and user name.
        assertTrue(steps.getStringExtra("url").endsWith("/pedometer/pedometer_steps2.php?uuid=u1&user_name=sample_user"));

        // The close icon starts MainActivity and finishes the point screen.
        point.findViewById(R.id.ic_close).performClick();
        Intent home = shadowOf(point).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(point.isFinishing());
    }

    @Test
    public void loginPageChecksTheStoredUserAndDropsOneTheServerDoesNotKnow() {
        pref().edit().putString("rnb_id", "u1").putString("pointUserName", "gone_user").commit();
        Intent in = new Intent().putExtra("url", WEB + "point/mypage.php?uuid=u1&user_name=gone_user");
        WebPointActivity point = Robolectric.buildActivity(WebPointActivity.class, in).setup().get();
        WebView wv = point.findViewById(R.id.webView);
        // Loading the login index page in place triggers the check; settle ends once pointUserName
        // has been removed from preferences.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, WEB + "point/index.php?uuid=u1"));
        settle(() -> !pref().contains("pointUserName"));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.path().endsWith("/check_point_login.php")
                && "gone_user".equals(r.params().get("user_name"))));
    }
}
