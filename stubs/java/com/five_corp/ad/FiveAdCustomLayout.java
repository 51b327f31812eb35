// Stand-in for the Five ad SDK: a banner view; a load answers a plain ad, so the view turns a solid colour (an input error leaves it empty).
package com.five_corp.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;

    public FiveAdCustomLayout(Context context, String slotId, int width) {
        super(context);
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        if (FiveAdEvents.load(this, slotId, listener)) {
            setBackgroundColor(FiveAdEvents.PLAIN_AD_COLOR);
        }
    }
}
