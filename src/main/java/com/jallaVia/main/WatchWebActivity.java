package com.jallaVia.main;

/**
 * 視聴ページ表示 (アス飯, Podcast): the page of extra "url" with the header title of extra
 * "title", shown as WebViewActivity shows it.
 */
public class WatchWebActivity extends WebViewActivity {
}
