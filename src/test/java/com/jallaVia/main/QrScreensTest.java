/*
 * Robolectric tests for the QR scanning screens, reached from the home screen or from a stamp
 * rally page. startFromHome builds MainActivity with a target extra and then the screen it starts.
 * scan answers that screen's launch of MyCaptureActivity with a scanned text or a cancel. The
 * tests check which page each code leads to, with stored preferences supplying the query values,
 * and whether the scanner screen finishes afterwards.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The scanner screens: a scan is the text of MyCaptureActivity's result. */
public class QrScreensTest extends ServerTestBase {

    private static final String WEB = "https://app.broadcaster.example/app/SpAppMng/web/";

    private static Activity startFromHome(String target) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("target", target)).setup().get();
        // The first started intent is the screen named by the target.
        Intent in = nextStarted(main);
        // Drains what remains on the home screen's started list.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location permission asked by the home screen
        }
        try {
            // The class is loaded from the intent's component name and built with that same
            // intent, so its extras reach the screen.
            return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers the scanner the screen opened last; null text is a cancel. */
    private static void scan(Activity qr, String text) {
        // Drops the for-result record of the capture launch and then reads the launch from the
        // started list; each scan uses up one launch, so a second scan works only if the screen
        // has started the capture again.
        shadowOf(qr).getNextStartedActivityForResult();
        Intent capture = shadowOf(qr).getNextStartedActivity();
        assertEquals(MyCaptureActivity.class.getName(), capture.getComponent().getClassName());
        // A null text answers RESULT_CANCELED with no data; any other text answers RESULT_OK with
        // the text under SCAN_RESULT.
        shadowOf(qr).receiveResult(capture, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                text == null ? null : new Intent().putExtra("SCAN_RESULT", text));
    }

    @Test
    public void couponCodeOpensItsCheckPageInTheCouponScreenAfterUnknownCodeRescans() {
        // PREF_CODE, CITY_CODE and SEX feed the coupon check address, where citycode=3820100 and
        // sex=1 show up.
        pref().edit().putString("rnb_id", "u1").putString("PREF_CODE", "38").putString("CITY_CODE", "3820100")
                .putString("SEX", "1").commit();
        Activity qr = startFromHome("coupon_qr");
        // An unrecognised text makes the screen start the capture again, which the next scan
        // depends on.
        scan(qr, "hello");
        scan(qr, "RnbAppCouponNo 12345");
        Intent page = nextStarted(qr);
        String url = page.getStringExtra("INTENT_ACTION_EXTRA_URL");
        // The number after RnbAppCouponNo becomes coupon_no, 12345 here.
        assertEquals(WEB + "coupon/new_coupon_check.php?coupon_no=12345&user_id=u1&citycode=3820100&sex=1", url);
        // Unlike the gacha scanner, the coupon scanner stays open after handing off its page.
        assertFalse(qr.isFinishing());
        WebCouponActivity coupon = Robolectric.buildActivity(WebCouponActivity.class, page).setup().get();
        WebView wv = (WebView) ((android.view.ViewGroup) coupon.findViewById(R.id.contents_frame)).getChildAt(0);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void gachaAndPointCodesOpenTheirPagesAndCancelCloses() {
        pref().edit().putString("rnb_id", "u1").commit();
        Activity gacha = startFromHome("in-app://qr_gacha/");
        scan(gacha, "RnbGetGachaQr 001200000001");
        Intent page = nextStarted(gacha);
        assertEquals(WebGachaActivity.class.getName(), page.getComponent().getClassName());
        // user_name is empty because no pointUserName is stored; the digits after the prefix
        // become k_id.
        assertTrue(page.getStringExtra("url").endsWith("/gacha/code_check.php?uuid=u1&user_name=&k_id=001200000001&type=qr"));
        assertTrue(gacha.isFinishing());

        Activity point = startFromHome("point_qr");
        scan(point, "RnbGetPointNo 01d4Mx6VtoUQ");
        page = nextStarted(point);
        assertEquals(WebPointActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/point/code_check.php?uuid=u1&k_id=01d4Mx6VtoUQ"));

        point = startFromHome("point_qr");
        // A cancelled scan finishes the screen without starting a page.
        scan(point, null);
        assertTrue(point.isFinishing());
    }

    @Test
    public void stampRallyQuizOfAnotherSpotOpensTheErrorPage() {
        pref().edit().putString("rnb_id", "u1").putString("pointUserName", "hanako").commit();
        Intent in = new Intent().putExtra("url", WEB + "stamprally/stamprally_list.php");
        WebStamprallyActivity rally = Robolectric.buildActivity(WebStamprallyActivity.class, in).setup().get();
        // The rally page's WebView is the first child of the webView view; calling getSpotId
        // through its rnbapp interface stores stamp 3 at spot 22 before the stamp QR link is
        // tapped.
        WebView wv = (WebView) ((WebView) rally.findViewById(R.id.webView)).getChildAt(0);
        ((RnbJavascriptInterface) shadowOf(wv).getJavascriptInterface("rnbapp")).getSpotId("3", "22");
        // The client handles the in-app stamp_qr link itself and starts the QR stamp rally screen.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "in-app://stamp_qr/"));
        Intent next = shadowOf(rally).getNextStartedActivity();
        Activity qr = Robolectric.buildActivity(QrStamprallyActivity.class, next).setup().get();
        // A quiz code for spot 11 does not match the stored spot 22, so the error page opens with
        // spot_id=11.
        scan(qr, "RnbGetQuiz:11");
        assertTrue(nextStarted(qr).getStringExtra("url").endsWith("/stamprally/stamp_error.php?uuid=u1&user_name=hanako&spot_id=11"));

        // A fresh scanner is built from the same intent to try the matching stamp code.
        qr = Robolectric.buildActivity(QrStamprallyActivity.class, next).setup().get();
        scan(qr, "RnbGetStamp sp22");
        // sp22 matches spot 22, so the stamp page gets the stored stamp and spot ids plus the
        // scanned spot, and the scanner finishes.
        assertTrue(nextStarted(qr).getStringExtra("url").endsWith(
                "/stamprally/stamp_get.php?uuid=u1&user_name=hanako&js_stamp_id=3&js_spot_id=22&rq_spot_id=22"));
        assertTrue(qr.isFinishing());
    }
}
