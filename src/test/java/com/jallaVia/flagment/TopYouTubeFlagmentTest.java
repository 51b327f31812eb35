/*
 * Exercises the video tab's two players, the YouTube player for play-list items and a WebView for
 * stream items, switched by tapping thumbnails. The first test follows one tab through cueing,
 * switching, link routing, leaving and returning, and full screen, in that order, since each step
 * starts from the view state the last one left. The second test replaces the play-list feed
 * through publish before the tab is opened and checks the banner's width.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.google.android.gms.ads.AdView;
import com.jallaVia.main.R;

import org.junit.Test;

/** The video tab: the play list, the YouTube player and the JStream page. */
public class TopYouTubeFlagmentTest extends HomeTabTestBase {
    /**
     * The page the stream WebView loads for the stream item; the second test also uses it as that
     * item's youtube_id in the published feed.
     */
    private static final String STREAM = "https://stream.broadcaster.example/live/player.html";

    @Test
    public void playListCuesTheFirstVideoAndAThumbnailSwitchesToTheStream() {
        View tab = tab(5);
        TextView title = tab.findViewById(R.id.homeYouTubeTitle);
        View player = tab.findViewById(R.id.youtube_player_view);
        WebView stream = tab.findViewById(R.id.homeJstreamWebView);
        // Waits for both the title and the player, which the first play-list item fills.
        settle(() -> title.getText().length() > 0 && player.getVisibility() == View.VISIBLE);
        assertEquals("夕方ワイド 今週の特集", title.getText().toString());
        assertEquals(View.GONE, stream.getVisibility());
        ViewGroup thumbs = tab.findViewById(R.id.homeYouTubeThumbParent);
        // Three thumbnails; the third, at index 2, is the stream item.
        assertEquals(3, thumbs.getChildCount());
        settle(() -> server.getRequests().stream().anyMatch(r -> r.path().equals("/vi/sample00002/mqdefault.jpg")));

        thumbs.getChildAt(2).performClick();
        assertEquals("ライブカメラ", title.getText().toString());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, stream.getVisibility());
        assertEquals(STREAM, shadowOf(stream).getLastLoadedUrl());

        // a stream link on the page opens in a player app, and the page stays
        String m3u8 = "https://stream.broadcaster.example/live/index.m3u8";
        // true means the WebView does not load the m3u8 itself; the started intent carries the
        // link as its data.
        assertTrue(shadowOf(stream).getWebViewClient().shouldOverrideUrlLoading(stream, m3u8));
        assertEquals(m3u8, shadowOf(home).getNextStartedActivity().getDataString());

        // leaving the tab stops the stream; back within update_span it is loaded again, the list kept
        tab(4);
        // Leaving the tab blanks the stream with about:blank and hides the WebView.
        assertEquals("about:blank", shadowOf(stream).getLastLoadedUrl());
        assertEquals(View.GONE, stream.getVisibility());
        tab(5);
        // Returning reloads STREAM, and the title below shows that the stream item is still
        // selected.
        settle(() -> STREAM.equals(shadowOf(stream).getLastLoadedUrl()));
        assertEquals("ライブカメラ", title.getText().toString());

        // the stream's full screen moves into the home screen's frame and hides the bottom bar
        View video = new View(home);
        shadowOf(stream).getWebChromeClient().onShowCustomView(video, null);
        assertSame(video, ((ViewGroup) home.findViewById(R.id.video_parent_frame)).getChildAt(0));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bottom_nav).getVisibility());
    }

    @Test
    public void aLiveStreamGetsABannerAsWideAsTheTab() throws Exception {
        // The feed is published before tab(5), so the tab reads a live feed holding a single
        // stream item.
        publish("json2/TopPageYouTube3.json", "{\"is_live\": 1, \"service_type\": 2, \"play_list\": "
                + "[{\"youtube_id\": \"" + STREAM + "\", \"title\": \"ライブカメラ\", \"service_type\": 2}]}");
        View tab = tab(5);
        WebView stream = tab.findViewById(R.id.homeJstreamWebView);
        settle(() -> STREAM.equals(shadowOf(stream).getLastLoadedUrl()));
        ViewGroup big = tab.findViewById(R.id.youtubeAdmobParentBig);
        // The banner is taken from the big holder when it is visible, otherwise from the small
        // one.
        ViewGroup parent = big.getVisibility() == View.VISIBLE ? big : tab.findViewById(R.id.youtubeAdmobParentSmall);
        AdView banner = (AdView) parent.getChildAt(0);
        // The banner's pixel width must equal the tab's width within one display-density step,
        // given as the delta.
        assertEquals(tab.getWidth(), banner.getAdSize().getWidthInPixels(home), home.getResources().getDisplayMetrics().density);
    }
}
