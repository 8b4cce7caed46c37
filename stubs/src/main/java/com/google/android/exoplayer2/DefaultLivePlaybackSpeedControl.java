// Stand-in for ExoPlayer's DefaultLivePlaybackSpeedControl.
package com.google.android.exoplayer2;

public final class DefaultLivePlaybackSpeedControl {
    public long maxLiveOffsetErrorMsForUnitSpeed = 20;
    public float fallbackMinPlaybackSpeed = 0.97f;
    public float fallbackMaxPlaybackSpeed = 1.03f;

    public static final class Builder {
        private final DefaultLivePlaybackSpeedControl control = new DefaultLivePlaybackSpeedControl();

        public Builder setMaxLiveOffsetErrorMsForUnitSpeed(long ms) {
            control.maxLiveOffsetErrorMsForUnitSpeed = ms;
            return this;
        }

        public Builder setFallbackMinPlaybackSpeed(float speed) {
            control.fallbackMinPlaybackSpeed = speed;
            return this;
        }

        public Builder setFallbackMaxPlaybackSpeed(float speed) {
            control.fallbackMaxPlaybackSpeed = speed;
            return this;
        }

        public DefaultLivePlaybackSpeedControl build() {
            return control;
        }
    }
}
