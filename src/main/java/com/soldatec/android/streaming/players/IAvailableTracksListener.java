/*
 * Receives a player's current list of audio or subtitle tracks on each change.
 */
package com.soldatec.android.streaming.players;

import java.util.ArrayList;

public interface IAvailableTracksListener {
    void onAvailableTracksChanged(ArrayList<Track> tracks);
}
