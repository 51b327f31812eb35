/*
 * Shows the game tab in one WebView whose link routing depends on the isFirst flag. Links before
 * the first onPageStarted stay in the tab. After that, commonShouldOverrideUrlLoading sends
 * non-web schemes and foreign hosts to ACTION_VIEW through startActivitySafely, and hosts in the
 * checked domain to WebViewActivity. The WebView follows the fragment's onResume, onPause and
 * onDestroyView, and selectedFragment reloads SpAppURL.GAME on each call.
 */
package com.jallaVia.flagment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallaVia.main.R;
import com.jallaVia.main.SpAppURL;
import com.jallaVia.main.WebViewActivity;

import java.util.Locale;

/**
 * ゲームタブ: shows the game page (SpAppURL.GAME) in a WebView. A game picked there opens in
 * WebViewActivity; links to other sites open in an external app.
 */
public class TopGameFlagment extends Fragment {

    private WebView webView;
    /**
     * Stays true until the first onPageStarted, so only links followed before any page has started
     * loading are left to the WebView.
     */
    private Boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same single-WebView layout as the news tab.
        View view = inflater.inflate(R.layout.fragment_top_news, null);

        webView = (WebView) view.findViewById(R.id.home_news_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Both overloads are overridden because the String form is called before API 24 and the
        // WebResourceRequest form from API 24 on; each feeds the same routing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return commonShouldOverrideUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isFirst = false;
            }
        });

        return view;
    }

    /**
     * Returns false to let the WebView load the URL in place, and true when the URL was sent
     * elsewhere. For example, "tel:123" fails the http/https test and goes to ACTION_VIEW. An
     * https URL whose host is the domain or a subdomain opens WebViewActivity, and any other https
     * host opens externally.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        // 最初のロードはタブ内で表示する
        if (isFirst) {
            return false;
        }
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        // A URL with no host, such as "https:", gives null here and falls to the external branch.
        String host = Uri.parse(url).getHost();
        if (host != null && isDomainOrSubdomain(host, "broadcaster.example")) {
            // 自社ドメインのゲームは画面を開いて遊ぶ
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra(WebViewActivity.INTENT_ACTION_EXTRA_URL, url);
            startActivity(intent);
        } else {
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    /**
     * Only the host is lowercased, so domain must be passed in lowercase. With domain "b.c",
     * "X.B.C" becomes "x.b.c" and matches, but "XB.C" becomes "xb.c", which neither equals "b.c"
     * nor ends with ".b.c".
     */
    private static boolean isDomainOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * Logs instead of throwing when no installed app handles the intent. It returns false in every
     * case, and the callers ignore the value.
     */
    boolean startActivitySafely(Intent i) {
        try {
            this.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + i, e);
        }
        return false;
    }

    /**
     * The WebView fills whatever height the tab gets, so there is nothing to shrink.
     */
    public void setMinimumDisp() {
    }

    /**
     * The WebView fills whatever height the tab gets, so there is nothing to enlarge.
     */
    public void setMaximumDisp() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is null if onCreateView has not run, so each lifecycle hook checks it before
        // forwarding.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * タブ選択時: loads the game page.
     */
    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        // getActivity is null while the fragment is detached, and then nothing is loaded.
        if (activity == null) {
            return;
        }
        webView.loadUrl(SpAppURL.GAME);
    }
}
