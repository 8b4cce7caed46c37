// Stand-in for ExoPlayer's DefaultLivePlaybackSpeedControl.
package com.google.android.exoplayer2;

public final class DefaultLivePlaybackSpeedControl {
    public static final class Builder {
        /** Ignored, as are the speeds: the stand-in plays at one speed. */
        public Builder setMaxLiveOffsetErrorMsForUnitSpeed(long ms) {
            return this;
        }

        public Builder setFallbackMinPlaybackSpeed(float speed) {
            return this;
        }

        public Builder setFallbackMaxPlaybackSpeed(float speed) {
            return this;
        }

        public DefaultLivePlaybackSpeedControl build() {
            return new DefaultLivePlaybackSpeedControl();
        }
    }
}
