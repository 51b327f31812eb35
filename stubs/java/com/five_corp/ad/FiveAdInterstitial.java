// Stand-in for the Five ad SDK: an interstitial ad; a load answers a plain ad (an input error ends it), a show of the loaded ad plays nothing (start, view-through, close through the listener); a show without one reports NO_CACHED_AD.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;
    private boolean loaded;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        loaded = FiveAdEvents.load(this, slotId, listener);
    }

    public void show() {
        if (loaded) {
            loaded = false;
            FiveAdEvents.showNothing(this, listener);
        } else {
            FiveAdEvents.answer(this, listener, FiveAdListener.ErrorCode.NO_CACHED_AD);
        }
    }
}
