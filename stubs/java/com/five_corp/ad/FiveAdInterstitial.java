// Stand-in for the Five ad SDK: an interstitial ad; a load ends in no fill, a show plays nothing (start, view-through, close through the listener).
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        FiveAdEvents.loadFails(this, listener);
    }

    public void show() {
        FiveAdEvents.showNothing(this, listener);
    }
}
