/*
 * Shows a web page whose address and link handling come from SharedPreferences, in a WebView that
 * can play video full screen. selectedFragment loads the stored URL when the stored home-tab
 * timestamp has changed. The WebViewClient then sends each later navigation to
 * commonShouldOverrideUrlLoading, which opens it in WebMsgActivity or in an external app,
 * depending on the stored in-app setting. The WebChromeClient moves a full-screen video into the
 * host activity's frame and hides the bottom navigation until the video leaves full screen.
 * onCreate and onCreateView cast the host to MainActivity, so it must be one.
 */
package com.jallaVia.flagment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jallaVia.main.MainActivity;
import com.jallaVia.main.R;
import com.jallaVia.main.SpAppPref;
import com.jallaVia.main.WebMsgActivity;
import com.jallaVia.widget.LandscapeFrameLayout;

public class TopNozoponFlagment extends Fragment {

    private final String TAG = "TopNozopon";
    private WebView webView;
    /**
     * Frame owned by the host activity and looked up by id; it receives the full-screen video
     * view.
     */
    public LandscapeFrameLayout mFrameLayout;
    // Web内のvideoタグ再生時に親のViewGroupに追加するためのプロパティ
    private View mVideoView;
    private Boolean hasLoaded = false;
    /**
     * Read from preferences on every load; a stored 1, or no stored value, means links open in the
     * app.
     */
    private Boolean isInApp = true;
    /**
     * Set back to true before each load, so the first navigation of that load stays in the WebView
     * until onPageStarted clears the flag.
     */
    private Boolean isFirst = true;
    SharedPreferences mSp;
    private MainActivity mainActivity;

    public TopNozoponFlagment() {
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_nozopon, null);
        mSp = SpAppPref.getPref(getActivity());
        webView = (WebView) view.findViewById(R.id.home_nozopon);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // DOMStorage(localStorage)を有効化
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);

        mFrameLayout = (LandscapeFrameLayout) ((MainActivity) getActivity()).findViewById(R.id.video_parent_frame);
        // WebViewでvideoタグ再生時にフルスクリーン化を有効化
        webView.setWebChromeClient(new WebChromeClient() {
            // viewにvideo要素全体(videoタグは含まれず)が渡される
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // The frame is shown and the video view attached before the bottom navigation is
                // hidden; mVideoView keeps the reference that onHideCustomView later removes.
                mFrameLayout.setVisibility(View.VISIBLE);
                mVideoView = view;
                mFrameLayout.addView(mVideoView);

                // ボトムナビを非表示
                if (mainActivity != null) {
                    mainActivity.hideBottomNavigation();
                }
            }

            // video要素がフルスクリーンから戻った時呼ばれる
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Reverses onShowCustomView: the frame is emptied and hidden, the WebView is made
                // visible, and the bottom navigation returns.
                mFrameLayout.removeView(mVideoView);
                mFrameLayout.setVisibility(View.GONE);
                // video要素の参照を削除(戻る前の状態にする)
                mVideoView = null;
                if(webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                // ボトムナビを再表示
                if (mainActivity != null) {
                    mainActivity.showBottomNavigation();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // WebView以外は別Appで開く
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

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * After the first page start, every URL leaves the WebView, so each path past the isFirst
     * check returns true. Example: with NozoponInApp stored as 0, an https link opens in an
     * external browser; with 1 or nothing stored, it opens in WebMsgActivity with the url extra.
     */
    private boolean commonShouldOverrideUrlLoading(String url) {
        // 最初のロードならイベント外になる
        if(isFirst){
            return false;
        }
        // WebView以外は別Appで開く
        if (!(url.startsWith("http:") || url.startsWith("https:"))) {
            Uri u = Uri.parse(url);
            startActivitySafely(new Intent(Intent.ACTION_VIEW, u));
            return true;
        }
        if (isInApp) {
            Intent i = new Intent(getActivity(), WebMsgActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        } else {
            startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    /**
     * Returns false in every case; its only job is to turn a missing handler into a log entry.
     */
    boolean startActivitySafely(Intent i) {
        try {
            this.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e("WebView", "Unable to launch. intent=" + i, e);
        }
        return false;
    }

    public void selectedFragment() {
        FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }
        SharedPreferences sp = SpAppPref.getPref(activity);
        // A reload depends on a change in this stored timestamp, not on elapsed time. Example:
        // after a load both values are 500, so reselecting returns early; once GetHomeTabDate
        // becomes 600, the page reloads and 600 is saved as GetNozoponDate.
        Long homeTabDate = sp.getLong("GetHomeTabDate", 0);
        if(hasLoaded){
            Long lastDate = sp.getLong("GetNozoponDate", 0);
            if (lastDate.equals(homeTabDate)) {
                return;
            }
        }

        String url = sp.getString("NozoponUrl", "");
        isInApp = (1 == (sp.getInt("NozoponInApp", 1)));
        // An empty stored URL loads nothing and leaves hasLoaded false, so the next selection
        // checks again.
        if (!"".equals(url)) {
            isFirst = true;
            webView.loadUrl(url);
            hasLoaded = true;
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("GetNozoponDate", homeTabDate);
            editor.apply();
        }
    }

    /**
     * Both display-size methods do nothing for this tab.
     */
    public void setMinimumDisp() {
    }

    public void setMaximumDisp() {
    }


}
