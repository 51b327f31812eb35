/*
 * Opens the WebViewActivity page on SpAppURL.URL_MARATHON followed by the saved rnb_id, unless the
 * caller passed its own URL. With no saved rnb_id, the bare base URL is used.
 */
package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * マラソン大会: the page SpAppURL.URL_MARATHON for this device's uuid (rnb_id).
 */
public class WebMarathonActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra(INTENT_ACTION_EXTRA_URL) == null) {
            intent.putExtra(INTENT_ACTION_EXTRA_URL, SpAppURL.URL_MARATHON + SpAppPref.getPref(this).getString("rnb_id", ""));
        }
        super.onCreate(savedInstanceState);
    }
}
