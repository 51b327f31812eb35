/*
 * Opens the WebViewActivity page on SpAppURL.URL_RAB_RNB followed by the saved rnb_id, unless the
 * caller passed its own URL. With no saved rnb_id, the bare base URL is used.
 */
package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * 連ばん: the page SpAppURL.URL_RAB_RNB for this device's uuid (rnb_id).
 */
public class WebRabRnbActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra(INTENT_ACTION_EXTRA_URL) == null) {
            intent.putExtra(INTENT_ACTION_EXTRA_URL, SpAppURL.URL_RAB_RNB + SpAppPref.getPref(this).getString("rnb_id", ""));
        }
        super.onCreate(savedInstanceState);
    }
}
