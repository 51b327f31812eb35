// Stand-in for the Five ad SDK (helper of the stand-in ads): answers a load with a plain ad or an input error and plays a show, posting the listener events on the main Looper, as the SDK reports them asynchronously.
package com.five_corp.ad;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

final class FiveAdEvents {

    /** The solid colour of the plain view a loaded ad shows. */
    static final int PLAIN_AD_COLOR = Color.LTGRAY;

    private FiveAdEvents() {
    }

    /**
     * There is no ad server here, so a load answers a plain ad for the slot it is given. It ends in an error only
     * where its input is at fault: before FiveAd.initialize (no app id yet) or for an empty or blank slot id.
     * Returns whether an ad was answered.
     */
    static boolean load(FiveAdInterface ad, String slotId, FiveAdListener listener) {
        FiveAdListener.ErrorCode error = null;
        if (!FiveAd.isInitialized()) {
            error = FiveAdListener.ErrorCode.BAD_APP_ID;
        } else if (slotId == null || slotId.trim().isEmpty()) {
            error = FiveAdListener.ErrorCode.BAD_SLOT_ID;
        }
        answer(ad, listener, error);
        return error == null;
    }

    /** Reports a loaded ad, or the error when there is one. */
    static void answer(final FiveAdInterface ad, final FiveAdListener listener, final FiveAdListener.ErrorCode error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.onFiveAdLoad(ad);
                } else {
                    listener.onFiveAdError(ad, error);
                }
            }
        });
    }

    /** A show has nothing to play: it starts, is seen through and closes at once. */
    static void showNothing(final FiveAdInterface ad, final FiveAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdStart(ad);
                    listener.onFiveAdViewThrough(ad);
                    listener.onFiveAdClose(ad);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
