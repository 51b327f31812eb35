// Stand-in for the Five ad SDK: a rewarded video ad; a load ends in no fill, a show plays nothing (start, view-through, close through the listener).
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;

    public FiveAdVideoReward(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        FiveAdEvents.loadFails(this, listener);
    }

    public boolean show(Activity activity) {
        FiveAdEvents.showNothing(this, listener);
        return true;
    }
}
