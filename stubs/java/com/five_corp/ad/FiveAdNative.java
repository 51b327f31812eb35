// Stand-in for the Five ad SDK: a native ad; a load answers a plain ad (an input error ends it): empty texts and a solid-coloured main view; a registered view reports its click through the listener.
package com.five_corp.ad;

import android.content.Context;
import android.view.View;

import java.util.List;

public class FiveAdNative implements FiveAdInterface {

    private final String slotId;
    private final View mainView;
    private FiveAdListener listener;

    public FiveAdNative(Context context, String slotId, int videoViewWidth) {
        this.slotId = slotId;
        this.mainView = new View(context);
        mainView.setBackgroundColor(FiveAdEvents.PLAIN_AD_COLOR);
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        FiveAdEvents.load(this, slotId, listener);
    }

    public View getAdMainView() {
        return mainView;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getDescriptionText() {
        return "";
    }

    public String getButtonText() {
        return "";
    }

    public void registerViews(View containerView, View informationIconView, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFiveAdClick(FiveAdNative.this);
                    }
                }
            });
        }
    }
}
