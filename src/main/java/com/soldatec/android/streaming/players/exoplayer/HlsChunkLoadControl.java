package com.soldatec.android.streaming.players.exoplayer;

import com.google.android.exoplayer2.LoadControl;

/**
 * The LoadControl of HLS players. It always loads below the absolute minimum buffer and never at the maximum. Below the
 * minimum buffer it loads until the target bytes are buffered, or on regardless when time takes priority over size;
 * between the minimum and the maximum only while fewer than the minimum bytes are buffered.
 */
public class HlsChunkLoadControl implements LoadControl {
    private boolean prioritizeTimeOverSizeThresholds;
    private int minBufferBytes;
    private int targetBufferBytes;
    private int absoluteMinBufferMs;
    private int minBufferMs;
    private int maxBufferMs;
    private int bufferForPlaybackMs;
    private int bufferForPlaybackAfterRebufferMs;

    @Override
    public boolean shouldContinueLoading(long bufferedDurationMs, long bufferedBytes) {
        if (bufferedDurationMs < absoluteMinBufferMs) {
            return true;
        }
        if (bufferedDurationMs >= maxBufferMs) {
            return false;
        }
        if (bufferedDurationMs < minBufferMs) {
            return prioritizeTimeOverSizeThresholds || bufferedBytes < targetBufferBytes;
        }
        return bufferedBytes < minBufferBytes;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering) {
        return bufferedDurationMs >= (rebuffering ? bufferForPlaybackAfterRebufferMs : bufferForPlaybackMs);
    }

    public static class Builder {
        private final HlsChunkLoadControl control = new HlsChunkLoadControl();

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritizeTimeOverSizeThresholds) {
            control.prioritizeTimeOverSizeThresholds = prioritizeTimeOverSizeThresholds;
            return this;
        }

        public Builder setTargetBufferBytes(int minBufferBytes, int targetBufferBytes) {
            control.minBufferBytes = minBufferBytes;
            control.targetBufferBytes = targetBufferBytes;
            return this;
        }

        public Builder setBufferDurationsMs(int absoluteMinBufferMs, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            control.absoluteMinBufferMs = absoluteMinBufferMs;
            control.minBufferMs = minBufferMs;
            control.maxBufferMs = maxBufferMs;
            control.bufferForPlaybackMs = bufferForPlaybackMs;
            control.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public HlsChunkLoadControl build() {
            return control;
        }
    }
}
