// Stand-in for the Five ad SDK (helper of the stand-in ads): posts listener events on the main Looper, as the SDK reports them asynchronously.
package com.five_corp.ad;

import android.os.Handler;
import android.os.Looper;

final class FiveAdEvents {

    private FiveAdEvents() {
    }

    /** There is no ad server here, so every load ends in a no-fill error. */
    static void loadFails(final FiveAdInterface ad, final FiveAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFiveAdError(ad, FiveAdListener.ErrorCode.NO_FILL);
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
