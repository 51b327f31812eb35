/*
 * Robolectric tests for the notification history screen, which loads a server page into a WebView
 * and routes the links tapped in it. open stores a push token and a user id, then builds the
 * screen with an optional tab_mode extra. The tests read the loaded address and ask the
 * WebViewClient how it treats each link. In-app links start other screens, an outside address goes
 * to ACTION_VIEW, and the info_detail page stays in the WebView and logs an analytics event.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationHistoryActivityTest extends ServerTestBase {

    private static NotificationHistoryActivity open(String tabMode) {
        pref().edit().putString("PUSH_TOKEN", "tok").putString("rnb_id", "u1").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationHistoryActivity.class);
        // A null tabMode leaves the extra out, which pushTabIsTheDefault uses to reach the push
        // tab.
        if (tabMode != null) intent.putExtra("tab_mode", tabMode);
        return Robolectric.buildActivity(NotificationHistoryActivity.class, intent).setup().get();
    }

    private static WebView web(NotificationHistoryActivity a) {
        // The WebView is the first child of contents_frame, and the cast fails if the layout puts
        // anything else there.
        return (WebView) ((FrameLayout) a.findViewById(R.id.contents_frame)).getChildAt(0);
    }

    @Test
    public void infoTabLoadsTheNoticesAndClearsTheBadge() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification 101 is posted first, so the test can see the info tab clear it.
        nm.notify(101, new Notification());
        // Taken before the screen opens, so the stored tap time can be checked as no earlier than
        // this.
        long before = System.currentTimeMillis();
        NotificationHistoryActivity a = open("info");

        // The address carries the tab, type 2, and the stored token and user id.
        assertEquals("https://ap.broadcaster.example/app/SpAppMng/web/push_history4.php?tab=info&type=2&token=tok&user_id=u1",
                shadowOf(web(a)).getLastLoadedUrl());
        assertTrue(pref().getLong("TapOshiraseDate", 0) >= before);
        assertNull(shadowOf(nm).getNotification(101));
    }

    @Test
    public void pushTabIsTheDefault() {
        NotificationHistoryActivity a = open(null);
        assertEquals("https://ap.broadcaster.example/app/SpAppMng/web/push_history4.php?tab=push&type=2&token=tok&user_id=u1",
                shadowOf(web(a)).getLastLoadedUrl());
        // getLong returns the default 0 here, so opening the push tab stores no tap time.
        assertEquals(0, pref().getLong("TapOshiraseDate", 0));
    }

    @Test
    public void pageLinksOpenTheirScreens() {
        NotificationHistoryActivity a = open("push");
        // With the step sensor marked unavailable, the pedometer link leads to
        // WebManualHosuuActivity.
        pref().edit().putBoolean("sp.stepsensor.available", false).commit();
        WebView view = web(a);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Each row holds the tapped link, the expected screen and its url extra; the link also
        // serves as the assertion message, so a failure names its row.
        String[][] cases = {
                {"in-app://web/https://x.example/p", WebViewActivity.class.getName(), "https://x.example/p"},
                {"in-app://enquete/7", WebChoiceActivity.class.getName(),
                        "https://ap.broadcaster.example/app/SpAppMng/web/question/question_parent.php?pid=7&uuid=u1"},
                {"in-app://pedometer/", WebManualHosuuActivity.class.getName(),
                        "https://ap.broadcaster.example/app/SpAppMng/web/manual_pedometer/pedometer_steps2.php?type=2&uuid=u1"},
        };
        for (String[] c : cases) {
            assertTrue(client.shouldOverrideUrlLoading(view, c[0]));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(c[0], c[1], next.getComponent().getClassName());
            assertEquals(c[0], c[2], next.getStringExtra("url"));
        }
        client.shouldOverrideUrlLoading(view, "in-app://home_youtube/");
        assertEquals("home_youtube", shadowOf(a).getNextStartedActivity().getStringExtra("target"));
        client.shouldOverrideUrlLoading(view, "in-app://info/");
        assertEquals("info", shadowOf(a).getNextStartedActivity().getStringExtra("tab_mode"));
        client.shouldOverrideUrlLoading(view, "https://x.example/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        // Cleared so the contains check below sees only the event from this tap.
        FirebaseAnalytics.RECORDED.clear();
        // false means the WebView loads this page itself; the tap only logs an event with the
        // page's id 3 and starts no screen.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://ap.broadcaster.example/app/SpAppMng/web/info_detail.php?id=3"));
        assertTrue(FirebaseAnalytics.RECORDED.contains("event rnb_badge_list_select {id=3}"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
