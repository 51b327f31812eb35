/*
 * Tests the stamp rally screen. The first test opens it from the fourth tab of the home screen's
 * bottom navigation, where the same tab is then checked. It starts the list page, which shows the
 * ad container, and sends in-app links that open the coupon and subscription screens. A login link
 * shows a dialog whose button leads to the point pages, and a pause and resume reloads the list.
 * The second test checks that a page's geolocation prompt becomes a location permission request
 * and that the origin is granted once the permission result arrives.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebStamprallyActivityTest extends ServerTestBase {

    @Test
    public void stampTabOpensTheRallyListWhoseLinksOpenScreensAndAskForLogin() {
        pref().edit().putString("rnb_id", "u1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottom_nav)).getChildAt(3).performClick();
        Intent start = nextStarted(main);
        // The loop body is empty; it only drains the intents the home screen started after the
        // rally screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the location permission asked by the home screen
        }
        ActivityController<WebStamprallyActivity> ctl = Robolectric.buildActivity(WebStamprallyActivity.class, start).setup();
        WebStamprallyActivity rally = ctl.get();
        assertTrue(((BottomNavigationView) rally.findViewById(R.id.bottom_nav)).getMenu().getItem(3).isChecked());
        // The page WebView is the first child of the webView view, not that view itself.
        WebView wv = (WebView) ((WebView) rally.findViewById(R.id.webView)).getChildAt(0);
        String list = shadowOf(wv).getLastLoadedUrl();
        assertTrue(list.endsWith("/stamprally/stamprally_list.php"));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        client.onPageStarted(wv, list, null);
        assertEquals(View.VISIBLE, rally.findViewById(R.id.webAdmobParent).getVisibility());

        // This link opens CouponActivity.
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://stamprally_coupon/"));
        assertEquals(CouponActivity.class.getName(), shadowOf(rally).getNextStartedActivity().getComponent().getClassName());
        // The prize link starts SubscriptionActivity but leaves the rally screen open.
        assertTrue(client.shouldOverrideUrlLoading(wv, "in-app://prize/301"));
        assertEquals(SubscriptionActivity.class.getName(), nextStarted(rally).getComponent().getClassName());
        assertFalse(rally.isFinishing());

        // point_user_login shows a dialog; its negative button opens the point login page with the
        // stored uuid.
        assertTrue(client.shouldOverrideUrlLoading(wv, "rnbapp://point_user_login"));
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("このスタンプラリーはポイントユーザーでのログインが必要です。",
                ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent page = nextStarted(rally);
        assertTrue(page.getStringExtra("url").endsWith("/point/index.php?uuid=u1"));
        WebPointActivity point = Robolectric.buildActivity(WebPointActivity.class, page).setup().get();
        WebView pv = point.findViewById(R.id.webView);
        // On that point page, the pedometer link finishes the point screen.
        assertTrue(shadowOf(pv).getWebViewClient().shouldOverrideUrlLoading(pv, "rnbapp://pedometer_steps"));
        assertTrue(point.isFinishing());
        // A pause and resume of the rally screen reloads its WebView once.
        int reloads = shadowOf(wv).getReloadInvocations();
        ctl.pause().resume();
        assertEquals(reloads + 1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void pageAskingForLocationGetsItOnceTheUserAllows() {
        Intent in = new Intent().putExtra("url", "https://app.broadcaster.example/app/SpAppMng/web/stamprally/stamprally_list.php");
        WebStamprallyActivity rally = Robolectric.buildActivity(WebStamprallyActivity.class, in).setup().get();
        WebView wv = (WebView) ((WebView) rally.findViewById(R.id.webView)).getChildAt(0);
        boolean[] allowed = {false};
        // Records allow only for the prompted origin, so a grant for any other origin leaves the
        // flag false.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> allowed[0] = allow && "https://a.example".equals(origin);
        shadowOf(wv).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example", callback);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(rally).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing is granted before the permission result arrives.
        assertFalse(allowed[0]);
        // The result is passed in directly with request code 0 and a grant, and the kept callback
        // then allows the origin.
        rally.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(allowed[0]);
    }
}
