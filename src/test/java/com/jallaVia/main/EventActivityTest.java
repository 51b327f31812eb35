/*
 * Drives the event screen from the home menu: the event button's started intent is replayed into a
 * built EventActivity, and the WebViewClient it installs is called directly to check link routing.
 * A link on the app's server is kept in the app by starting WebViewActivity with url and title
 * extras, while a link to another host leaves as an ACTION_VIEW intent.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EventActivityTest extends ServerTestBase {

    @Test
    public void homeEventMenuShowsTheEventPageWhoseLinksLeaveIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.eventBtn).performClick();
        EventActivity event = Robolectric.buildActivity(EventActivity.class, nextStarted(main)).setup().get();
        WebView wv = event.findViewById(R.id.eventWebView);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("/app/SpAppMng/view/EventSmpPage.php?"));
        WebViewClient client = shadowOf(wv).getWebViewClient();

        String detail = "https://app.broadcast.example/app/SpAppMng/view/EventDetail.php?id=4";
        // A true return means the WebView does not load the link itself and the screen starts an
        // activity instead.
        assertTrue(client.shouldOverrideUrlLoading(wv, detail));
        Intent page = shadowOf(event).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(detail, page.getStringExtra("url"));
        assertEquals("イベント情報", page.getStringExtra("title"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://tickets.example.org/4"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(event).getNextStartedActivity().getAction());
    }
}
