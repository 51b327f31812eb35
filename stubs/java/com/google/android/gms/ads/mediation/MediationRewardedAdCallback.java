// Stand-in for the Google Mobile Ads mediation API: where an adapter reports a loaded rewarded ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onAdFailedToShow(AdError adError);

    void reportAdClicked();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdClosed();

    void onVideoStart();

    void reportAdImpression();

    void onVideoComplete();
}
