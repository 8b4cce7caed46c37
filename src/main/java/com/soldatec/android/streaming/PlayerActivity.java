/*
 * Builds the player screen: it inflates the layout, hands it to an ExoPlayerWrapper, and sends
 * player errors to a toast and states and track lists to the log. It then plays the IVideo from
 * the intent extra, and onDestroy releases the wrapper.
 */
package com.soldatec.android.streaming;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.soldatec.android.streaming.data.IVideo;
import com.soldatec.android.streaming.jobs.ThreadCenter;
import com.soldatec.android.streaming.players.exoplayer.ExoPlayerWrapper;

/** The start: plays the video that its intent carries. */
public class PlayerActivity extends Activity {
    /**
     * PlayerTest looks for the exact line "Player state: Ready" under this tag.
     */
    private static final String TAG = PlayerActivity.class.getSimpleName();
    /** The Serializable IVideo to play. */
    public static final String EXTRA_VIDEO = "video";

    private ExoPlayerWrapper player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_player, null);
        setContentView(root);
        player = new ExoPlayerWrapper(root);
        // Errors may arrive off the main thread; the toast is shown at once when already on it and
        // posted otherwise.
        player.setErrorListener((message, cause, canRecover) -> ThreadCenter.runOnUiThread(
                () -> Toast.makeText(this, message, Toast.LENGTH_LONG).show(), "Show player error", true));
        player.setStateListener(state -> Log.i(TAG, "Player state: " + state));
        player.setAvailableAudioTracksListener(tracks -> Log.i(TAG, "Audio tracks: " + tracks));
        player.setAvailableSubtitleTracksListener(tracks -> Log.i(TAG, "Subtitle tracks: " + tracks));
        // Without the extra the screen stays empty and nothing plays.
        IVideo<?> video = (IVideo<?>) getIntent().getSerializableExtra(EXTRA_VIDEO);
        if (video != null) {
            player.play(video, () -> Log.i(TAG, "Playback started: " + video));
        }
    }

    @Override
    protected void onDestroy() {
        player.destroy();
        super.onDestroy();
    }
}
