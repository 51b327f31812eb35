package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * 手入力歩数計: the manual pedometer page of extra "url" (for devices without a step sensor).
 * Like the other pedometer pages it gets RnbHosuuJavascriptInterface as "jsIF".
 */
public class WebManualHosuuActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", "歩数計");
        }
        super.onCreate(savedInstanceState);
        // webView is null when onCreate stopped at the network error.
        if (webView != null) {
            webView.addJavascriptInterface(new RnbHosuuJavascriptInterface(this), "jsIF");
        }
    }
}
