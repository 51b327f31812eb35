/*
 * Follows the home screen's routing for information targets: each test builds MainActivity with a
 * target extra on an ACTION_MAIN intent, takes the intent it started and builds that activity from
 * it. The table test checks, per target, the started class and the URL its WebView loaded, built
 * from stored preferences such as the user id and weather code. The traffic test waits for the
 * route list to fill and taps a row. The oshi test calls the page's JavaScript bridge to schedule
 * reminder alarms and then cancel them.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The information screens, each opened by the home screen's target as the app routes it. */
public class InformationScreensTest extends ServerTestBase {
    @Test
    public void eachTargetOpensItsScreenOnItsPage() throws Exception {
        // Every test here sets these two flags before building home; u77 and 3820200 are the
        // values the expected URLs end with.
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true)
                .putString("rnb_id", "u77").putString("WEATHER", "3820200").commit();
        // Each row holds the target extra, the simple class name of the expected activity and the
        // expected WebView URL; for example satsumaiyo expects URL_SATSUMAIYO followed by u77.
        String[][] cases = {
                {"news", "WebNewsActivity", SpAppURL.NEWS_TAB},
                {"weather", "WebWeatherActivity", SpAppURL.WEATHER_DETAIL_PAGE + "3820200"},
                {"satsumaiyo", "WebSatsumaIyoActivity", SpAppURL.URL_SATSUMAIYO + "u77"},
                {"marathon", "WebMarathonActivity", SpAppURL.URL_MARATHON + "u77"},
                {"rab_rnb", "WebRabRnbActivity", SpAppURL.URL_RAB_RNB + "u77"},
                {"in-app://noa_oshi/", "WebOshiActivity", "https://app.broadcaster.example/app/SpAppMng/oshi/oshi.php?type=2&uuid=u77"},
                {"app_contact", "WebChoiceActivity", "https://app.broadcaster.example/app/SpAppMng/web/question/contact.php?uuid=u77"},
        };
        for (String[] c : cases) {
            Intent home = new Intent(android.content.Intent.ACTION_MAIN).putExtra("target", c[0]);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
            Intent next = nextStarted(main);
            // The target is passed as the assertion message so a failure names its row.
            assertEquals(c[0], "com.jallaVia.main." + c[1], next.getComponent().getClassName());
            // The started class is loaded by name and narrowed to Activity, so every screen in the
            // table is built with the very intent home produced.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            WebView web = screen.findViewById(R.id.webView);
            assertEquals(c[0], c[2], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void trafficListsTheServersRoutesAndOpensOne() {
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true).commit();
        Intent home = new Intent(android.content.Intent.ACTION_MAIN).putExtra("target", "traffic");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent next = nextStarted(main);
        TrafficInfoActivity traffic = Robolectric.buildActivity(TrafficInfoActivity.class, next).setup().get();
        android.view.ViewGroup list = traffic.findViewById(R.id.trafficListLayout);
        // Rows appear only after the server answers, so the count is read once the list has
        // children.
        settle(() -> list.getChildCount() > 0);
        // The list is expected to hold exactly three route rows.
        assertEquals(3, list.getChildCount());
        android.widget.TextView row = list.getChildAt(0).findViewById(R.id.list_text);
        assertEquals("JR四国の運行情報", row.getText().toString());   // sorted by id
        row.performClick();
        Intent page = shadowOf(traffic).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://traffic.example/rail", page.getStringExtra("url"));
    }

    @Test
    public void oshiPageTurnsTheRemindersOnAndOffThroughItsBridge() {
        // Exact alarms are allowed before anything runs, so the reminders can be scheduled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        pref().edit().putBoolean("FIRST_SETTING", false).putBoolean("HAS_LOG_AGREEMENT", true)
                .putString("rnb_id", "oshi-dev").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("target", "in-app://noa_oshi/")).setup().get();
        WebOshiActivity oshi = Robolectric.buildActivity(WebOshiActivity.class, nextStarted(main)).setup().get();
        WebView wv = oshi.findViewById(R.id.webView);
        // the page starts loading: WebViewActivity's own bridge is set or removed, the oshi bridge stays
        shadowOf(wv).getWebViewClient().onPageStarted(wv, shadowOf(wv).getLastLoadedUrl(), null);
        // The bridge is read after onPageStarted under the name rnbapp; the cast requires it to be
        // an RnbJavascriptInterface.
        RnbJavascriptInterface rnbapp = (RnbJavascriptInterface) shadowOf(wv).getJavascriptInterface("rnbapp");
        AlarmManager am = (AlarmManager) oshi.getSystemService(Context.ALARM_SERVICE);

        rnbapp.reloadOshi();
        // Scheduling finishes later, so the test waits for two alarms before checking that useOshi
        // is true.
        settle(() -> shadowOf(am).getScheduledAlarms().size() == 2);
        assertTrue(pref().getBoolean("useOshi", false));

        rnbapp.stopOshi();
        // stopOshi is expected to clear every alarm, set useOshi to false and remove oshiPushIds.
        settle(() -> shadowOf(am).getScheduledAlarms().isEmpty());
        assertFalse(pref().getBoolean("useOshi", true));
        assertFalse(pref().contains("oshiPushIds"));
    }
}
