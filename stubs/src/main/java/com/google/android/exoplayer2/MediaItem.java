// Stand-in for ExoPlayer's MediaItem.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public Uri uri;
    public LiveConfiguration liveConfiguration;

    public static final class Builder {
        private final MediaItem item = new MediaItem();

        public Builder setUri(String uri) {
            item.uri = Uri.parse(uri);
            return this;
        }

        /** Ignored, as is the MIME type: the media source says how to load. */
        public Builder setMediaId(String mediaId) {
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
            item.liveConfiguration = liveConfiguration;
            return this;
        }

        /**
         * Returns the builder's own instance, so later setter calls still change it, unlike
         * ExoPlayer, which builds a new MediaItem on each call.
         */
        public MediaItem build() {
            return item;
        }
    }

    public static final class LiveConfiguration {
        public long targetOffsetMs = C.TIME_UNSET;
        public long maxOffsetMs = C.TIME_UNSET;

        public static final class Builder {
            private final LiveConfiguration configuration = new LiveConfiguration();

            public Builder setTargetOffsetMs(long targetOffsetMs) {
                configuration.targetOffsetMs = targetOffsetMs;
                return this;
            }

            /** Ignored, as is the maximum: the stand-in plays at one speed. */
            public Builder setMinPlaybackSpeed(float minPlaybackSpeed) {
                return this;
            }

            public Builder setMaxPlaybackSpeed(float maxPlaybackSpeed) {
                return this;
            }

            public LiveConfiguration build() {
                return configuration;
            }
        }
    }
}
