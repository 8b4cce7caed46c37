/*
 * Lets a screen drive playback: play a video, seek, pause, resume and stop, and switch audio and
 * subtitle tracks. It reports errors, states and track lists through listeners set beforehand, and
 * destroy releases the player.
 */
package com.soldatec.android.streaming.players;

import android.view.View;

import com.soldatec.android.streaming.data.IVideo;

/** A video player of the app. */
public interface IPlayer {
    void play(IVideo<?> video, IDelayedPlayCallback callback);

    void seekTo(long newPositionMs);

    /**
     * PlayerTest expects an offset of 5000 on a live edge of 30000 ms to land near 35000 ms.
     */
    void seekRelativeToEnd(long offset);

    void pause();

    void unpause();

    void stop();

    void clearView();

    void setPin(String pin);

    void changeAudioTrack(Track track);

    /** A null track turns subtitles off. */
    void changeSubtitleTrack(Track track);

    long getCurrentPosition();

    long getDuration();

    long getLiveEdge();

    View getView();

    boolean isOnLiveEdge(boolean update);

    boolean isPlaying();

    boolean isStopped();

    boolean isPaused();

    void setErrorListener(IPlayerErrorListener listener);

    void setStateListener(IPlayerStateListener listener);

    void setAvailableAudioTracksListener(IAvailableTracksListener listener);

    void setAvailableSubtitleTracksListener(IAvailableTracksListener listener);

    void destroy();
}
