/*
 * The playback states a player reports to its state listener.
 */
package com.soldatec.android.streaming.players;

public enum PlayerState {
    Unknown,
    Idle,
    Buffering,
    Ready,
    Ended
}
