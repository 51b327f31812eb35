// Stand-in for the android-youtube-player library: the options of the player (controls, full-screen button).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options;

public class IFramePlayerOptions {

    private final int controls;
    private final int fullscreen;

    private IFramePlayerOptions(int controls, int fullscreen) {
        this.controls = controls;
        this.fullscreen = fullscreen;
    }

    public static class Builder {

        private int controls;
        private int fullscreen;

        public Builder controls(int controls) {
            this.controls = controls;
            return this;
        }

        public Builder fullscreen(int fullscreen) {
            this.fullscreen = fullscreen;
            return this;
        }

        /**
         * Only stores both values, whereas the library's builder turns them into the embedded
         * player's parameters.
         */
        public IFramePlayerOptions build() {
            return new IFramePlayerOptions(controls, fullscreen);
        }
    }
}
