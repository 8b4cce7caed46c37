package com.soldatec.android.streaming.players;

/** Told when a play request, which may be delayed, has started the playback. */
public interface IDelayedPlayCallback {
    void playbackStarted();
}
