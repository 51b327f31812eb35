/*
 * Adds interstitial ads to the WebViewActivity page. onCreate attaches an RnbJavascriptInterface
 * with setAdMobFlag as "rnbapp". preparAdMob loads an ad into mInterstitialAd, and showAdMob shows
 * it and then drops it, so each shown ad needs another preparAdMob first.
 */
package com.jallaVia.main;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * アンケート・お問い合わせ: the page of extra "url". Its page can preload an interstitial ad
 * (rnbapp.prepareAdMob()) and show it (rnbapp.showAdMob()).
 */
public class WebChoiceActivity extends WebViewActivity {

    /**
     * Holds at most one loaded ad. It is null when nothing can be shown: after a failed load, a
     * dismissal or a failed show.
     */
    private InterstitialAd mInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webView is null when onCreate stopped at the network error.
        if (webView != null) {
            RnbJavascriptInterface rnbJavascriptInterface = new RnbJavascriptInterface(this);
            rnbJavascriptInterface.setAdMobFlag();
            webView.addJavascriptInterface(rnbJavascriptInterface, "rnbapp");
        }
    }

    // AdMob画面をプリロードする (called from the JavaScript thread)
    public void preparAdMob() {
        // The load is posted to the UI thread because the Mobile Ads SDK is meant to be called
        // from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Each call starts a new load, and a later onAdLoaded replaces any ad that was
                // loaded but not yet shown.
                InterstitialAd.load(WebChoiceActivity.this, getString(R.string.admob_app_unit_interstitial_choice), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        mInterstitialAd = null;
                    }
                });
            }
        });
    }

    // AdMob画面を表示する (called from the JavaScript thread); nothing happens if none is loaded
    public void showAdMob() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns quietly when no ad has loaded or the activity is finishing, since show
                // needs a live activity.
                if (mInterstitialAd == null || isFinishing()) {
                    return;
                }
                // The callback is set before show so that both a dismissal and a failed show clear
                // the reference.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // 表示済みの広告を破棄する
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                    }
                });
                mInterstitialAd.show(WebChoiceActivity.this);
            }
        });
    }
}
