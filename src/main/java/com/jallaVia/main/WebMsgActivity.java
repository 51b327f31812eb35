package com.jallaVia.main;

/**
 * メッセージのリンク先表示: the page of extra "url", shown as WebViewActivity shows it.
 */
public class WebMsgActivity extends WebViewActivity {
}
