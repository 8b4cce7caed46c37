// Stand-in for ExoPlayer's ExoPlayer: loads its media source for real on a background thread and reports the
// timeline, tracks, states and errors that follow, but decodes and renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper());    // listeners hear the player on the building thread
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] rendererTypes;
    private final DefaultTrackSelector trackSelector;
    private final LoadControl loadControl;
    private final DefaultBandwidthMeter bandwidthMeter;

    private MediaSource mediaSource;
    private boolean resetPosition;
    private Timeline.Window window;
    private List<TrackGroup> trackGroups = new ArrayList<>();
    private Loading loading;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean rebuffering;
    private long positionMs;
    private long positionRealtimeMs;
    private long bufferedPositionMs = C.TIME_UNSET;     // set for sources that load chunks of known duration
    private final ArrayDeque<long[]> chunks = new ArrayDeque<>();  // {end position, bytes} of each chunk not played yet

    private ExoPlayer(Builder builder) {
        rendererTypes = builder.renderersFactory.createRendererTypes();
        trackSelector = builder.trackSelector;
        loadControl = builder.loadControl;
        bandwidthMeter = builder.bandwidthMeter;
        trackSelector.init(this::updateTracks);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    private void post(Consumer<Listener> event) {
        handler.post(() -> listeners.forEach(event));
    }

    public synchronized void setMediaSource(MediaSource mediaSource, boolean resetPosition) {
        stopLoading();
        this.mediaSource = mediaSource;
        this.resetPosition = resetPosition;
        Timeline.Window window = new Timeline.Window();
        window.liveConfiguration = mediaSource.getMediaItem().liveConfiguration;
        setWindow(window, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
    }

    public synchronized void prepare() {
        // With no media source this does nothing, whereas ExoPlayer moves a player with an empty
        // playlist to the ended state.
        if (mediaSource != null && loading == null) {
            bufferedPositionMs = C.TIME_UNSET;
            trackGroups = new ArrayList<>();
            setState(STATE_BUFFERING);
            loading = new Loading(mediaSource);
            loading.thread.start();
        }
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        update(() -> this.playWhenReady = playWhenReady);
    }

    public synchronized void seekTo(long positionMs) {
        long oldPositionMs = getCurrentPosition();
        long durationMs = getDuration();
        long newPositionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        // Only the position moves here. Apart from an idle player, ExoPlayer goes to the buffering
        // state for a seek. The stub keeps its state and its loaded chunks.
        update(() -> this.positionMs = newPositionMs);
        post(l -> l.onPositionDiscontinuity(new PositionInfo(oldPositionMs), new PositionInfo(newPositionMs), DISCONTINUITY_REASON_SEEK));
    }

    public void seekTo(int mediaItemIndex, long positionMs) {
        // The item index is ignored here, unlike ExoPlayer, which moves to that item of its
        // playlist.
        seekTo(positionMs);
    }

    public synchronized void seekToDefaultPosition() {
        seekTo(window == null ? 0 : window.defaultPositionMs);
    }

    public synchronized void stop() {
        stopLoading();
        setState(STATE_IDLE);
    }

    public synchronized void release() {
        stopLoading();
        mediaSource = null;
        listeners.clear();
    }

    public synchronized void clearMediaItems() {
        stopLoading();
        mediaSource = null;
        setWindow(null, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        if (playbackState != STATE_IDLE) {
            setState(STATE_ENDED);
        }
    }

    public synchronized int getPlaybackState() {
        return playbackState;
    }

    @Override
    public synchronized boolean isPlaying() {
        // ExoPlayer also needs playback not to be suppressed, a condition the stub does not have.
        return playbackState == STATE_READY && playWhenReady;
    }

    /** Moves on with the clock while playing, but not past what was loaded. */
    public synchronized long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.elapsedRealtime() - positionRealtimeMs : 0);
        return bufferedPositionMs == C.TIME_UNSET ? position : Math.min(position, Math.max(bufferedPositionMs, positionMs));
    }

    public synchronized long getDuration() {
        return window == null ? C.TIME_UNSET : window.durationMs;
    }

    public synchronized boolean isCurrentMediaItemLive() {
        return window != null && window.liveConfiguration != null;
    }

    public synchronized long getCurrentLiveOffset() {
        // Taken here as duration minus position. ExoPlayer measures it from the window's start
        // time and the current wall-clock time, and gives unset when that start is unknown.
        return isCurrentMediaItemLive() && getDuration() != C.TIME_UNSET ? getDuration() - getCurrentPosition() : C.TIME_UNSET;
    }

    public synchronized Timeline getCurrentTimeline() {
        return new Timeline(window);
    }

    public int getCurrentMediaItemIndex() {
        // Always zero here, as the stub holds one media item. ExoPlayer gives the index of the
        // current item in its playlist.
        return 0;
    }

    public synchronized long getBufferedPosition() {
        return bufferedPositionMs == C.TIME_UNSET ? getCurrentPosition() : bufferedPositionMs;
    }

    public synchronized long getTotalBufferedDuration() {
        return getBufferedPosition() - getCurrentPosition();
    }

    public synchronized int getBufferedPercentage() {
        return getDuration() <= 0 ? 0 : (int) Math.min(100, getBufferedPosition() * 100 / getDuration());
    }

    public int getRendererCount() {
        return rendererTypes.length;
    }

    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return trackSelector.getParameters();
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        trackSelector.setParameters((DefaultTrackSelector.Parameters) parameters);
    }

    private void stopLoading() {
        if (loading != null) {
            loading.stopped = true;
            loading.thread.interrupt();
            closeQuietly(loading.dataSource);
            loading = null;
        }
        chunks.clear();
        rebuffering = false;
    }

    private void setWindow(Timeline.Window window, int reason) {
        this.window = window;
        Timeline timeline = new Timeline(window);
        post(l -> l.onTimelineChanged(timeline, reason));
    }

    private void setState(int state) {
        if (state != playbackState) {
            update(() -> {
                playbackState = state;
                post(l -> l.onPlaybackStateChanged(state));
            });
        }
    }

    /** Makes a change at the current position; tells the listeners when the player starts or stops playing. */
    private void update(Runnable change) {
        boolean wasPlaying = isPlaying();
        positionMs = getCurrentPosition();
        positionRealtimeMs = SystemClock.elapsedRealtime();
        change.run();
        if (wasPlaying != isPlaying()) {
            post(l -> l.onIsPlayingChanged(!wasPlaying));
        }
    }

    private synchronized void updateTracks() {
        if (!trackGroups.isEmpty()) {
            List<TracksInfo.TrackGroupInfo> infos = new ArrayList<>();
            for (TrackGroup group : trackGroups) {
                infos.add(new TracksInfo.TrackGroupInfo(group, group == select(group.type, trackSelector.getParameters())));
            }
            TracksInfo tracksInfo = new TracksInfo(infos);
            post(l -> l.onTracksInfoChanged(tracksInfo));
        }
    }

    /**
     * None for a disabled type or renderer; else the override's group; else the first of the preferred language; else
     * the first of the type, for text only one without a language where undetermined languages are allowed.
     */
    private TrackGroup select(int type, DefaultTrackSelector.Parameters parameters) {
        // This is far simpler than ExoPlayer's DefaultTrackSelector, which scores tracks by
        // language, role flags, bitrate and other properties instead of taking the first match.
        int renderer = -1;
        for (int i = 0; i < rendererTypes.length; i++) {
            renderer = rendererTypes[i] == type ? i : renderer;
        }
        if (renderer < 0 || parameters.getRendererDisabled(renderer) || parameters.disabledTrackTypes.contains(type)) {
            return null;
        }
        TrackGroup override = parameters.trackSelectionOverrides.getGroup(type);
        if (override != null) {
            return override;
        }
        String language = type == C.TRACK_TYPE_AUDIO ? parameters.preferredAudioLanguage
                : type == C.TRACK_TYPE_TEXT ? parameters.preferredTextLanguage : null;
        TrackGroup fallback = null;
        for (TrackGroup group : trackGroups) {
            String groupLanguage = group.getFormat(0).language;
            if (group.type == type && language != null && language.equals(groupLanguage)) {
                return group;
            } else if (group.type == type && fallback == null
                    && (type != C.TRACK_TYPE_TEXT || (parameters.selectUndeterminedTextLanguage && groupLanguage == null))) {
                fallback = group;
            }
        }
        return fallback;
    }

    private static void closeQuietly(DataSource dataSource) {
        try {
            if (dataSource != null) {
                dataSource.close();
            }
        } catch (IOException ignored) {
            // it is closed anyway
        }
    }

    private final class Loading implements MediaSource.Loader, Runnable {
        final Thread thread = new Thread(this, "ExoPlayer loading");
        final MediaSource source;
        volatile boolean stopped;
        volatile DataSource dataSource;

        Loading(MediaSource source) {
            this.source = source;
        }

        @Override
        public void run() {
            try {
                source.load(this);
                onReady();      // all is loaded
            } catch (IOException e) {
                synchronized (ExoPlayer.this) {
                    if (!stopped) {
                        loading = null;
                        setState(STATE_IDLE);
                        PlaybackException error = new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
                        post(l -> l.onPlayerError(error));
                    }
                }
            } finally {
                closeQuietly(dataSource);
            }
        }

        @Override
        public boolean isStopped() {
            return stopped;
        }

        @Override
        public DataSource open(DataSource.Factory factory, Uri uri) throws IOException {
            dataSource = factory.createDataSource();
            dataSource.open(new DataSpec(uri));
            if (stopped) {
                closeQuietly(dataSource);
            }
            return dataSource;
        }

        @Override
        public byte[] readAll(DataSource.Factory factory, Uri uri) throws IOException {
            long start = System.nanoTime();
            DataSource dataSource = open(factory, uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
                out.write(buffer, 0, read);
            }
            dataSource.close();
            onTransfer(out.size(), (System.nanoTime() - start) / 1000000);
            return out.toByteArray();
        }

        @Override
        public void onTransfer(long bytes, long elapsedMs) {
            bandwidthMeter.onTransfer(bytes, elapsedMs);
        }

        @Override
        public long onWindow(long durationMs, boolean live) {
            synchronized (ExoPlayer.this) {
                if (!stopped) {
                    Timeline.Window window = new Timeline.Window();
                    window.durationMs = durationMs;
                    MediaItem.LiveConfiguration configuration = source.getMediaItem().liveConfiguration;
                    window.liveConfiguration = !live ? null : configuration != null ? configuration : new MediaItem.LiveConfiguration();
                    long targetOffsetMs = live ? window.liveConfiguration.targetOffsetMs : C.TIME_UNSET;
                    window.defaultPositionMs = targetOffsetMs == C.TIME_UNSET ? 0 : Math.max(0, durationMs - targetOffsetMs);
                    setWindow(window, TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
                    if (resetPosition) {
                        resetPosition = false;
                        update(() -> positionMs = window.defaultPositionMs);
                    }
                    bufferedPositionMs = positionMs;
                }
                return positionMs;
            }
        }

        @Override
        public void onFormats(List<Format> formats) {
            synchronized (ExoPlayer.this) {
                if (!stopped && formats != null && trackGroups.isEmpty()) {
                    for (Format format : formats) {
                        trackGroups.add(new TrackGroup(format));
                    }
                    updateTracks();
                }
            }
        }

        @Override
        public void onReady() {
            synchronized (ExoPlayer.this) {
                if (!stopped && playbackState == STATE_BUFFERING) {
                    setState(STATE_READY);
                }
            }
        }

        @Override
        public void onChunkLoaded(long endPositionMs, long bytes) {
            synchronized (ExoPlayer.this) {
                if (stopped) {
                    return;
                }
                if (playbackState == STATE_READY && getCurrentPosition() >= bufferedPositionMs) {
                    rebuffering = true;     // playback has caught up with loading
                    setState(STATE_BUFFERING);
                }
                chunks.add(new long[]{endPositionMs, bytes});
                bufferedPositionMs = endPositionMs;
                if (playbackState == STATE_BUFFERING && loadControl.shouldStartPlayback(getTotalBufferedDuration(), rebuffering)) {
                    rebuffering = false;
                    onReady();
                }
            }
        }

        @Override
        public boolean waitToLoad() {
            while (!stopped) {
                synchronized (ExoPlayer.this) {
                    while (!chunks.isEmpty() && chunks.peek()[0] <= getCurrentPosition()) {
                        chunks.poll();
                    }
                    if (loadControl.shouldContinueLoading(getTotalBufferedDuration(), chunks.stream().mapToLong(c -> c[1]).sum())) {
                        return true;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onEnded() {
            synchronized (ExoPlayer.this) {
                if (!stopped) {
                    setState(STATE_ENDED);
                }
            }
        }
    }

    public static final class Builder {
        private final RenderersFactory renderersFactory;
        private DefaultTrackSelector trackSelector;
        private LoadControl loadControl = new DefaultLoadControl.Builder().build();
        private DefaultBandwidthMeter bandwidthMeter;

        public Builder(Context context, RenderersFactory renderersFactory) {
            this.renderersFactory = renderersFactory;
            trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
            bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public Builder setLivePlaybackSpeedControl(DefaultLivePlaybackSpeedControl livePlaybackSpeedControl) {
            // The speed control is dropped here, so a live stream always plays at one speed.
            // ExoPlayer uses it to adjust the speed toward the target live offset.
            return this;
        }

        public Builder setBandwidthMeter(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
            return this;
        }

        public ExoPlayer build() {
            return new ExoPlayer(this);
        }
    }
}
