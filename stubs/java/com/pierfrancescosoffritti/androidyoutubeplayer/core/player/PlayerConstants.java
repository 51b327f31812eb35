// Stand-in for the android-youtube-player library: the player's constants.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        PLAYING
    }
}
