/*
 * Hears of a player error with its message, cause and whether playback can recover.
 */
package com.soldatec.android.streaming.players;

public interface IPlayerErrorListener {
    void onError(String message, Object cause, boolean canRecover);
}
