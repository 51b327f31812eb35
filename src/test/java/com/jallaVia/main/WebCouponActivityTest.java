/*
 * Runs the coupon-number entry flow under Robolectric. A stored user id and a click on
 * CouponActivity's show_input button produce an intent, which is used to build a
 * WebCouponActivity; its first content child WebView must load the input page with that id. The
 * test then calls the page's WebViewClient directly. Coupon pages load in place, page starts
 * record analytics and shop visits, and in-app, tel and outside links are handled by starting
 * activities. The return link finishes the screen.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebCouponActivityTest extends ServerTestBase {

    /**
     * Base of every coupon page URL the test builds; each expected URL is this plus the page name
     * and query.
     */
    private static final String WEB = "https://app.broadcaster.example/app/SpAppMng/web/coupon/";

    @Test
    public void numberEntryButtonOpensTheCouponPagesInPlaceAndRoutesTheirLinks() throws Exception {
        pref().edit().putString("rnb_id", "u1").commit();
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        coupon.findViewById(R.id.show_input).performClick();
        WebCouponActivity web = Robolectric.buildActivity(WebCouponActivity.class,
                shadowOf(coupon).getNextStartedActivity()).setup().get();
        assertEquals("クーポンNo.で取得する", ((TextView) web.findViewById(R.id.pageTitleText)).getText().toString());
        WebView wv = (WebView) ((ViewGroup) web.findViewById(R.id.contents_frame)).getChildAt(0);
        assertEquals(WEB + "coupon_no_input.php?user_id=u1", shadowOf(wv).getLastLoadedUrl());

        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Cleared so the contains check below can only match an event logged by the page starts
        // that follow.
        FirebaseAnalytics.RECORDED.clear();
        client.onPageStarted(wv, WEB + "coupon_no_input.php?user_id=u1", null);
        // false means the WebView loads the coupon page itself instead of the app taking the link.
        assertFalse(client.shouldOverrideUrlLoading(wv, WEB + "new_coupon_get.php?get_no=1"));
        client.onPageStarted(wv, WEB + "new_coupon_get.php?get_no=1", null);
        assertTrue(FirebaseAnalytics.RECORDED.contains("event rnb_coupon_detail_get {}"));
        // the shop check page records the visit, which the coupon pages read back through window.rnbapp
        client.onPageStarted(wv, WEB + "coupon_shop_check.php?shop_id=S7", null);
        // The bridge returns a JSON string. The check only requires an S7 key whose value text
        // starts with 20.
        String taps = ((RnbJavascriptInterface) shadowOf(wv).getJavascriptInterface("rnbapp")).setTapDataJson();
        assertTrue(taps.contains("\"S7\":\"20"));

        // true means the client consumed the link; the coupon_no query value, 77 here, reaches
        // QrActivity as the checkNo extra.
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://qr-reader?coupon_no=77"));
        Intent qr = shadowOf(web).getNextStartedActivity();
        assertEquals(QrActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("77", qr.getStringExtra("checkNo"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel://0899000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://shop.example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // Checked last because the return link starts CouponActivity and also finishes this
        // screen.
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app:return"));
        assertEquals(CouponActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
