/*
 * Opens the WebViewActivity page view on the programme-guide URL with the title 番組表. Each extra is
 * filled only when the caller left it out, and this happens before super.onCreate runs.
 */
package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * 番組表: the TV programme page.
 */
public class TvProgramActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra(INTENT_ACTION_EXTRA_URL) == null) {
            intent.putExtra(INTENT_ACTION_EXTRA_URL, SpAppURL.TV_PROGRAM);
        }
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", "番組表");
        }
        super.onCreate(savedInstanceState);
    }
}
