/*
 * Drives the points tab once logged in and once logged out, storing the user name or the
 * step-sensor flag before the tab is opened. Each test checks the header, the links the point list
 * WebView routes, and the screen and URL each button starts. The logged-in test also checks the
 * point total read from the local server. assertClickStarts clicks one button and pops one started
 * intent, so the buttons are checked in order and a stray extra start would fail the next check.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import com.jallaVia.main.R;
import com.jallaVia.main.SubscriptionListActivity;
import com.jallaVia.main.WebChoiceActivity;
import com.jallaVia.main.WebGachaActivity;
import com.jallaVia.main.WebHosuuActivity;
import com.jallaVia.main.WebManualHosuuActivity;
import com.jallaVia.main.WebOwAdActivity;
import com.jallaVia.main.WebPointActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The points tab: the point list page, the user's points and the buttons to the point screens. */
public class TopPointFlagmentTest extends HomeTabTestBase {
    /**
     * Root of the point web pages; POINT adds point/, so each expected URL reads as POINT plus a
     * page name.
     */
    private static final String WEB = "https://ap.pointapp.example/app/SpAppMng/web/";
    private static final String POINT = WEB + "point/";

    /**
     * A null url matches an intent with no "url" extra, as for the subscription list.
     */
    private void assertStarted(Intent next, Class<?> screen, String url) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    private void assertClickStarts(View tab, int button, Class<?> screen, String url) {
        tab.findViewById(button).performClick();
        assertStarted(shadowOf(home).getNextStartedActivity(), screen, url);
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void loggedInUsersPointsTheListLinksAndTheButtons() {
        // The user name is committed before tab(9), so the tab already has it when it builds its
        // header and its user query.
        pref().edit().putString("pointUserName", "sample_user").commit();
        View tab = tab(9);
        WebView web = tab.findViewById(R.id.homePointWebView);
        assertEquals(POINT + "ex_list_app_top.php", shadowOf(web).getLastLoadedUrl());
        TextView header = tab.findViewById(R.id.homePointTitleText);
        settle(() -> header.getText().toString().contains("サンプル"));
        assertEquals("現在の サンプルさん のポイント", header.getText().toString());
        // The expected total is the sum of this user's rows in the server's point history, so the
        // check follows whatever points the server data holds.
        long points = server.getPointHistory().stream().filter(p -> "sample_user".equals(p.userName())).mapToLong(p -> p.point()).sum();
        assertEquals(String.valueOf(points), ((TextView) tab.findViewById(R.id.homeUserPoint)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.homePointTitleLogin).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.homePointTitleLogout).getVisibility());
        // a small screen gets setMinimumDisp: no description
        assertEquals(View.GONE, tab.findViewById(R.id.homePointDescLayout).getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, POINT + "ex_item.php?id=3"));
        // uuid and user_name are appended to point page links: ex_item.php?id=3 already has a
        // query, so they follow with &, while ex_list.php gets them after ?.
        assertStarted(shadowOf(home).getNextStartedActivity(), WebPointActivity.class, POINT + "ex_item.php?id=3&uuid=dev1&user_name=sample_user");
        assertTrue(client.shouldOverrideUrlLoading(web, POINT + "ex_list.php"));
        assertStarted(shadowOf(home).getNextStartedActivity(), WebPointActivity.class, POINT + "ex_list.php?uuid=dev1&user_name=sample_user");
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/item?id=3"));
        // A link on another host still opens in WebPointActivity, but unchanged and with no user
        // query.
        assertStarted(shadowOf(home).getNextStartedActivity(), WebPointActivity.class, "https://www.example.com/item?id=3");

        // The user query the point screens below get, built from dev1 and the stored user name.
        String user = "?uuid=dev1&user_name=sample_user";
        // The subscription list screen gets no url extra.
        assertClickStarts(tab, R.id.homePointOuboBtn, SubscriptionListActivity.class, null);
        assertClickStarts(tab, R.id.homePointQuestionBtn, WebChoiceActivity.class, WEB + "enquete_list.php");
        // The gacha URL puts type=15 before the user query.
        assertClickStarts(tab, R.id.homePointGachaBtn, WebGachaActivity.class, WEB + "gacha/gacha_play.php?type=15&uuid=dev1&user_name=sample_user");
        assertClickStarts(tab, R.id.homePedometerBtn, WebHosuuActivity.class, WEB + "pedometer/pedometer_steps2.php" + user);
        assertClickStarts(tab, R.id.homePointUseBtn, WebPointActivity.class, POINT + "ex_list.php" + user);
        assertClickStarts(tab, R.id.homePointMyPage, WebPointActivity.class, POINT + "mypage.php" + user);
        assertClickStarts(tab, R.id.homePointAbount, WebPointActivity.class, POINT + "point_about.php" + user);
        assertClickStarts(tab, R.id.homePointHistory, WebPointActivity.class, POINT + "point_log.php" + user);
        assertClickStarts(tab, R.id.homePointHikitsugi, WebPointActivity.class, POINT + "point_about_hikitsugi.php" + user);
        shadowOf(home).clearNextStartedActivities(); // left: the home screen's location permission request
        tab.findViewById(R.id.homePointQrBtn).performClick();
        Intent offerwall = nextStarted(home);
        assertEquals(WebOwAdActivity.class.getName(), offerwall.getComponent().getClassName());
        // Only the tail of the offerwall URL is checked: it ends with the device id as spram1.
        assertTrue(offerwall.getStringExtra("url").endsWith("&spram1=dev1"));
    }

    @Test
    public void loggedOutTheLoginHeaderAndNoSensorTheManualPedometer() {
        // With the step sensor marked unavailable, the pedometer button starts
        // WebManualHosuuActivity on the manual pedometer page instead of WebHosuuActivity.
        pref().edit().putBoolean("sp.stepsensor.available", false).commit();
        View tab = tab(9);
        TextView header = tab.findViewById(R.id.homePointTitleText);
        // Logged out, the header shows a placeholder name, so it is awaited until it contains ○○.
        settle(() -> header.getText().toString().contains("○○"));
        assertEquals(View.GONE, tab.findViewById(R.id.homePointTitleLogin).getVisibility());
        // With no user name, the logout header opens the point login page carrying only the uuid.
        assertClickStarts(tab, R.id.homePointTitleLogout, WebPointActivity.class, POINT + "index.php?uuid=dev1");
        assertClickStarts(tab, R.id.homePedometerBtn, WebManualHosuuActivity.class, WEB + "manual_pedometer/pedometer_steps2.php?type=2&uuid=dev1");
        // the offerwall needs a login first
        tab.findViewById(R.id.homePointQrBtn).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPointActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("url").endsWith("/web/point/index.php?uuid=dev1"));
    }
}
