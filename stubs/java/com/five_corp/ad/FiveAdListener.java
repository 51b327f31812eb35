// Stand-in for the Five ad SDK: the events of a Five ad (load, error, show and its steps, click).
package com.five_corp.ad;

public interface FiveAdListener {

    enum ErrorCode {
        NO_CACHED_AD,
        SUPPRESSED,
        NO_FILL,
        NETWORK_ERROR,
        BAD_APP_ID,
        BAD_SLOT_ID,
        UNSUPPORTED_OS_VERSION,
        INTERNAL_ERROR
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);

    void onFiveAdImpressionImage(FiveAdInterface ad);

    void onFiveAdStall(FiveAdInterface ad);

    void onFiveAdRecover(FiveAdInterface ad);
}
