// Stand-in for the Google Mobile Ads mediation API: holds the assets of a native ad that an adapter maps.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public abstract class UnifiedNativeAdMapper {

    private boolean hasVideoContent;
    private View mediaView;
    private String headline;
    private String advertiser;
    private String body;
    private String callToAction;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public void setHasVideoContent(boolean hasVideoContent) {
        this.hasVideoContent = hasVideoContent;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setOverrideClickHandling(boolean overrideClickHandling) {
        this.overrideClickHandling = overrideClickHandling;
    }

    public void setOverrideImpressionRecording(boolean overrideImpressionRecording) {
        this.overrideImpressionRecording = overrideImpressionRecording;
    }

    /** Called when the ad's views are shown; the base has nothing to register. */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
            Map<String, View> nonClickableAssetViews) {
    }
}
