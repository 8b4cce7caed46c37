// Stand-in for the ExoPlayer fork's global settings: holds what the app sets; the stand-in decodes nothing.
package com.google.android.exoplayer2;

public final class PanaccessExoPlayerSettings {
    public static volatile boolean dontAdjustAudioTimestamp;
    public static volatile boolean slowMoStart;
}
