/*
 * Checks that the SNS screen fills its link sections from the server, showing Facebook and
 * Instagram and hiding TikTok. It also checks that tapping a row opens that row's URL with an
 * ACTION_VIEW intent.
 */
package com.jallaVia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SnsActivityTest extends ServerTestBase {
    @Test
    public void listsTheServersLinksAndOpensTheTappedOne() {
        SnsActivity sns = Robolectric.buildActivity(SnsActivity.class).setup().get();
        LinearLayout facebook = sns.findViewById(R.id.facebookLayout);
        // The sections become visible only after the server list arrives, so the test waits on the
        // Facebook one.
        settle(() -> facebook.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sns.findViewById(R.id.instagramLayout).getVisibility());
        assertEquals(View.GONE, sns.findViewById(R.id.tiktokLayout).getVisibility());

        // The row checked is the last child of the Facebook section; its list_text view holds the
        // label and takes the click.
        TextView row = facebook.getChildAt(facebook.getChildCount() - 1).findViewById(R.id.list_text);
        assertEquals("公式フェイスブック", row.getText().toString());
        row.performClick();
        Intent opened = shadowOf(sns).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://sns.example/facebook/station", opened.getDataString());
    }
}
