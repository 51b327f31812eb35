// Stand-in for the Google Mobile Ads mediation API: told how an adapter's initialisation ended.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String error);
}
