// Stand-in for ExoPlayer's AdaptiveTrackSelection.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {
    public static final class Factory {
    }
}
