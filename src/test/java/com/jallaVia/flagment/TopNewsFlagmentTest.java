/*
 * Drives three home tabs that each show one web page, through their WebView clients, and checks
 * which screen each link starts. Each test takes a tab's WebView and reads the URL it loaded. It
 * then reports that page as started with onPageStarted, feeds links to shouldOverrideUrlLoading
 * and pops the next started intent with assertStarted. The nozopon test also pauses and resumes
 * the home screen before its page appears, then drives the chrome client's full-screen callbacks.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.jallaVia.main.R;
import com.jallaVia.main.SpAppURL;
import com.jallaVia.main.WebMsgActivity;
import com.jallaVia.main.WebNewsActivity;
import com.jallaVia.main.WebViewActivity;

import org.junit.Test;

/** The home tabs that show one web page and route its links: news, nozopon and game. */
public class TopNewsFlagmentTest extends HomeTabTestBase {

    /**
     * Checks both kinds of started intent. An explicit one is checked by its component class name
     * and its "url" extra, an implicit one by its action and data string, so a browser hand-off is
     * checked as assertStarted(Intent.ACTION_VIEW, link).
     */
    private void assertStarted(String className, String url) {
        // Each call pops one intent off the home screen's started list, so consecutive calls check
        // starts in the order they happened.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(className, next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        assertEquals(url, next.getComponent() != null ? next.getStringExtra("url") : next.getDataString());
    }

    @Test
    public void newsListStaysAndItsLinksOpenByHost() {
        WebView web = tab(3).findViewById(R.id.home_news_webview);
        String list = shadowOf(web).getLastLoadedUrl();
        assertTrue(list.endsWith("/new/all?platform=app2"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links are tested only after the list page is reported as started, the same order a real
        // WebView gives.
        client.onPageStarted(web, list, null);

        // The list URL itself is not overridden: false leaves it in the WebView and starts
        // nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, list));
        // The article link is built on the list's own host plus /n/article/1, so only the host
        // separates it from the outside link below.
        String article = "https://" + Uri.parse(list).getHost() + "/n/article/1";
        assertTrue(client.shouldOverrideUrlLoading(web, article));
        assertStarted(WebNewsActivity.class.getName(), article);
        // A link on another host leaves the app as an ACTION_VIEW intent with the link as its
        // data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertStarted(Intent.ACTION_VIEW, "https://www.example.com/");
    }

    @Test
    public void nozoponPageFromTheTabMenuItsLinksInTheAppAndItsVideoFullScreen() {
        // The WebView is taken before the pause and resume, so the same view is watched while its
        // page arrives.
        WebView web = tab(6).findViewById(R.id.home_nozopon);
        // back on the home screen, the tab menu is read and the tab on show is handed its page
        controller.pause().resume();
        settle(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.endsWith("/web/odekake/index.php"));
        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        // The spot link swaps index.php for spot.php?id=1, e.g. .../web/odekake/index.php becomes
        // .../web/odekake/spot.php?id=1, a page in the same directory.
        String spot = page.replace("index.php", "spot.php?id=1");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, spot));
        assertStarted(WebMsgActivity.class.getName(), spot);

        // a video gone full screen moves into the home screen's frame and hides the bottom bar
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View video = new View(home);
        // A null callback is passed; the view is taken down through onHideCustomView instead.
        chrome.onShowCustomView(video, null);
        ViewGroup frame = home.findViewById(R.id.video_parent_frame);
        assertSame(video, frame.getChildAt(0));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bottom_nav).getVisibility());
        chrome.onHideCustomView();
        // Hiding empties the frame and brings the bottom bar back to VISIBLE.
        assertEquals(0, frame.getChildCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_nav).getVisibility());
    }

    @Test
    public void gamePageOpensItsGamesInTheApp() {
        // The game tab uses the same home_news_webview id, found inside its own tab view.
        WebView web = tab(8).findViewById(R.id.home_news_webview);
        assertEquals(SpAppURL.GAME, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, SpAppURL.GAME, null);

        // A path under the game URL, here SpAppURL.GAME plus puzzle/, opens in WebViewActivity
        // with that full URL as its extra.
        assertTrue(client.shouldOverrideUrlLoading(web, SpAppURL.GAME + "puzzle/"));
        assertStarted(WebViewActivity.class.getName(), SpAppURL.GAME + "puzzle/");
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/"));
        assertStarted(Intent.ACTION_VIEW, "https://www.example.com/");
    }
}
