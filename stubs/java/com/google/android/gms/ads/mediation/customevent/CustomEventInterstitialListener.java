// Stand-in for the Google Mobile Ads mediation API (custom events): where an interstitial custom event reports its events.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener {
    void onAdFailedToLoad(AdError adError);

    void onAdLoaded();

    void onAdClosed();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();
}
