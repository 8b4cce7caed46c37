/*
 * Hears each playback state a player moves to.
 */
package com.soldatec.android.streaming.players;

public interface IPlayerStateListener {
    void onStateChanged(PlayerState state);
}
