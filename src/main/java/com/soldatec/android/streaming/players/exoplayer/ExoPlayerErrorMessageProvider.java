package com.soldatec.android.streaming.players.exoplayer;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

/** The message that a PlayerView shows for a playback error. */
public class ExoPlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
    @Override
    public String getErrorMessage(PlaybackException error) {
        return error.getErrorCodeName() + ": " + error.getMessage();
    }
}
