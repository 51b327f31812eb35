// Stand-in for the Five ad SDK: a rewarded video ad; a load answers a plain ad (an input error ends it), a show of the loaded ad plays nothing (start, view-through, close through the listener); a show without one returns false.
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;
    private boolean loaded;

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        loaded = FiveAdEvents.load(this, slotId, listener);
    }

    public boolean show(Activity activity) {
        if (!loaded) {
            return false;
        }
        loaded = false;
        FiveAdEvents.showNothing(this, listener);
        return true;
    }
}
