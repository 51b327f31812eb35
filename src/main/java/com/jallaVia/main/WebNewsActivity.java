package com.jallaVia.main;

import android.content.Intent;
import android.os.Bundle;

/**
 * ニュース表示: the news article of extra "url", or the news top page when none is given.
 */
public class WebNewsActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra(INTENT_ACTION_EXTRA_URL) == null) {
            intent.putExtra(INTENT_ACTION_EXTRA_URL, SpAppURL.NEWS_TAB);
        }
        if (intent.getStringExtra("title") == null) {
            intent.putExtra("title", "ニュース");
        }
        super.onCreate(savedInstanceState);
    }
}
