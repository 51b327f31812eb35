/*
 * Checks the coupon screen that the home screen's coupon target leads to, and where its page links
 * go. The first test starts MainActivity with target coupon and builds CouponActivity from the
 * intent it started. It then checks the ticker, tutorial and page URL, the ticker after a pause
 * and resume, and the two buttons. The second test builds CouponActivity on its own and feeds two
 * links to the page's WebView client.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CouponActivityTest extends ServerTestBase {

    @Test
    public void couponTargetShowsTheTickerOnceAndItsButtonsOpenNumberEntryAndScanner() {
        pref().edit().putString("rnb_id", "u1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("target", "coupon")).setup().get();
        // The coupon screen is built from the intent MainActivity started, so it gets the same
        // extras a user reaching it would.
        ActivityController<CouponActivity> ctl = Robolectric.buildActivity(CouponActivity.class, nextStarted(main)).setup();
        CouponActivity coupon = ctl.get();
        ViewFlipper ticker = coupon.findViewById(R.id.coupon_flipper);
        // Waits for both ticker items and for the first coupon image request.
        settle(() -> ticker.getChildCount() == 2 && server.getRequests().stream()
                .anyMatch(r -> r.path().endsWith("/thumb/coupon_info/coupon1.png")));
        assertEquals("秋のクーポンフェア開催中", ((TextView) ticker.getChildAt(0).findViewById(R.id.homeTelopText)).getText().toString());
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.tutorial).getVisibility());
        // The page URL carries the stored rnb id as user_id=u1.
        assertEquals("https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_top.php?user_id=u1",
                shadowOf((WebView) coupon.findViewById(R.id.couponWebView)).getLastLoadedUrl());

        // back to the screen: the ticker is read again, not added twice
        View last = ticker.getChildAt(1);
        ctl.pause().resume();
        // The last child changes once the ticker is read again; the count of 2 below shows the old
        // items were replaced, not kept beside the new ones.
        settle(() -> ticker.getChildAt(ticker.getChildCount() - 1) != last);
        assertEquals(2, ticker.getChildCount());

        coupon.findViewById(R.id.show_input).performClick();
        Intent input = shadowOf(coupon).getNextStartedActivity();
        assertEquals(WebCouponActivity.class.getName(), input.getComponent().getClassName());
        // The number-entry URL travels in INTENT_ACTION_EXTRA_URL, not in url.
        assertEquals("https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_no_input.php?user_id=u1",
                input.getStringExtra("INTENT_ACTION_EXTRA_URL"));
        coupon.findViewById(R.id.start_capture).performClick();
        assertEquals(QrActivity.class.getName(), shadowOf(coupon).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponPageLinksOpenTheCouponScreenOrTheBrowser() {
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class).setup().get();
        WebView wv = coupon.findViewById(R.id.couponWebView);
        String shop = "https://app.broadcaster.example/app/SpAppMng/web/coupon/coupon_shop_list.php?user_id=u1";
        // A coupon page link stays in the app: true, plus a started intent carrying the link in
        // INTENT_ACTION_EXTRA_URL.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, shop));
        Intent next = shadowOf(coupon).getNextStartedActivity();
        assertEquals(shop, next.getStringExtra("INTENT_ACTION_EXTRA_URL"));
        // A link on another host goes to the browser as ACTION_VIEW.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://shop.example.org/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(coupon).getNextStartedActivity().getAction());
    }
}
