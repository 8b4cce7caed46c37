/*
 * Carries the player's statistics in separately volatile fields, so a reading thread sees each
 * latest write, though not a consistent set. toString shows them with their units: milliseconds,
 * bytes, bit/s and percent.
 */
package com.soldatec.android.streaming.notifications.datatypes;

/** The player's statistics, as PlayerStatisticsChange posts them. */
public class PlayerStatisticsData {
    public volatile int m_elapsed_ms;
    public volatile long m_downloaded_bytes;
    public volatile long m_bitrateEstimate;
    public volatile int m_buffered_percent;
    public volatile long m_totalBuffered_ms;
    public volatile long m_bufferedPos_ms;

    @Override
    public String toString() {
        return "PlayerStatisticsData{elapsed " + m_elapsed_ms + " ms, downloaded " + m_downloaded_bytes + " bytes, bitrate "
                + m_bitrateEstimate + " bit/s, buffered " + m_buffered_percent + "%, " + m_totalBuffered_ms + " ms, up to "
                + m_bufferedPos_ms + " ms}";
    }
}
