// Stand-in for ExoPlayer's DefaultLoadControl.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    private int minBufferMs = 50000;
    private int maxBufferMs = 50000;
    private int bufferForPlaybackMs = 2500;
    private int bufferForPlaybackAfterRebufferMs = 5000;
    private boolean loading = true;

    /** Loads up to the maximum, then waits until the buffer has drained below the minimum. */
    @Override
    public synchronized boolean shouldContinueLoading(long bufferedDurationMs, long bufferedBytes) {
        // The byte count is ignored here, unlike ExoPlayer's DefaultLoadControl, which also stops
        // loading once its target buffer size in bytes is reached.
        if (bufferedDurationMs < minBufferMs) {
            loading = true;
        } else if (bufferedDurationMs >= maxBufferMs) {
            loading = false;
        }
        return loading;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering) {
        return bufferedDurationMs >= (rebuffering ? bufferForPlaybackAfterRebufferMs : bufferForPlaybackMs);
    }

    public static final class Builder {
        private final DefaultLoadControl control = new DefaultLoadControl();

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            // No value is checked here, unlike ExoPlayer's builder, which throws when, say, the
            // maximum is below the minimum.
            control.minBufferMs = minBufferMs;
            control.maxBufferMs = maxBufferMs;
            control.bufferForPlaybackMs = bufferForPlaybackMs;
            control.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public DefaultLoadControl build() {
            return control;
        }
    }
}
