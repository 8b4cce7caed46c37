// Stand-in for ExoPlayer's PlayerView: renders no video; keeps its settings and shows its player's errors as text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

public class PlayerView extends FrameLayout {
    private final TextView errorMessageView;
    private Player player;
    private ErrorMessageProvider<? super PlaybackException> errorMessageProvider;
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlayerError(PlaybackException error) {
            if (errorMessageProvider != null) {
                errorMessageView.setText(errorMessageProvider.getErrorMessage(error));
                errorMessageView.setVisibility(VISIBLE);
            }
        }
    };

    public PlayerView(Context context) {
        super(context);
        errorMessageView = new TextView(context);
        errorMessageView.setVisibility(GONE);
        addView(errorMessageView);
    }

    public Player getPlayer() {
        return player;
    }

    /** A replaced player is released, so the listener stays. */
    public void setPlayer(Player player) {
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
    }

    /** Ignored, as are the aspect ratio listener and the controller: the stand-in shows no video. */
    public void setResizeMode(int resizeMode) {
    }

    public void setAspectRatioListener(AspectRatioFrameLayout.AspectRatioListener listener) {
    }

    public void setUseController(boolean useController) {
    }

    public void setErrorMessageProvider(ErrorMessageProvider<? super PlaybackException> errorMessageProvider) {
        this.errorMessageProvider = errorMessageProvider;
    }

    /** Nothing to pause: the stand-in has no video surface. */
    public void onPause() {
    }
}
