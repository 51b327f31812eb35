package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.jallaVia.main.R;

import org.junit.Test;

/** The video tab: the play list, the YouTube player and the JStream page. */
public class TopYouTubeFlagmentTest extends HomeTabTestBase {
    private static final String STREAM = "https://stream.broadcaster.example/live/player.html";

    @Test
    public void playListCuesTheFirstVideoAndAThumbnailSwitchesToTheStream() {
        View tab = tab(5);
        TextView title = tab.findViewById(R.id.homeYouTubeTitle);
        View player = tab.findViewById(R.id.youtube_player_view);
        WebView stream = tab.findViewById(R.id.homeJstreamWebView);
        settle(() -> title.getText().length() > 0 && player.getVisibility() == View.VISIBLE);
        assertEquals("夕方ワイド 今週の特集", title.getText().toString());
        assertEquals(View.GONE, stream.getVisibility());
        ViewGroup thumbs = tab.findViewById(R.id.homeYouTubeThumbParent);
        assertEquals(3, thumbs.getChildCount());
        settle(() -> server.getRequests().stream().anyMatch(r -> r.path().equals("/vi/sample00002/mqdefault.jpg")));

        thumbs.getChildAt(2).performClick();
        assertEquals("ライブカメラ", title.getText().toString());
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, stream.getVisibility());
        assertEquals(STREAM, shadowOf(stream).getLastLoadedUrl());

        // leaving the tab stops the stream; back within update_span it is loaded again, the list kept
        tab(4);
        assertEquals("about:blank", shadowOf(stream).getLastLoadedUrl());
        assertEquals(View.GONE, stream.getVisibility());
        tab(5);
        settle(() -> STREAM.equals(shadowOf(stream).getLastLoadedUrl()));
        assertEquals("ライブカメラ", title.getText().toString());

        // the stream's full screen moves into the home screen's frame and hides the bottom bar
        View video = new View(home);
        shadowOf(stream).getWebChromeClient().onShowCustomView(video, null);
        assertSame(video, ((ViewGroup) home.findViewById(R.id.video_parent_frame)).getChildAt(0));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.bottom_nav).getVisibility());
    }
}
