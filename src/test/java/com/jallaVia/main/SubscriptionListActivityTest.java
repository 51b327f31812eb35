/*
 * Tests of the prize list screen. It is a WebView page whose link taps go through the activity's
 * WebViewClient, and tap() calls shouldOverrideUrlLoading directly the way a click on the page
 * would. A campaign link makes the list fetch that campaign from the server and start the form
 * with the parsed SubscriptionInfoData. An unknown campaign or a broken reply shows the server
 * error dialog and starts nothing. Other links are routed either to an outside app or to the
 * in-app web view, and a "url" extra opens the list in advert mode.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallaVia.bean.SubscriptionInfoData;
import com.jallaVia.util.StringUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import server.LocalServer;

public class SubscriptionListActivityTest extends ServerTestBase {

    /** The prize list, as the home menu opens it (SubscriptionActivityTest goes there through the menu). */
    private SubscriptionListActivity openList() {
        // The stored id appears in the loaded page URL as user_id, and the key is sent with
        // campaign requests.
        pref().edit().putString("rnb_id", "dev-1").putString("rnb_key", "key-1").commit();
        return Robolectric.buildActivity(SubscriptionListActivity.class).setup().get();
    }

    private static WebView webView(SubscriptionListActivity list) {
        return list.findViewById(R.id.subscriptionWebView);
    }

    /** Plays the page's part: the user taps a link of the list page. */
    private static boolean tap(SubscriptionListActivity list, String url) {
        WebView web = webView(list);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the activity handled the link itself; false leaves the WebView to
        // load it.
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void campaignLinkOpensItsForm() {
        SubscriptionListActivity list = openList();
        assertTrue(shadowOf(webView(list)).getLastLoadedUrl().contains("user_id=dev-1&"));

        // The event URL followed by an id is a campaign link, and the activity handles it.
        assertTrue(tap(list, StringUtils.getEventUrl() + "301"));
        Intent form = nextStarted(list);
        assertEquals(SubscriptionActivity.class.getName(), form.getComponent().getClassName());
        // The campaign reply arrives parsed into the serializable selectData extra, including 2
        // presents and 3 survey questions.
        SubscriptionInfoData data = (SubscriptionInfoData) form.getSerializableExtra("selectData");
        assertEquals(301, data.getK_id());
        assertEquals("秋の特産品プレゼント", data.getDisp());
        assertEquals(2, data.getPresent().size());
        assertEquals("今治タオルセット", data.getPresent().get(1).getP_name());
        assertEquals(3, data.getSurvey().size());
        // The campaign fetch is the last request made; it carries the GetSubscription key, the
        // campaign id and the device key.
        LocalServer.Request sent = server.getRequests().get(server.getRequests().size() - 1);
        assertEquals("GetSubscription", sent.params().get("key"));
        assertEquals("301", sent.params().get("id"));
        assertEquals("key-1", sent.params().get("rnb_key"));
    }

    @Test
    public void unknownCampaignShowsServerErrorAndStays() {
        SubscriptionListActivity list = openList();
        // Campaign 999 is not on the test server.
        tap(list, StringUtils.getEventUrl() + "999");
        String message = list.getString(R.string.alert_message_server_error);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The list neither starts the form nor finishes, so the user stays on it.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    @Test
    public void aReplyCutOffMidwayShowsServerErrorAndStays() throws Exception {
        SubscriptionListActivity list = openList();
        // A second server on any free port sends a 200 with a truncated JSON body and then drops
        // the connection.
        HttpServer dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        dropping.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked
            ex.getResponseBody().write("{\"k_id\": \"30".getBytes(StandardCharsets.UTF_8));
            ex.getResponseBody().flush();
            throw new IOException("connection lost"); // the connection closes before the last chunk
        });
        dropping.start();
        try {
            // Redirecting only after the list has opened means that only the campaign fetch
            // reaches the dropping server.
            LocalServer.redirectAllHttpTo(dropping.getAddress().getPort());
            tap(list, StringUtils.getEventUrl() + "301");
            String message = list.getString(R.string.alert_message_server_error);
            settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertNull(shadowOf(list).getNextStartedActivity());
        } finally {
            dropping.stop(0);
        }
    }

    @Test
    public void otherLinksAreRouted() {
        SubscriptionListActivity list = openList();
        // The advert page URL returns false, so the WebView loads it in place.
        assertFalse(tap(list, "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=301"));

        // YouTube links go to an outside app through ACTION_VIEW.
        tap(list, "https://www.youtube.com/watch?v=abc");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", next.getDataString());

        // The hook_flg=1 parameter is removed before the link is opened outside:
        // "...?id=5&hook_flg=1" becomes "...?id=5".
        tap(list, "https://shop.example/item?id=5&hook_flg=1");
        assertEquals("https://shop.example/item?id=5", shadowOf(list).getNextStartedActivity().getDataString());

        // Links on the broadcaster's own hosts open in WebViewActivity, with the address passed in
        // the url extra.
        tap(list, "https://www.broadcaster.example/form/prize");
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://www.broadcaster.example/form/prize", next.getStringExtra("url"));

        tap(list, "https://news.broadcaster.example/a/1");
        assertEquals(WebViewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Any other host goes to an outside app.
        tap(list, "https://sponsor.example/");
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://sponsor.example/", next.getDataString());
    }

    @Test
    public void advertPageGivenByUrlClosesWhenLeft() {
        String advert = "https://ap.broadcaster.example/app/SpAppMng/view/SubscriptionKoukoku.php?id=304";
        // With a url extra the list loads that address directly instead of the campaign list.
        ActivityController<SubscriptionListActivity> c = Robolectric.buildActivity(SubscriptionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionListActivity.class).putExtra("url", advert)).setup();
        WebView web = webView(c.get());
        assertEquals(advert, shadowOf(web).getLastLoadedUrl());
        // Once the page starts loading, the title shows the app's own name.
        shadowOf(web).getWebViewClient().onPageStarted(web, advert, null);
        assertEquals("サンプル放送アプリ", ((TextView) c.get().findViewById(R.id.pageTitleText)).getText().toString());
        // In advert mode, leaving the screen (pause and then stop) is enough to finish the
        // activity.
        c.pause().stop();
        assertTrue(c.get().isFinishing());
    }
}
