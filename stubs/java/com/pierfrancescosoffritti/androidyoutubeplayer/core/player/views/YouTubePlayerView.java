// Stand-in for the android-youtube-player library: an empty player view; once initialised it hands out a player that takes videos and plays nothing.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {

    private final YouTubePlayer player = new YouTubePlayer() {
        @Override
        public void cueVideo(String videoId, float startSeconds) {
        }

        @Override
        public void pause() {
        }
    };

    private boolean ready;
    private final List<YouTubePlayerCallback> waiting = new ArrayList<YouTubePlayerCallback>();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The player gets ready on the main Looper, as the real one does once its page has loaded. */
    public void initialize(final AbstractYouTubePlayerListener listener, IFramePlayerOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onReady(player);
                for (YouTubePlayerCallback callback : new ArrayList<YouTubePlayerCallback>(waiting)) {
                    callback.onYouTubePlayer(player);
                }
                waiting.clear();
            }
        });
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready) {
            callback.onYouTubePlayer(player);
        } else {
            waiting.add(callback);
        }
    }

    /** Nothing plays here, so the player never goes full screen and the listeners are never called. */
    public void addFullscreenListener(FullscreenListener listener) {
    }
}
