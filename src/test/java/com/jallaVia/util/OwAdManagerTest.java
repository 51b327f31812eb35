package com.jallaVia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.ServerTestBase;
import com.jallaVia.main.WebOwAdActivity;
import com.jallaVia.main.WebPointActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OwAdManagerTest extends ServerTestBase {

    /**
     * Drains every activity start MainActivity makes and keeps the last one with an explicit
     * component, which skips implicit intents.
     */
    private static Intent offerwallTarget() {
        Intent in = new Intent().putExtra("target", "in-app://ow_ad/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, in).setup().get();
        Intent[] got = {null};
        settle(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; )
                if (i.getComponent() != null) got[0] = i;
            return got[0] != null;
        });
        return got[0];
    }

    @Test
    public void offerwallWithoutPointUserOpensThePointLogin() {
        pref().edit().putString("rnb_id", "u1").commit();
        Intent next = offerwallTarget();
        assertEquals(WebPointActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/app/SpAppMng/web/point/index.php?uuid=u1"));
    }

    @Test
    public void offerwallOpensWithTheEncodedUserAndKeepsItsOwnPagesInside() {
        pref().edit().putString("rnb_id", "u1").putString("pointUserName", "abz09").commit();
        Intent next = offerwallTarget();
        assertEquals(WebOwAdActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // The point user name abz09 is sent as suid=dec32, not as written, followed by the device
        // id as spram1.
        assertTrue(url.endsWith("&suid=dec32&spram1=u1"));
        assertFalse(url.contains("&sad="));

        WebOwAdActivity ow = Robolectric.buildActivity(WebOwAdActivity.class, next).setup().get();
        WebView wv = ow.findViewById(R.id.webView);
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // A false answer keeps a detail page on the offerwall's own host inside the WebView; a
        // true answer for another host means the activity opened the link itself, seen as the
        // ACTION_VIEW start below.
        assertFalse(client.shouldOverrideUrlLoading(wv, "https://" + Uri.parse(url).getHost() + "/ad/p/ow/detail?id=9"));
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://store.example.org/app/9"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(ow).getNextStartedActivity().getAction());
    }
}
