// Stand-in for the android-youtube-player library: the player of a YouTubePlayerView.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void cueVideo(String videoId, float startSeconds);

    void pause();
}
