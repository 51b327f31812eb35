/*
 * Tests the general web screens. From the home media button, WebViewActivity loads a media page
 * with the stored key set as a cookie. The test drives its WebViewClient: broadcaster forms stay
 * in place and get the rnb_dev bridge, outside links leave as ACTION_VIEW, in-app links open
 * settings, and the coupon tab finishes the screen. Opened from first settings, the terms page has
 * a title, no bottom navigation, and a callback link that closes it. AllAllowWebViewActivity,
 * reached from an image link on a point page, keeps any host in place, asks before closing, and
 * shows the network error when offline.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallaVia.util.StringUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewActivityTest extends ServerTestBase {

    @Test
    public void homeMediaMenuLoadsThePageWithCookiesAndRoutesItsLinks() {
        // rnb_key is checked later in the cookie, and ZIP_CODE in the form data JSON.
        pref().edit().putString("rnb_id", "u1").putString("rnb_key", "k1").putString("ZIP_CODE", "7900001").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.entaMediaBtn).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted(main)).setup().get();
        WebView wv = web.findViewById(R.id.webView);
        String media = shadowOf(wv).getLastLoadedUrl();
        assertTrue(media.startsWith("https://www.broadcaster.example/media/"));
        // The cookie is read back for the app root URL from StringUtils, not for the media page
        // URL.
        assertTrue(CookieManager.getInstance().getCookie(StringUtils.getRnbAppRootUrl()).contains("rnb_key=k1"));
        assertEquals("サンプル局アプリ", ((TextView) web.findViewById(R.id.pageTitleText)).getText().toString());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, media, null);
        // The media page does not get the rnb_dev bridge; only the form page below gets it.
        assertNull(shadowOf(wv).getJavascriptInterface("rnb_dev"));
        // a form of the broadcaster stays in place and gets window.rnb_dev
        String form = "https://www.broadcaster.example/form/entry.html";
        assertFalse(client.shouldOverrideUrlLoading(wv, form));
        client.onPageStarted(wv, form, null);
        RnbJavascriptInterface bridge = (RnbJavascriptInterface) shadowOf(wv).getJavascriptInterface("rnb_dev");
        // setFormDataJson fills in the stored ZIP_CODE as the zip field.
        assertTrue(bridge.setFormDataJson().contains("\"zip\":\"7900001\""));

        // An outside host returns true and leaves as ACTION_VIEW, with the same URL as the intent
        // data.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://shop.example.org/item"));
        Intent out = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://shop.example.org/item", out.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://setting_push/"));
        assertEquals(SettingsPushActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // bottom navigation: the coupon tab
        ((ViewGroup) web.findViewById(R.id.bottom_nav)).getChildAt(1).performClick();
        // Choosing the coupon tab starts CouponActivity and finishes this screen.
        assertEquals(CouponActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void termsLinkOfFirstSettingsOpensTitledPageWithoutBottomNavigation() {
        SettingsFirstActivity first = Robolectric.buildActivity(SettingsFirstActivity.class).setup().get();
        first.findViewById(R.id.termsLink).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted(first)).setup().get();
        assertEquals("利用規約", ((TextView) web.findViewById(R.id.pageTitleText)).getText().toString());
        // With a title from first settings, the bottom navigation is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, web.findViewById(R.id.bottom_nav).getVisibility());
        WebView wv = web.findViewById(R.id.webView);
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/terms_of_service.php"));
        // The callback link returns false, yet the screen is finishing afterwards.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "rnb-app-callback://top"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void imageLinkOfPointPageOpensUnfilteredBrowserThatAsksBeforeClosing() {
        Intent in = new Intent().putExtra("url", "https://ap.broadcaster.example/app/SpAppMng/web/point/ex_list.php?uuid=u1");
        WebPointActivity point = Robolectric.buildActivity(WebPointActivity.class, in).setup().get();
        WebView pv = point.findViewById(R.id.webView);
        String ad = "https://partner.example.org/campaign?imagelink_in_app=1";
        // The imagelink_in_app=1 query makes the point page open the link in
        // AllAllowWebViewActivity.
        assertTrue(shadowOf(pv).getWebViewClient().shouldOverrideUrlLoading(pv, ad));
        AllAllowWebViewActivity all = Robolectric.buildActivity(AllAllowWebViewActivity.class,
                shadowOf(point).getNextStartedActivity()).setup().get();
        WebView wv = all.findViewById(R.id.webView);
        assertEquals(ad, shadowOf(wv).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, all.findViewById(R.id.bottom_nav).getVisibility());
        // Unlike the other screens, this browser keeps an unknown host in place.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://elsewhere.example.net/"));
        all.findViewById(R.id.ic_close).performClick();
        // Closing first shows a dialog; the positive button then finishes, which settle waits for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(all::isFinishing);
    }

    @Test
    public void browserWithoutNetworkShowsTheNetworkErrorAndClosesOnOk() {
        // offline() runs before the build, so the network error dialog is shown when the screen is
        // created.
        offline();
        AllAllowWebViewActivity all = Robolectric.buildActivity(AllAllowWebViewActivity.class,
                new Intent().putExtra("url", "https://partner.example.org/campaign")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares against the app's string resource, not literal text.
        assertEquals(all.getString(R.string.alert_message_network_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(all::isFinishing);
    }
}
