package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * 天気詳細: the weather page of extra "url", or the one of the saved weather area when none is
 * given. Extra "isToday" ("1" today, "0" tomorrow) is handed on to the page as a query parameter.
 */
public class WebWeatherActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra(INTENT_ACTION_EXTRA_URL);
        if (url == null) {
            url = SpAppURL.WEATHER_DETAIL_PAGE + SpAppPref.getPref(this).getString("WEATHER", "3820100");
        }
        String isToday = intent.getStringExtra("isToday");
        if (isToday != null) {
            url += "&isToday=" + isToday;
            // Removed once used, so a recreated screen doesn't add it twice.
            intent.removeExtra("isToday");
        }
        intent.putExtra(INTENT_ACTION_EXTRA_URL, url);
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", "天気詳細");
        }
        super.onCreate(savedInstanceState);
    }
}
