/*
 * Copies a loaded Five native ad's text and main view into Google's native mapper, then registers
 * the rendered views with Five. Click and impression overrides are enabled, so Google leaves those
 * events to the adapter, which forwards them from the Five listener callbacks.
 */
package com.bririlor.lineadadapter;

import android.view.View;

import androidx.annotation.Keep;

import com.five_corp.ad.FiveAdNative;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A {@link UnifiedNativeAdMapper} that maps the assets of a Five native ad and registers its views.
 *
 */
@Keep
public class BririLorLineUnifiedNativeAdMapper extends UnifiedNativeAdMapper {

    private final FiveAdNative fiveAdNative;

    public BririLorLineUnifiedNativeAdMapper(FiveAdNative fiveAdNative) {

        this.fiveAdNative = fiveAdNative;

    }

    /**
     * Reads the ad's getters, so it must run after Five reports the load; the native adapter calls
     * it in onFiveAdLoad just before onSuccess.
     */
    public void mappingElements() {

        setHasVideoContent(true);
        setMediaView(fiveAdNative.getAdMainView());

        setHeadline(fiveAdNative.getAdTitle());
        setAdvertiser(fiveAdNative.getAdvertiserName());

        setBody(fiveAdNative.getDescriptionText());

        setCallToAction(fiveAdNative.getButtonText());

        // With both overrides on, Google waits for the adapter's reportAdClicked and
        // reportAdImpression calls instead of detecting these events itself.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
    }

    @Override
    public void trackViews(View containerView,
                           Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
        // Calls super first, then passes every clickable view to Five except the one excluded
        // below, together with the container and null for the second argument.
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews);
        List<View> clickableViews = new ArrayList<View>();
        for (String assetName : clickableAssetViews.keySet()) {
            View clickableView = clickableAssetViews.get(assetName);
            switch (assetName) {
                case "3011":
                    // Asset "3011" is not registered with Five.
                    break;
                default:
                    clickableViews.add(clickableView);
                    break;
            }
        }
        fiveAdNative.registerViews(containerView, null, clickableViews);
    }
}
