/*
 * Robolectric tests of the home pager's tab at position 7, reached through HomeTabTestBase.tab,
 * which starts MainActivity once with the stored id "dev1" and pages to the tab. Preferences
 * decide what the tab shows: a settings prompt until the step-sensor user flag is set, a steps
 * page in the WebView once it is, and a manual steps page when the sensor flag is false. The
 * screen size qualifier picks the size query value. assertStarted checks the next started intent,
 * and the first test drives the WebViewClient to check which links open other screens.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.jallaVia.main.R;
import com.jallaVia.main.WebHosuuActivity;
import com.jallaVia.main.WebManualHosuuActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The pedometer tab: the page it shows follows the step sensor settings. */
public class TopHosuuFlagmentTest extends HomeTabTestBase {
    /**
     * Base prefix of every expected URL; each test appends the page path and query.
     */
    private static final String WEB = "https://ap.broadcaster.example/app/SpAppMng/web/";

    /**
     * Explicit intents are checked by class name and their "url" extra, implicit ones (no
     * component) by action and data URI. Each call takes the next started intent, so checks must
     * follow the order of starts.
     */
    private void assertStarted(String className, String url) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(className, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        assertEquals(url, next.getComponent() != null ? next.getStringExtra("url") : next.getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void promptUntilTheSensorIsOnThenTheStepsPageAndItsLinks() {
        // The first call builds the home screen, before any sensor preference is stored.
        View tab = tab(7);
        WebView web = tab.findViewById(R.id.homeHosuuWebView);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.homeHosuuSettingLayout).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // Opens WebHosuuActivity on the pedometer setting page, with uuid taken from the stored
        // "rnb_id".
        tab.findViewById(R.id.homeHosuuSettingImage).performClick();
        assertStarted(WebHosuuActivity.class.getName(), WEB + "pedometer/pedometer_setting.php?uuid=dev1");

        // commit writes at once, so the tab can read the new values when it is shown again.
        pref().edit().putBoolean("sp.stepsensor.user.available", true).putString("pointUserName", "sample_user").commit();
        // Paging away to tab 4 and back makes the tab read the changed preferences; tab() reuses
        // the same activity because home is already set.
        tab(4);
        tab(7);
        assertEquals(View.GONE, tab.findViewById(R.id.homeHosuuSettingLayout).getVisibility());
        // a tall screen gets setMaximumDisp: size 0
        assertEquals(WEB + "pedometer/pedometer_steps_mini2.php?uuid=dev1&size=0&user_name=sample_user", shadowOf(web).getLastLoadedUrl());
        // The page gets a JavaScript interface registered as "jsIF".
        assertNotNull(shadowOf(web).getJavascriptInterface("jsIF"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the app handles this scheme itself by starting WebHosuuActivity; the
        // pedometer page gets user_name, the manual page below does not.
        assertTrue(client.shouldOverrideUrlLoading(web, "in-app://pedometer/"));
        assertStarted(WebHosuuActivity.class.getName(), WEB + "pedometer/pedometer_steps2.php?uuid=dev1&user_name=sample_user");
        assertTrue(client.shouldOverrideUrlLoading(web, "in-app://manual_pedometer/"));
        assertStarted(WebManualHosuuActivity.class.getName(), WEB + "manual_pedometer/pedometer_steps2.php?type=2&uuid=dev1");
        // A page under the same base is left to the WebView, so no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(web, WEB + "pedometer/ranking.php"));
        // Any other site is handed to an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertStarted(Intent.ACTION_VIEW, "https://www.example.com/");
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void withoutASensorTheManualStepsPage() {
        // Stored before the first tab call, so the manual page is the first thing loaded.
        pref().edit().putBoolean("sp.stepsensor.available", false).putString("pointUserName", "sample_user").commit();
        View tab = tab(7);
        WebView web = tab.findViewById(R.id.homeHosuuWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // a small screen gets setMinimumDisp: size 2, no settings icon
        assertEquals(WEB + "manual_pedometer/pedometer_steps_mini2.php?type=2&uuid=dev1&size=2", shadowOf(web).getLastLoadedUrl());
        // The small screen also hides homeHosuuSettingWit.
        assertEquals(View.GONE, tab.findViewById(R.id.homeHosuuSettingWit).getVisibility());
    }
}
