/*
 * Holds mutable static buffer settings, in milliseconds and bytes, that new HLS players take when
 * they are built.
 */
package com.soldatec.android.streaming.players.exoplayer;

/** The buffer settings that new HLS players are built with. */
public class HlsChunkLoadControlParams {
    public static int the_absoluteMinBuffer_ms = 10000;
    public static int the_minBuffer_ms = 30000;
    public static int the_maxBuffer_ms = 60000;
    public static int the_bufferForPlayback_ms = 2500;
    public static int the_bufferForPlaybackAfterRebuffer_ms = 5000;
    /**
     * 2 * 1024 * 1024 = 2097152 bytes.
     */
    public static int the_minBuffer_bytes = 2 * 1024 * 1024;
    public static boolean the_prioritizeTimeOverSize = true;
}
