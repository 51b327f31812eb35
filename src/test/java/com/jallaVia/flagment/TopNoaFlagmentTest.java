/*
 * Opens the on-air tab on a small screen, waits for its cards to be filled from the feed, then
 * clicks a card and two buttons in turn. The clicked helper pairs one click with one popped
 * intent, so each call checks exactly the intent that click started.
 */
package com.jallaVia.flagment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.jallaVia.main.R;
import com.jallaVia.main.WebOshiActivity;
import com.jallaVia.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The on-air tab: three programme cards and the programme and oshi buttons. */
public class TopNoaFlagmentTest extends HomeTabTestBase {

    private Intent clicked(View tab, int id) {
        tab.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void programmeCardsFromTheFeedAndTheirButtons() {
        View tab = tab(4);
        TextView tvTitle = tab.findViewById(R.id.homeNoaTvTitle);
        // The card texts appear only once the feed arrives, so they are read after settle.
        settle(() -> tvTitle.getText().length() > 0);
        assertEquals("夕方ワイド", tvTitle.getText().toString());
        assertEquals("月〜金 7:00〜9:00", ((TextView) tab.findViewById(R.id.homeNoaRdDate)).getText().toString());
        assertEquals("秋の特産品プレゼント", ((TextView) tab.findViewById(R.id.homeNoaPickUpTitle)).getText().toString());
        // The radio thumbnail request is awaited, so the image load has been made before the
        // layout is checked.
        settle(() -> server.getRequests().stream().anyMatch(r -> r.path().endsWith("/thumb/top/radio.png")));
        // a small screen gets setMinimumDisp: no pick-up card
        assertEquals(View.GONE, tab.findViewById(R.id.homeNoaPickUp).getVisibility());

        // The TV card opens its link outside the app as ACTION_VIEW, not in a WebViewActivity.
        Intent card = clicked(tab, R.id.homeNoaTv);
        assertEquals(Intent.ACTION_VIEW, card.getAction());
        assertEquals("https://www.broadcaster.example/tv/evening/", card.getDataString());
        Intent programmes = clicked(tab, R.id.homeNoaRdProgram);
        assertEquals(WebViewActivity.class.getName(), programmes.getComponent().getClassName());
        assertTrue(programmes.getStringExtra("url").endsWith("/rd_program/"));
        Intent oshi = clicked(tab, R.id.homeNoaOshi);
        assertEquals(WebOshiActivity.class.getName(), oshi.getComponent().getClassName());
        // Only the end of the oshi URL is checked: the type and uuid=dev1 query.
        assertTrue(oshi.getStringExtra("url").endsWith("/oshi/oshi.php?type=2&uuid=dev1"));
    }
}
