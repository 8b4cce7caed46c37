// Stand-in for ExoPlayer's LoadControl.
package com.google.android.exoplayer2;

public interface LoadControl {
    /**
     * Milliseconds here; ExoPlayer passes microseconds.
     */
    boolean shouldContinueLoading(long bufferedDurationMs, long bufferedBytes);

    boolean shouldStartPlayback(long bufferedDurationMs, boolean rebuffering);
}
