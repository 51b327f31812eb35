// Stand-in for the Google Mobile Ads mediation API: where an adapter reports a loaded banner's events.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdLeftApplication();

    void onAdClosed();
}
