/*
 * Shows a news listing page in an embedded WebView and routes taps inside it to other screens.
 * selectedFragment loads the listing, and the WebViewClient sends each later navigation to
 * commonShouldOverrideUrlLoading. That method keeps the two listing pages in the WebView, opens
 * pages on the two matched hosts in WebNewsActivity, and hands everything else to another app. The
 * isFirst flag, cleared by onPageStarted, lets navigation through untouched until a page has begun
 * loading. The lifecycle overrides forward resume, pause and destroy to the WebView, which
 * onCreateView must have created first.
 */
package com.jallaVia.flagment;

import android.content.ActivityNotFoundException;
import android.content.Context;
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallaVia.main.R;
import com.jallaVia.main.WebNewsActivity;

public class TopNewsFlagment extends Fragment {

    private final String TAG = "TopNews";
    private Boolean hasLoaded = false;
    private WebView webView;
    /**
     * Stays true until the WebView reports its first page start and is never set back, so only
     * navigations before that point skip routing.
     */
    private Boolean isFirst = true;
    private FirebaseAnalytics mFirebaseAnalytics;

    // firebase Analytics
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_news, null);

        webView = (WebView) view.findViewById(R.id.home_news_webview);
        // JavaScript and DOM storage are switched on so the listing page's scripts and
        // localStorage work inside the WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // DOMStorage(localStorage)を有効化
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WebView以外は別Appで開く
                return commonShouldOverrideUrlLoading(url);
            }

            // Both overloads, the string one for older platform levels and the request one for
            // newer ones, share one routing method so behaviour matches on every version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return commonShouldOverrideUrlLoading(request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isFirst = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        return view;
    }

    /**
     * Returns false to let the WebView load the URL itself, and true once it has started another
     * screen instead. Example: after the first page start, a tap on a tel: link fails the
     * http/https test, is sent out through ACTION_VIEW, and the method returns true.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        // 最初のロードならイベント外になる
        if(isFirst){
            return false;
        }
        // Only these two exact strings, query included, stay in the WebView; any other variant
        // counts as leaving the listing and is logged.
        if (url.equals("https://news.ntv.co.jp/n/rnb/new/all?platform=app2") || url.equals("https://news.ntv.co.jp/n/rnb/ranking/all?platform=app")) {
            // WebViewに表示する
            return false;
        } else {
            // Logged with an empty Bundle for every navigation that leaves the listing, whichever
            // branch below handles it.
            mFirebaseAnalytics.logEvent("rnb_top_news", new Bundle());
            // WebView以外は別Appで開く
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                Uri u = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivitySafely(i);
                return true;
            }
            String host = Uri.parse(url).getHost();
            // A substring match on the host, so any host containing either fragment opens in
            // WebNewsActivity with the URL in the url extra; a null host falls through to the
            // external viewer.
            if (host != null && (host.contains("rnb.co.jp") || host.contains("news.ntv.co.jp"))) {
                Intent i = new Intent(getActivity(), WebNewsActivity.class);
                i.putExtra("url", url);
                startActivity(i);
                return true;
            } else {
                Uri u = Uri.parse(url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivitySafely(i);
                return true;
            }
        }
    }

    /**
     * Starts the intent and logs, instead of throwing, when no app can handle it; it returns false
     * in every case and callers ignore the result.
     */
    boolean startActivitySafely(Intent i) {
        try {
            this.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + i, e);
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setMinimumDisp() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before onCreateView has built the
        // WebView.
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

    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Reloads the listing on each selection without any freshness check, and relies on
        // onCreateView having already set webView.
        webView.loadUrl("https://news.ntv.co.jp/n/rnb/new/all?platform=app2");
    }
}
