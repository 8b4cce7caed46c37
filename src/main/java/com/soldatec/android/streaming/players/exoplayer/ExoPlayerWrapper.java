/*
 * Wraps an ExoPlayer behind the app's player interface and plays HLS streams, UDP multicast
 * services and DVB-C services, building a fresh player and view for each new channel. play
 * throttles rapid channel switches; reallyPlay stops the old playback; getMediaSource picks a
 * source builder, and each builder first calls createNewExoPlayer with HLS or non-HLS buffering;
 * startPlaying then prepares the source. Callbacks from the player's listener send state changes,
 * errors and track lists to the registered listeners. Repeating jobs publish statistics, log
 * buffering and tuner data, and periodically mute audio on live video. Most player calls are
 * posted to the UI thread through ThreadCenter, and destroy cancels the jobs and releases the
 * player.
 */
package com.soldatec.android.streaming.players.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PanaccessExoPlayerSettings;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.soldatec.android.exoplayer.PanExtractorsFactory;
import com.soldatec.android.exoplayer.PanHlsExtractorFactory;
import com.soldatec.android.exoplayer.PanUdpDataSourceFactory;
import com.soldatec.android.exoplayer.PanUmDvbCDataSourceFactory;
import com.soldatec.android.exoplayer.PanUmDvbCTuner;
import com.soldatec.android.streaming.MainApplication;
import com.soldatec.android.streaming.PlatformType;
import com.soldatec.android.streaming.R;
import com.soldatec.android.streaming.config.Configs;
import com.soldatec.android.streaming.data.ILiveVideo;
import com.soldatec.android.streaming.data.IVideo;
import com.soldatec.android.streaming.data.Service;
import com.soldatec.android.streaming.helpers.LocaleManager;
import com.soldatec.android.streaming.helpers.LogHelper;
import com.soldatec.android.streaming.jobs.DelayedJob;
import com.soldatec.android.streaming.jobs.Priority;
import com.soldatec.android.streaming.jobs.RepeatMode;
import com.soldatec.android.streaming.jobs.RepeatingJob;
import com.soldatec.android.streaming.jobs.ThreadCenter;
import com.soldatec.android.streaming.notifications.INotificationListener;
import com.soldatec.android.streaming.notifications.NotificationCallbackRetainer;
import com.soldatec.android.streaming.notifications.NotificationType;
import com.soldatec.android.streaming.notifications.datatypes.PlayerStatisticsData;
import com.soldatec.android.streaming.players.IAvailableTracksListener;
import com.soldatec.android.streaming.players.IDelayedPlayCallback;
import com.soldatec.android.streaming.players.IPlayer;
import com.soldatec.android.streaming.players.IPlayerErrorListener;
import com.soldatec.android.streaming.players.IPlayerStateListener;
import com.soldatec.android.streaming.players.PlayerState;
import com.soldatec.android.streaming.players.Track;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * Serves as the app's player and takes part in the notification system through the retainer
 * returned by getRetainer.
 */
public class ExoPlayerWrapper implements IPlayer, INotificationListener {
    private static final String TAG = ExoPlayerWrapper.class.getSimpleName();
    /**
     * Delay applied by play when a new channel request arrives within SWITCH_COOL_DOWN_MS of the
     * previous one.
     */
    public static final int INITIAL_PLAYBACK_DELAY_MS = 200;

    private final NotificationCallbackRetainer retainer = new NotificationCallbackRetainer();
    /**
     * The listener fields are volatile and each fire method reads its listener once into a local,
     * so a setter running on another thread can't null it between the check and the call.
     */
    private volatile IPlayerErrorListener errorListener;
    private volatile IPlayerStateListener playerStateListener;
    private volatile IAvailableTracksListener audioTracksListener;
    private volatile IAvailableTracksListener subtitleTracksListener;
    /**
     * Replaced by createNewExoPlayer on every channel start; jobs and UI-thread lambdas read this
     * field when they run, so they always act on the player that is current at that time.
     */
    private volatile ExoPlayer exoPlayer;
    private final FrameLayout playerViewLayout;
    private PlayerView exoVideoView;     //this view is created on runtime and added to the video layout or replaced, if a new player shall be displayed

    /**
     * Recreated together with each player; resetAudio reads this field, so it changes the selector
     * of the current player.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Counts retries after ERROR_CODE_FAILED_RUNTIME_CHECK errors; set back to 0 whenever a new
     * player is built.
     */
    private volatile int runtimeErrorCount = 0;
    /**
     * Together with lastPositionUpdate, recorded on every position discontinuity reported by the
     * player.
     */
    private long lastDuration = 0;
    private long lastPositionUpdate = 0;
    /**
     * Result of the last updateLiveEdgeState run; a non-live item leaves it unchanged.
     */
    private volatile boolean isOnLiveEdge = false;
    private volatile boolean isPaused = false;
    /**
     * Set to true when reallyPlay tears down old playback and by stop, and back to false by
     * startPlaying; pause returns early while it is true.
     */
    private volatile boolean isStopped = false;
    /**
     * Latest track info from onTracksInfoChanged, cleared at each channel start so findTrackGroup
     * can't match groups of the previous channel.
     */
    private volatile TracksInfo lastTracksInfo = null;
    private RepeatingJob playerStatsJob;
    private RepeatingJob playerStatsCollectJob;
    private RepeatingJob bufferLogJob = null;
    /**
     * Static, so it is shared across instances: the constructor starts it only when none exists,
     * and destroy cancels and nulls it so the next instance starts a new one.
     */
    private static RepeatingJob logTunerStatsRepeatingJob;
    private RepeatingJob resetAudioJob;
    /**
     * -1 while an HLS stream or nothing is tuned; getMediaSource sets the service id for multicast
     * and DVB-C services. Buffer logging runs only at -1, tuner statistics only when it is not -1.
     */
    private volatile int currentDvbOrMulticastServiceId = -1;
    /**
     * System.nanoTime of the last play call, -1 before the first; seekRelativeToEnd compares
     * snapshots of it to detect a channel change.
     */
    private volatile long lastSwitch = -1;
    /**
     * One object shared for the wrapper's lifetime: the bandwidth listener and the collect job
     * write into it and the post job publishes it.
     */
    private final PlayerStatisticsData playerStats;
    /**
     * Pending delayed start from play; a newer request within the cool-down cancels it.
     */
    DelayedJob initialPlayDelayJob = null;

    private static final String USER_AGENT = "exoplayer-codelab";   //TODO replace with Soldatec Exoplayer user agent
    /**
     * Compared against System.nanoTime differences, so play multiplies it by 1,000,000: 800 ms
     * becomes 800,000,000 ns.
     */
    private static final long SWITCH_COOL_DOWN_MS = 800;



    /**
     * Finds the video container by R.id.videoView inside the given layout, builds a first
     * HLS-configured player, then sets up the tuner error listener and the shared tuner statistics
     * job.
     */
    public ExoPlayerWrapper(View videoLayout){
        LogHelper.logExoPlayerEvent("Creating ExoPlayer Wrapper");

        playerViewLayout = videoLayout.findViewById(R.id.videoView);
        Context context = playerViewLayout.getContext();
        LogHelper.logExoPlayerEvent("Initializing ExoPlayer");
        // createNewExoPlayer creates and assigns another selector, so the one built here is
        // replaced straight away.
        trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());
        // createNewExoPlayer already stores the new player in exoPlayer and returns the same
        // instance, so this assignment does not change the field.
        exoPlayer  = createNewExoPlayer(true);
        runtimeErrorCount = 0;

        // Runs after the first player has been built, so the copied config values affect the HLS
        // load control of players created later by createNewExoPlayer(true).
        initLoadControlParamsFromConfig();

        playerStats = new PlayerStatisticsData();

        PanUmDvbCTuner tuner = new PanUmDvbCTuner();    //TODO move this to a shared class (helper, service? like NotificationCallbackRetainer)
        tuner.setStatisticsParams(10000, 150);
        // Maps the tuner's negative error codes to string resources; any other value falls to
        // tuner_unknown_error. Tuner errors are always reported with canRecover false.
        tuner.setErrorListener((handle, err) -> {
            int errorMsgResourceId;
            switch (err) {
                case -8:
                    errorMsgResourceId = R.string.tuner_no_data;
                    break;
                case -7:
                    errorMsgResourceId = R.string.tuner_malformed_service;
                    break;
                case -6:
                    errorMsgResourceId = R.string.tuner_not_authorized;
                    break;
                case -5:
                    errorMsgResourceId = R.string.tuner_filter_error;
                    break;
                case -4:
                    errorMsgResourceId = R.string.tuner_no_signal;
                    break;
                case -3:
                    errorMsgResourceId = R.string.tuner_system_error;
                    break;
                case -2:
                    errorMsgResourceId = R.string.tuner_init_failed;
                    break;
                case -1:
                    errorMsgResourceId = R.string.tuner_general_error;
                    break;
                default:
                    errorMsgResourceId = R.string.tuner_unknown_error;
            }

            String errMsg = MainApplication.getFormatString(errorMsgResourceId);
            // Falls back to a fixed text when the resource lookup yields null, so listeners never
            // receive a null message.
            if (errMsg == null) {
                errMsg = "Unknown error";
            }
            Log.e(TAG, "Error in PanUmDvbCTuner: " + err + " - " + errMsg);
            fireError(errMsg, err, false);
        });
        // One 10000-byte buffer, captured by the job below and reused for every statistics read.
        byte[] tunerData = new byte[10000];
        // The job is anonymous inside this constructor, so it reads the service id of the instance
        // that created it and uses this instance's tuner and buffer, even after other wrappers are
        // created.
        if (logTunerStatsRepeatingJob == null) {
            // FIXED_GAP with 5 * 60 * 1000 = 300,000 ms, so statistics are logged about every five
            // minutes.
            logTunerStatsRepeatingJob = new RepeatingJob(Priority.BACKGROUND_SLOW_HIGH, "Tuner statistics", RepeatMode.FIXED_GAP, 5 * 60 * 1000) {
                @Override
                protected void execRepeated() {
                    if (Configs.LOG_CC_ERRORS) {
                        Log.d(TAG, "Current DVB Service ID: " + currentDvbOrMulticastServiceId);
                        // Statistics are only requested while a multicast or DVB-C service is
                        // tuned; with an HLS stream the id stays -1.
                        if (currentDvbOrMulticastServiceId != -1) {
                            int statLen = tuner.getStatistics(currentDvbOrMulticastServiceId, tunerData);
                            // A positive result is the number of bytes filled; only that many
                            // bytes are decoded as UTF-8, and newlines are replaced so the
                            // statistics fit in one log line.
                            if (statLen > 0) {
                                Log.d(TAG, "Tuner stats for service " + currentDvbOrMulticastServiceId + ": " + new String(tunerData, 0, statLen, StandardCharsets.UTF_8).replace("\n", " "));
                            } else {
                                Log.d(TAG, "No statistics from tuner (return: " + statLen + ")");
                            }
                        }
                    }
                }
            };
            ThreadCenter.execute(logTunerStatsRepeatingJob);
        }

    }

    @Override
    public NotificationCallbackRetainer getRetainer() {
        return retainer;
    }

    /**
     * Copies three buffer settings from Configs into the static HlsChunkLoadControlParams that
     * createNewExoPlayer reads when it builds an HLS load control.
     */
    void initLoadControlParamsFromConfig() {
        HlsChunkLoadControlParams.the_bufferForPlayback_ms = Configs.LOADCTRL_EXO_BUFFER_FOR_PLAYBACK_MS;   //needed for first initial threshold
        HlsChunkLoadControlParams.the_bufferForPlaybackAfterRebuffer_ms  = Configs.LOADCTRL_EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;   //needed for buffering after a dropout
        HlsChunkLoadControlParams.the_prioritizeTimeOverSize = Configs.LOADCTRL_EXO_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
    }


    /**
     * Mutes audio by disabling the audio renderer now and enabling it again after duration
     * milliseconds; each step runs on the UI thread and looks up the renderer index again when it
     * runs, because the player may have been replaced in the meantime.
     */
    private void resetAudio(int duration) {
        Log.d(TAG, "Reset audio");

        ThreadCenter.runOnUiThread(() -> {
            int audioRenderIndex = -1;
            // Takes the first renderer whose type is TRACK_TYPE_AUDIO; audioRenderIndex stays -1
            // when the player has none.
            for (int rendererIndex = 0; rendererIndex < exoPlayer.getRendererCount(); rendererIndex++) {
                if (exoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    audioRenderIndex = rendererIndex;
                    break;
                }
            }
            // Clears any selection overrides for the audio renderer together with disabling it, so
            // the selector picks the audio track afresh once the renderer is enabled again.
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon()
                    .clearSelectionOverrides(audioRenderIndex)
                    .setRendererDisabled(audioRenderIndex, true);

            trackSelector.setParameters(parametersBuilder);
        }, "Disable audio track");

        // Scheduled duration ms after the disable step was posted; both steps go through
        // ThreadCenter's UI-thread scheduling.
        ThreadCenter.runOnUiThreadDelayed(() -> {
            int audioRenderIndex = -1;
            for (int rendererIndex = 0; rendererIndex < exoPlayer.getRendererCount(); rendererIndex++) {
                if (exoPlayer.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    audioRenderIndex = rendererIndex;
                    break;
                }
            }
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon()
                    .clearSelectionOverrides(audioRenderIndex)
                    .setRendererDisabled(audioRenderIndex, false);

            trackSelector.setParameters(parametersBuilder);
        }, "Reenable audio track", duration);
    }

    /**
     * Builds a full new player: a new PlayerView in the container, a new track selector, a load
     * control chosen by isHls, live speed control for HLS, a bandwidth meter, and fresh statistics
     * jobs. It then releases the previous player, attaches the event listener and returns the new
     * instance, which is also stored in exoPlayer.
     */
    private ExoPlayer createNewExoPlayer(boolean isHls) {

        Log.i(TAG, "Creating new ExoPlayer instance");
        Context context = playerViewLayout.getContext();
        if (context == null) {
            LogHelper.logErrorOrCrashInDebugMode(TAG, "No context");
        }

        // Removes the previous player's view so the container only ever holds the view created
        // here.
        playerViewLayout.removeAllViews();       //remove all old views (from the previous player instance)
        PlayerView newPlayerView = new PlayerView(context);
        newPlayerView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        playerViewLayout.addView(newPlayerView);        //add new view for the new player instance (wouldn't have to recreate the view...)

        LogHelper.logExoPlayerEvent("Initializing ExoPlayer");

        exoVideoView = newPlayerView;
        // Uses ExoPlayerErrorMessageProvider to turn playback errors into messages shown by the
        // view.
        exoVideoView.setErrorMessageProvider(new ExoPlayerErrorMessageProvider());

        // FILL stretches the video to the view bounds, FIT keeps the aspect ratio and may leave
        // bars; Configs.SURFACE_VIEW_FORCE_FILL_FIX decides.
        exoVideoView.setResizeMode(Configs.SURFACE_VIEW_FORCE_FILL_FIX ? AspectRatioFrameLayout.RESIZE_MODE_FILL : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        exoVideoView.setAspectRatioListener(new AspectRatioFrameLayout.AspectRatioListener() {
            @Override
            public void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch) {
                Log.i(TAG, "targeAspectRatio: " + targetAspectRatio + ", naturalAspectRatio: " + naturalAspectRatio + ", aspectRatioMismatch: " + aspectRatioMismatch + " " + LogHelper.getCompactStackTrace(0, 100, false));
            }
        });
        // Hides ExoPlayer's built-in controls; playback is driven only through this wrapper's
        // methods.
        exoVideoView.setUseController(false);
        DefaultRenderersFactory renderersFactory = new PanDefaultRenderersFactory(context);
        // PREFER makes the player try extension renderers before the platform decoders.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory);

        //The track selector "knows" how to select audio and subtitle tracks from available tracks
        trackSelector = new DefaultTrackSelector(context, new AdaptiveTrackSelection.Factory());


        //adjust track selection parameters by setting specific preferences
        DefaultTrackSelector.ParametersBuilder trackSelectorParametersBuilder = trackSelector.buildUponParameters();

        // These three flags let adaptive selection switch between video formats of different MIME
        // types, accept non-seamless switches, and pick a track above the constraints when no
        // track meets them.
        trackSelectorParametersBuilder.setAllowVideoMixedMimeTypeAdaptiveness(true);
        trackSelectorParametersBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
        trackSelectorParametersBuilder.setExceedVideoConstraintsIfNecessary(true);
        // On any platform other than MOBILE the viewport is fixed at 1920x1080, and false keeps
        // that size from swapping with the orientation.
        if (MainApplication.getPlatformType() != PlatformType.MOBILE) {
            trackSelectorParametersBuilder.setViewportSize(1920, 1080, false);
        }
        trackSelector.setParameters(trackSelectorParametersBuilder.build());
        builder.setTrackSelector(trackSelector);

        LoadControl loadControl;
        if (isHls) {
            // These settings are static, so the most recently created player sets them for all:
            // HLS keeps audio timestamp adjustment on and slow-motion start off, the non-HLS
            // branch below does the reverse.
            PanaccessExoPlayerSettings.dontAdjustAudioTimestamp = false;
            PanaccessExoPlayerSettings.slowMoStart = false;
            // Integer math with seconds truncated first: a the_minBuffer_ms of 30000 gives 30 * 3
            // * 1024 * 1024 / 8 = 11,796,480 bytes, and 2500 ms counts as 2 s. The int product
            // stays in range while that seconds value is below 683.
            int minBufferSizeBytes = HlsChunkLoadControlParams.the_minBuffer_ms / 1000 * 3 * 1024 * 1024 / 8;  //approx 3 mbit/sec video + audio
            // The HLS load control takes both byte limits and the five buffer durations from the
            // static HlsChunkLoadControlParams.
            loadControl = new HlsChunkLoadControl.Builder()
                    .setPrioritizeTimeOverSizeThresholds(HlsChunkLoadControlParams.the_prioritizeTimeOverSize)
                    .setTargetBufferBytes(HlsChunkLoadControlParams.the_minBuffer_bytes, minBufferSizeBytes)    //TODO define setTargetBufferBytes as a configs setting
                    .setBufferDurationsMs(
                            HlsChunkLoadControlParams.the_absoluteMinBuffer_ms,
                            HlsChunkLoadControlParams.the_minBuffer_ms,
                            HlsChunkLoadControlParams.the_maxBuffer_ms,
                            HlsChunkLoadControlParams.the_bufferForPlayback_ms,
                            HlsChunkLoadControlParams.the_bufferForPlaybackAfterRebuffer_ms
                    )
                    .build();
        } else {
            PanaccessExoPlayerSettings.dontAdjustAudioTimestamp = true;
            PanaccessExoPlayerSettings.slowMoStart = Configs.SLOWMO_START;
            // Non-HLS sources use the stock load control: keep 50 s buffered and start or resume
            // once 1 s is available.
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            50000,             // (minBufferMs) The minimum duration of media that the player will attempt to ensure is buffered at all times, in milliseconds
                            50000,             // (maxBufferMs) The maximum duration of media that the player will attempt to buffer, in milliseconds
                            1000,              // (bufferForPlaybackMs) The duration of media that must be buffered for playback to start or resume following a user action such as a seek, in milliseconds
                            1000               // (bufferForPlaybackAfterRebuffer) The default duration of media that must be buffered for playback to resume after a rebuffer, in milliseconds
                    );

            loadControl = loadControlBuilder.build();
        }
        builder.setLoadControl(loadControl);

        if (isHls) {
            // HLS only: speed is adjusted only when the live offset is more than 5 s off, and then
            // only between 0.97x and 1.03x.
            builder.setLivePlaybackSpeedControl(new DefaultLivePlaybackSpeedControl.Builder()
                    .setMaxLiveOffsetErrorMsForUnitSpeed(5000)         //only adjust playback speed if the offset is more than 5 secs off
                    .setFallbackMaxPlaybackSpeed(1.03f)                 // max 3% faster
                    .setFallbackMinPlaybackSpeed(0.97f)                 // max 3% slower
                    .build());
        }

        // The no-argument Handler binds to the looper of the calling thread, so bandwidth samples
        // are delivered on that thread.
        Handler bandwidthMeterHandler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // Each bandwidth sample overwrites the elapsed time, byte count and bitrate estimate in
        // the shared playerStats.
        bandwidthMeter.addEventListener(bandwidthMeterHandler, new BandwidthMeter.EventListener() {
            @Override
            public void onBandwidthSample(int elapsedMs, long bytes, long bitsPerSecond) {
                playerStats.m_elapsed_ms = elapsedMs;
                playerStats.m_downloaded_bytes = bytes;
                playerStats.m_bitrateEstimate = bitsPerSecond;
            }
        });


        // Cancels the jobs of the previous player so that each rebuild leaves only one pair of
        // statistics jobs running.
        if (playerStatsJob != null) {
            playerStatsJob.cancel("Exoplayer destroyed");
            playerStatsJob = null;
        }
        if (playerStatsCollectJob != null) {
            playerStatsCollectJob.cancel("Exoplayer destroyed");
            playerStatsCollectJob = null;
        }

        // Publishes playerStats through PlayerStatisticsChange, first after 1000 ms and then every
        // 1000 ms.
        playerStatsJob = new RepeatingJob(Priority.BACKGROUND_QUICK_LOW, "Post player stats", 1000, RepeatMode.FIXED_GAP, 1000) {
            @Override
            protected void execRepeated() {
                NotificationType.PlayerStatisticsChange.fire(this, playerStats);
            }
        };
        ThreadCenter.execute(playerStatsJob);

        // Runs on the UI thread because ExoPlayer getters must be called from the player's
        // application thread; first run after 2000 ms, then every 1000 ms.
        playerStatsCollectJob = new RepeatingJob(Priority.RUN_ON_UI_THREAD, "Collect player stats", 2000, RepeatMode.FIXED_GAP, 1000) {
            @Override
            protected void execRepeated() {
                // Reads the exoPlayer field at each run, so the statistics follow whichever player
                // is current.
                playerStats.m_buffered_percent = exoPlayer.getBufferedPercentage();
                playerStats.m_totalBuffered_ms = exoPlayer.getTotalBufferedDuration();
                playerStats.m_bufferedPos_ms = exoPlayer.getBufferedPosition();
            }
        };
        ThreadCenter.execute(playerStatsCollectJob);

        ExoPlayer newPlayer = builder
                .setBandwidthMeter(bandwidthMeter)
                .build();

        // The old player is released only after the new one is built; on the constructor's first
        // call the field is still null.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = newPlayer;
        runtimeErrorCount = 0;


        // The listener works on newPlayer directly, so error recovery acts on the player that
        // raised the error even if the field has been replaced since.
        newPlayer.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                // Only playlist changes are logged; other timeline updates are frequent for live
                // streams.
                if (reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED) {
                    LogHelper.logExoPlayerEvent("onTimelineChanged timeline: " + timeline + ", reason: " + reason);
                }
            }

            @Override
            public void onTracksInfoChanged(@NonNull TracksInfo trackGroups) {
                LogHelper.logExoPlayerEvent("onTracksInfoChanged trackGroups: " + trackGroups.getTrackGroupInfos().size());
                // Stores the new tracks and publishes the audio and subtitle lists to the
                // listeners.
                loadTracks(trackGroups);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                LogHelper.logExoPlayerEvent("onIsLoadingChanged isLoading: " + isLoading);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {

                // Any playback state not matched below is reported as Unknown.
                PlayerState state = PlayerState.Unknown;
                switch (playbackState) {
                    case Player.STATE_READY:
                        // Leaving the buffering state stops the periodic buffer log started in the
                        // STATE_BUFFERING case.
                        if (bufferLogJob != null) {
                            bufferLogJob.cancel("Player ready again");
                        }
                        state = PlayerState.Ready;
                        break;
                    case Player.STATE_IDLE:
                        if (bufferLogJob != null) {
                            bufferLogJob.cancel("Player is idle");
                        }
                        state = PlayerState.Idle;
                        break;
                    case Player.STATE_ENDED:
                        if (bufferLogJob != null) {
                            bufferLogJob.cancel("Player ended");
                        }
                        state = PlayerState.Ended;
                        break;
                    case Player.STATE_BUFFERING:
                        state = PlayerState.Buffering;
                        if (bufferLogJob != null) {
                            bufferLogJob.cancel("Entered buffering state again");
                        }
                        // Buffer progress is logged every 2000 ms only for HLS playback, that is
                        // while no multicast or DVB-C service id is set.
                        if (currentDvbOrMulticastServiceId == -1) {
                            bufferLogJob = new RepeatingJob(Priority.RUN_ON_UI_THREAD, "Print buffer size", RepeatMode.FIXED_GAP, 2000) {
                                @Override
                                protected void execRepeated() {
                                    Log.i(TAG, "Buffering:  " + exoPlayer.getBufferedPercentage() + "%");
                                }
                            };
                            ThreadCenter.execute(bufferLogJob);
                        }
                        break;
                }

                LogHelper.logExoPlayerEvent("onPlaybackStateChanged: " + state + "(" + playbackState + ")");
                // The live edge flag is recomputed before listeners are told about the new state,
                // so they can query it right away.
                updateLiveEdgeState();
                fireStateChange(state);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                LogHelper.logExoPlayerEvent("onPlaybackSuppressionReasonChanged playbackSuppressionReason: " + playbackSuppressionReason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                LogHelper.logExoPlayerEvent("onIsPlayingChanged isPlaying: " + isPlaying);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                LogHelper.logExoPlayerEvent("onRepeatModeChanged repeatMode: " + repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                LogHelper.logExoPlayerEvent("onShuffleModeEnabledChanged shuffleModeEnabled: " + shuffleModeEnabled);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // Check the type of error.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    Log.w(TAG, "onPlayerError: We fall too far behind. Resetting player to default position.");
                    newPlayer.seekToDefaultPosition();
                    newPlayer.prepare();
                    return;
                }
                // A decoder failure skips 1000 ms ahead of the failing spot, e.g. from 12,000 ms
                // to 13,000 ms, and prepares again.
                if (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                    Log.w(TAG, "Decoding error: seek one second ahead and restart the player");
                    long currentPosition = newPlayer.getCurrentPosition();
                    newPlayer.seekTo(currentPosition + 1000);
                    newPlayer.prepare();
                    return;
                }
                if (error.errorCode == PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK) {
                    Log.w(TAG, "Runtime error, count: " + runtimeErrorCount);
                    // Counter 0 to 3 retries and increments, so four retries are made; the fifth
                    // consecutive runtime error (counter at 4) releases the player and reports it.
                    if (runtimeErrorCount > 3) {
                        runtimeErrorCount = 0;
                        newPlayer.release();
                        String msg = error.getMessage() + ": " + error.errorCode;
                        Log.e(TAG, "Error code: " + error.errorCode + "=" + error.getErrorCodeName() + ": " + Log.getStackTraceString(error));
                        fireError(msg, error);
                    } else {
                        runtimeErrorCount++;
                        newPlayer.seekToDefaultPosition();
                        newPlayer.prepare();
                    }
                    return;
                }
                // Any other error releases the player and is reported through the two-argument
                // fireError, which marks it recoverable.
                newPlayer.release();
                String msg = error.getMessage() + ": " + error.errorCode;
                Log.e(TAG, "Error code: " + error.errorCode + "=" + error.getErrorCodeName() + ": " + Log.getStackTraceString(error));
                fireError(msg, error);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                LogHelper.logExoPlayerEvent("New position: " + newPosition.positionMs);
                // Stores the new position and the duration current at that moment.
                lastPositionUpdate = newPosition.positionMs;
                lastDuration = getDuration();
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                LogHelper.logExoPlayerEvent("onPlaybackParametersChanged playbackParameters: " + playbackParameters);
            }
        });

        // Starts as soon as a source is ready, at position 0 of the first item.
        newPlayer.setPlayWhenReady(true);
        newPlayer.seekTo(0, 0);     //start playback from beginning

        exoVideoView.setPlayer(newPlayer);
        // Screen-on stays off until startPlaying actually begins playback.
        exoVideoView.setKeepScreenOn(false);

        return newPlayer;
    }

    /**
     * Reports a fixed test message as a recoverable error with no cause.
     */
    private void reportSlowFailureForTesting() {
        fireError("Testing slow failure", null);
    }


    /**
     * Expects exoPlayer to be the player just built by a source builder; true resets the position
     * to the start of the new source.
     */
    private void startPlaying(MediaSource mediaSource) {
        exoPlayer.setMediaSource(mediaSource, true);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.prepare();
        exoVideoView.setKeepScreenOn(true);
        isStopped = false;
        isPaused = false;

    }

    /**
     * Throttles channel switching: a call more than 800 ms after the previous one starts at once,
     * otherwise playback starts after INITIAL_PLAYBACK_DELAY_MS and any pending delayed start is
     * cancelled. Example: the first call compares against -1 and starts at once; calls 300 ms
     * apart (300,000,000 ns) are delayed by 200 ms and only the last one plays.
     */
    @Override
    public void play(IVideo<?> video, final IDelayedPlayCallback callback) {
        long thisSwitch = System.nanoTime();
        long lastSwitchCopy = lastSwitch;
        // lastSwitch is updated even when the start is delayed, so each request in a fast burst
        // restarts the cool-down and seekRelativeToEnd sees the newest switch.
        lastSwitch = thisSwitch;
        Log.d(TAG, "Last switch: " + lastSwitch);
        long timeSinceLastSwitch = thisSwitch - lastSwitchCopy;
        // SWITCH_COOL_DOWN_MS is a long, so the product is computed in long arithmetic.
        if (timeSinceLastSwitch > 1000*1000*SWITCH_COOL_DOWN_MS) {
            reallyPlay(video, callback);        //if it was a long time since the last switch, switch immediately
        } else {
            if (initialPlayDelayJob != null) {
                initialPlayDelayJob.cancel("User switched again");
            }
            initialPlayDelayJob = new DelayedJob(Priority.RUN_ON_UI_THREAD, "Delay ExoPlayback", INITIAL_PLAYBACK_DELAY_MS, true, 300) {
                @Override
                protected void execDelayed() throws InterruptedException {
                    reallyPlay(video, callback);
                }
            };
            ThreadCenter.execute(initialPlayDelayJob);
        }

    }

    /**
     * Tears down the previous playback, resolves the URL, builds a source (which also rebuilds the
     * player), starts it, re-arms the lipsync audio reset for live video, and finally notifies the
     * callback.
     */
    private void reallyPlay(IVideo<?> video, final IDelayedPlayCallback callback) {
        try {
            Log.d(TAG, "Stopping exoplayer");
            // An IllegalStateException from stopping or clearing the old player is logged and
            // ignored so the new channel still starts.
            exoPlayer.stop();
            Log.d(TAG, "Clearing media items");
            exoPlayer.clearMediaItems();
        } catch (IllegalStateException e) {
            Log.w(TAG, "Couldn't stop previous exoplayer" , e);
        }

        isStopped = true;
        isPaused = false;
        // Cleared so track lookups don't use the previous channel's groups before
        // onTracksInfoChanged reports new ones.
        lastTracksInfo = null;

        Uri mediaUri = video.getUrl() == null ? null : Uri.parse(video.getUrl());
        // A missing URL is reported as a recoverable error and the callback is not invoked.
        if (mediaUri == null) {
            fireError("No video uri for '" + video.getName() + "'" , null);
        } else {

            Log.i(TAG, "Preparing MediaSource for " + video.getContentType() + ": " + video);


            MediaSource mediaSource = getMediaSource(video);
            // A null source means the error was already reported by the builder or by
            // getMediaSource, so playback and the callback are skipped.
            if (mediaSource == null) {
                return;
            }
            startPlaying(mediaSource);

            // Any previous reset-audio job is cancelled before a new one may be started, so at
            // most one is active.
            if (resetAudioJob != null) {
                resetAudioJob.cancel("Reset audio");
            }
            // Enabled when the interval is above -1 and only for live videos; the job first runs
            // after one interval, then every interval, muting audio for
            // LIPSYNC_AUDIO_RESET_DURATION_MS each time.
            if (Configs.LIPSYNC_AUDIO_RESET_INTERVAL_MS > -1 && video instanceof ILiveVideo) {
                resetAudioJob = new RepeatingJob(Priority.RUN_ON_UI_THREAD, "Switch audio off for 4 seconds to prevent lipsync", Configs.LIPSYNC_AUDIO_RESET_INTERVAL_MS, RepeatMode.FIXED_GAP, Configs.LIPSYNC_AUDIO_RESET_INTERVAL_MS) {
                    @Override
                    protected void execRepeated() {
                        resetAudio(Configs.LIPSYNC_AUDIO_RESET_DURATION_MS);
                    }
                };
                ThreadCenter.execute(resetAudioJob);
            }

            // Called once prepare has been requested, not when the first frame is shown.
            if (callback != null) {
                callback.playbackStarted();
            }
        }
    }

    /**
     * Chooses the builder: a Service that is multicast (checked first) or DVB-C gets the matching
     * builder and its id is stored; any other video is played as HLS. Each builder creates its own
     * new player first.
     */
    private MediaSource getMediaSource(IVideo<?> video) {
        currentDvbOrMulticastServiceId = -1;
        if (video instanceof Service) {
            Service service = (Service)video;
            if (service.isMulticast()) {
                currentDvbOrMulticastServiceId = service.getServiceId();
                Log.d(TAG, "Tuning to multicast service: " + currentDvbOrMulticastServiceId);
                return getMediaSourceForUdpService(service);
            } else if (service.isDvbcService()) {
                currentDvbOrMulticastServiceId = service.getServiceId();
                Log.d(TAG, "Tuning to dvb service: " + currentDvbOrMulticastServiceId);
                return getMediaSourceForDvbcService(service);
            } else {
                // A Service that is neither multicast nor DVB-C is reported as an error and yields
                // null.
                fireError("Unexpected type for service " + service.getName(), null);
            }
        } else {
            return getMediaSourceForHls(video);
        }
        return null;
    }

    @Nullable
    private MediaSource getMediaSourceForHls(IVideo<?> video) {
        // The player is rebuilt before the URL is checked, so even a failing request replaces the
        // previous player.
        exoPlayer = createNewExoPlayer(true);

        String url = video.getUrl();
        if (url == null) {
            fireError("Invalid url when playing stream " + video.getName(), null);
            return null;
        }
         // The DefaultDataSource delegates network URIs to an HTTP data source sending USER_AGENT.
         DefaultDataSource.Factory dataSourceFactory =
                 new DefaultDataSource.Factory(
                         Objects.requireNonNull(exoVideoView.getContext()),
                         new DefaultHttpDataSource.Factory().setUserAgent(USER_AGENT));


         MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(url);
        mediaItemBuilder.setMediaId(url);
        // The M3U8 MIME type makes ExoPlayer treat the item as an HLS playlist.
        mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);

        // Starts 10 s behind the live edge and lets speed drift between 0.97x and 1.03x to hold
        // that offset; getLiveEdge subtracts this target offset from the duration.
        mediaItemBuilder.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(10000)           //start with live edge offset of 10 secs
                .setMaxPlaybackSpeed(1.03f)
                .setMinPlaybackSpeed(0.97f)
                .build()
        );
        MediaItem mediaItem = mediaItemBuilder.build();

        final HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
        // Segments are parsed by PanHlsExtractorFactory instead of the default HLS extractors.
        mediaSourceFactory.setExtractorFactory(new PanHlsExtractorFactory());
        return mediaSourceFactory.createMediaSource(mediaItem);
    }

    @Nullable
    private MediaSource getMediaSourceForUdpService(Service video) {
        // Non-HLS player, so the DefaultLoadControl branch and the non-HLS static settings apply.
        exoPlayer = createNewExoPlayer(false);

        String url = video.getUrl();
        if (url == null) {
            fireError("Invalid url when playing service " + video.getName(), null);
            return null;
        }
        Context context = exoVideoView.getContext();
        if (context == null) {
            fireError("No context for exo player " + video.getName(), null);
            return null;
        }
        Log.i(TAG, "start playing srv '" + video.getName() + "', url: " + url);

        PanUdpDataSourceFactory dataSourceFactory = new PanUdpDataSourceFactory(context, USER_AGENT);
        // The buffer size value is passed through to the UDP data source factory.
        dataSourceFactory.setBufferSize(128000);

        PanExtractorsFactory extractorFactory = new PanExtractorsFactory()
                .setTsExtractorFlags(8 | 1);


        // A progressive source reads the stream continuously through the UDP data source and the
        // custom extractors instead of as playlist segments.
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorFactory);

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.setUri(url);
        mediaItemBuilder.setMediaId(url);
        // TODO find out which mime type to use for mpegts
        mediaItemBuilder.setMimeType(MimeTypes.APPLICATION_M3U8);
        MediaItem mediaItem = mediaItemBuilder.build();

        return mediaSourceFactory.createMediaSource(mediaItem);
    }

    @Nullable
    private MediaSource getMediaSourceForDvbcService(Service service) {
        // Also builds a non-HLS player; the DVB-C source then reads from the tuner through its own
        // data source factory.
        exoPlayer = createNewExoPlayer(false);

        Context context = exoVideoView.getContext();
        if (context == null) {
            fireError("No context for exo player " + service.getName(), null);
            return null;
        }

        PanUmDvbCDataSourceFactory dataSourceFactory = new PanUmDvbCDataSourceFactory(context, USER_AGENT);
        dataSourceFactory.setBufferSize(2000);


        // Frequency, symbol rate, modulation and service id from the Service configure the tuner
        // the data source will read from.
        dataSourceFactory.setTuningParameter(service.getFrequency(), service.getSymbolRate(), service.getModulation(), service.getServiceId());


        PanExtractorsFactory extractorFactory = new PanExtractorsFactory()
                .setTsExtractorFlags(8 | 1);


        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorFactory);
        String data = service.getData();
        // When the service carries no data, a fixed text is substituted so buildURL always
        // receives a non-empty value.
        if (data == null || data.isEmpty()) {
           data = "DEFAULT_SERVICE_DATA_PLACEHOLDER";
        }
        // The URL is built from network id, transport stream id and service data.
        String url = dataSourceFactory.buildURL(service.getNetId(), service.getTsId(), data);
        // The media id appends "/" and the service id, so two services sharing one URL get
        // different ids: URL X with service 42 gives "X/42".
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(url)
                                                .setMediaId(url + "/" + service.getServiceId())
                                                .setMimeType(MimeTypes.APPLICATION_M3U8);
        // Attaches a live configuration with all default values.
        mediaItemBuilder.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder().build());
        MediaItem mediaItem = mediaItemBuilder.build();

        return mediaSourceFactory.createMediaSource(mediaItem);
    }


    /**
     * Runs on the UI thread and recomputes the live edge flag right after the seek request.
     */
    @Override
    public void seekTo(final long newPositionMs) {
        ThreadCenter.runOnUiThread(() -> {
            exoPlayer.seekTo(newPositionMs);
            updateLiveEdgeState();
        }, "Seek to position: " + newPositionMs, true);
    }

    @Override
    public void seekRelativeToEnd(final long offset) {
        // Snapshot of the switch time; the job compares it with lastSwitch to notice that a newer
        // channel was requested.
        final long thisSwitch = lastSwitch;
        Log.d(TAG, "This switch: " + thisSwitch);

        // Polls on the UI thread: first run after 50 ms, then every 100 ms, until the player is
        // READY. Only then is the duration meaningful to seek from. It stops without seeking if
        // the channel changed in the meantime or the player went idle (error, stop, destroy).
        ThreadCenter.execute(new RepeatingJob(Priority.RUN_ON_UI_THREAD, "Seek to offset to beginning: " + offset, 50, RepeatMode.FIXED_GAP, 100)  {
            @Override
            protected void execRepeated() {
                if (thisSwitch != lastSwitch) {
                    cancel("Channel was switched again: " + thisSwitch + "/" + lastSwitch);
                    return;
                }
                if (exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                    cancel("Player is idle");
                    return;
                }
                if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
                    // Seeks offset ms before the end: a duration of 3,600,000 ms with an offset of
                    // 30,000 gives 3,570,000.
                    long pos = exoPlayer.getDuration() - offset;
                    exoPlayer.seekTo(pos);
                    updateLiveEdgeState();
                    cancel("Skip executed");
                }
            }
        });
    }



    /**
     * Ignored while stopped; otherwise playback is halted on the UI thread and the flags are set
     * there.
     */
    @Override
    public void pause() {
            if (isStopped) {
                return;
            }

            ThreadCenter.runOnUiThread(() -> {
                exoPlayer.setPlayWhenReady(false);

                exoVideoView.setKeepScreenOn(false);
                isStopped = false;
                isPaused = true;
            }, "unpause", true);
        }


    /**
     * Resumes on the UI thread and clears isPaused; isStopped is left as it is.
     */
    @Override
    public void unpause() {
        ThreadCenter.runOnUiThread(() -> {
            exoPlayer.setPlayWhenReady(true);

            exoVideoView.setKeepScreenOn(true);
            isPaused = false;
        }, "unpause", true);
    }


    /**
     * Pauses the view, turns screen-on off and stops the player on the UI thread; the player stays
     * unreleased, so a later play can reuse the wrapper.
     */
    @Override
    public void stop() {
        ThreadCenter.runOnUiThread(() -> {
            exoVideoView.onPause();
            exoVideoView.setKeepScreenOn(false);
            exoPlayer.stop();
            isPaused = false;
            isStopped = true;
        }, "Stopping exo player", true);
    }

    @Override
    public void clearView() {
        // Posts clearViewInternal to the UI thread, where the player is stopped, released and
        // detached from the view.
        ThreadCenter.runOnUiThread(this::clearViewInternal, "Clearing Video View", true);
    }

    /**
     * Does nothing; PIN handling is not part of this player.
     */
    @Override
    public void setPin(String pin) {

    }

    /**
     * Accepts Audio and AudioForBlind tracks only. The group is looked up on the calling thread
     * from lastTracksInfo; if found, an override selects it, else the track's language becomes the
     * preferred audio language.
     */
    @Override
    public void changeAudioTrack(Track track) {
        if (track.type != Track.Type.Audio && track.type != Track.Type.AudioForBlind) {
            Log.e(TAG, "Got a non audio track to be set as audio tack. Ignoring. " + track);
        } else {
            Log.i(TAG, "Changing audio track to: " + track);
            TrackGroup targetTrackGroup = findTrackGroup(track);
            ThreadCenter.runOnUiThread(() -> {
                TrackSelectionParameters trackSelectionParameters;
                if (targetTrackGroup != null) {    //assume that the exoplayer track groups do not change ...
                    Log.d(TAG, "Use track group: " + targetTrackGroup);
                    // setOverrideForType replaces any existing override of the same track type, so
                    // only one audio override is active at a time.
                    TrackSelectionOverrides override = new TrackSelectionOverrides.Builder().setOverrideForType(new TrackSelectionOverrides.TrackSelectionOverride(targetTrackGroup)).build();

                    trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setTrackSelectionOverrides(override)
                            .build();
                } else   {      //or use language to find track
                    Log.d(TAG, "Select by language: " + targetTrackGroup);
                    trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setPreferredAudioLanguage(track.languageCode)
                            .build();
                }
                Log.d(TAG, "Setting track to " + exoPlayer.getClass().getCanonicalName() + " params: " + trackSelectionParameters);
                exoPlayer.setTrackSelectionParameters(trackSelectionParameters);

            }, "Changing audio track", true);
        }
    }

    @Override
    public void changeSubtitleTrack(Track track) {
        // A null track passes this check on purpose: null means turn subtitles off.
        if (track != null && track.type != Track.Type.Subtitle && track.type != Track.Type.SubtitleForHearingImpaired) {
            Log.e(TAG, "Got a non subtitle track to be set as subtitle tack. Ignoring. " + track);
        } else {
            Log.i(TAG, "Changing subtitle track to: " + track);
            // findTrackGroup returns null for a null track, which then takes the disable branch
            // below.
            TrackGroup targetTrackGroup = findTrackGroup(track);
            ThreadCenter.runOnUiThread(() -> {
                TrackSelectionParameters trackSelectionParameters;
                if (track == null) {
                    Log.i(TAG, "Disabling subtitles");
                    // Disabling the text track type turns off every subtitle renderer.
                    trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setDisabledTrackTypes(ImmutableSet.of(C.TRACK_TYPE_TEXT))
                            .build();
                } else
                if (targetTrackGroup != null) {    //assume that the exoplayer track groups do not change ...
                    Log.i(TAG, "Found target track by ID. First format in group: " + targetTrackGroup.getFormat(0));
                    TrackSelectionOverrides override = new TrackSelectionOverrides.Builder().setOverrideForType(new TrackSelectionOverrides.TrackSelectionOverride(targetTrackGroup)).build();


                    // Clears disabled types first so subtitles come back on after a previous
                    // disable, then forces the matched group.
                    trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                            .setDisabledTrackTypes(ImmutableSet.of())
                            .setTrackSelectionOverrides(override)
                            .build();
                } else   {      //or use language to find track
                    // A track without a language selects undetermined-language text tracks;
                    // otherwise the requested language is preferred and undetermined ones are not
                    // chosen.
                    if (track.languageCode == null) {
                        Log.i(TAG, "Setting exoplayer to use no language tracks, usually hearing Impaired tracks");
                        trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                                .setPreferredTextLanguage(null)                 //use only tracks of no particular language (i.e. tracks for Hearing Impaired)
                                .setDisabledTrackTypes(ImmutableSet.of())
                                .setSelectUndeterminedTextLanguage(true)
                                .build();
                    } else {
                        Log.i(TAG, "Setting exoplayer to use no language tracks of language: " + track.languageCode);
                        trackSelectionParameters = exoPlayer.getTrackSelectionParameters().buildUpon()
                                .setPreferredTextLanguage(track.languageCode)                 //prefer tracks of the requested language
                                .setDisabledTrackTypes(ImmutableSet.of())
                                .setSelectUndeterminedTextLanguage(false)
                                .build();
                    }
                }
                exoPlayer.setTrackSelectionParameters(trackSelectionParameters);

            }, "Change subtitle track", true);
        }
    }

    /**
     * Linear search over all groups for a format whose id equals the track id; returns the first
     * group containing one, or null for a null track, an empty or null id, or when no tracks are
     * known yet.
     */
    @Nullable
    private TrackGroup findTrackGroup(Track track) {
        TracksInfo tracksInfo = lastTracksInfo;
        if (track != null && tracksInfo != null && !Strings.isNullOrEmpty(track.id)) {
            for (TracksInfo.TrackGroupInfo trackGroupInfo : tracksInfo.getTrackGroupInfos()) {
                TrackGroup trackGroup = trackGroupInfo.getTrackGroup();
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    if (track.id.equals(format.id)) {
                        return trackGroup;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For live items with a known offset, returns duration minus live offset: duration 60,000 ms
     * and offset 10,000 give 50,000. Otherwise it returns the player's own position.
     */
    @Override
    public long getCurrentPosition() {
        if (exoPlayer.isCurrentMediaItemLive()) {
            long offset = exoPlayer.getCurrentLiveOffset();
            if (offset != C.TIME_UNSET) {
                long dur = exoPlayer.getDuration();
                long timestamp = dur - offset;
                Log.d(TAG, "Duration " + dur + " Current live offset: " + offset + " Current stable position: " + timestamp);
                return timestamp;
            }
        }
        return exoPlayer.getCurrentPosition();
    }
    @Override
    public long getDuration() {
        return exoPlayer.getDuration();
    }
    /**
     * Returns 0 for an empty timeline or a window without live configuration; otherwise duration
     * minus the target live offset, e.g. 120,000 - 10,000 = 110,000 for an HLS item using the 10 s
     * target.
     */
    @Override
    public long getLiveEdge() {
        Timeline.Window window = new Timeline.Window();
        Timeline tl = exoPlayer.getCurrentTimeline();
        if (tl.isEmpty()) {
            return 0;
        }
        tl.getWindow(exoPlayer.getCurrentMediaItemIndex(), window);
        if (window.liveConfiguration == null) {
            return 0;
        }
        return exoPlayer.getDuration() - window.liveConfiguration.targetOffsetMs;
    }

    @Override
    public View getView() {
        return exoVideoView;
    }
    /**
     * With update true the flag is recomputed first; otherwise the last computed value is
     * returned.
     */
    @Override
    public boolean isOnLiveEdge(boolean update) {
        if (update) {
            updateLiveEdgeState();
        }
        return isOnLiveEdge;
    }


    /**
     * Asks the player attached to the view; after clearViewInternal the view has none, so this
     * returns false.
     */
    @Override
    public boolean isPlaying() {
        Player videoPlayer = exoVideoView.getPlayer();
        if (videoPlayer == null) {
            return false;
        }
        return videoPlayer.isPlaying();
    }

    @Override
    public boolean isStopped() {
        return isStopped;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void setErrorListener(IPlayerErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setStateListener(IPlayerStateListener listener) {
        playerStateListener = listener;
    }

    @Override
    public void setAvailableAudioTracksListener(IAvailableTracksListener listener) {
        audioTracksListener = listener;
    }

    @Override
    public void setAvailableSubtitleTracksListener(IAvailableTracksListener listener) {
        subtitleTracksListener = listener;
    }

    /**
     * For live items, sets isOnLiveEdge when the current live offset is under target offset + max
     * offset + 1000 ms; non-live items leave the flag unchanged.
     */
    public void updateLiveEdgeState() {
        if (!exoPlayer.isCurrentMediaItemLive()) {
            return;
        }
        try {
            Timeline.Window window = new Timeline.Window();
            exoPlayer.getCurrentTimeline().getWindow(exoPlayer.getCurrentMediaItemIndex(), window);
            if (window.liveConfiguration == null) {
                isOnLiveEdge = false;
                return;
            }
            Log.d(TAG, "TargetOffsetMs: " + window.liveConfiguration.targetOffsetMs + " max: " + window.liveConfiguration.maxOffsetMs);
            // An unset max offset counts as 10,000 ms.
            long maxOffset = window.liveConfiguration.maxOffsetMs == C.TIME_UNSET ? 10000 : window.liveConfiguration.maxOffsetMs;
            // With target 10,000 and max unset, the limit is 21,000: an offset of 15,000 counts as
            // on the edge, 25,000 does not. An unknown offset is C.TIME_UNSET, a very large
            // negative value, so it also counts as on the edge.
            if (exoPlayer.getCurrentLiveOffset() < window.liveConfiguration.targetOffsetMs + maxOffset + 1000) {
                isOnLiveEdge = true;
            } else {
                isOnLiveEdge = false;
            }

        } catch (Exception e) {
            Log.w(TAG, "Couldn't calculate live edge: ", e);
        }
    }

    /**
     * Must run on the UI thread; after release this player can't be used again, so playback needs
     * a new player built by the next play.
     */
    private void clearViewInternal() {
        Log.i(TAG, "Stopping playback");
        exoPlayer.stop();
        exoPlayer.release();
        exoVideoView.setPlayer(null);

        Log.i(TAG, "Video cleared");
    }

    /**
     * Stores the track info, sorts each group by track type and keeps at most one Track per group:
     * the first supported format with a language, or in a text group the first CEA format as a
     * hearing-impaired track. Only the audio and subtitle lists are passed on to listeners.
     */
    private void loadTracks(TracksInfo tracksInfo) {
        lastTracksInfo = tracksInfo;
        ArrayList<Track> audioTracks = new ArrayList<>();
        ArrayList<Track> subtitleTracks = new ArrayList<>();
        ArrayList<Track> videoTracks = new ArrayList<>();
        ArrayList<Track> unsupportedTracks = new ArrayList<>();
        if (tracksInfo != null) {
            for (TracksInfo.TrackGroupInfo trackGroupInfo : tracksInfo.getTrackGroupInfos()) {
                Track.Type trackType;
                // Non-audio, non-text, non-video groups are typed Unknown and go into a list that
                // is not published.
                int type = trackGroupInfo.getTrackType();
                ArrayList<Track> targetTrackList;
                if (type == C.TRACK_TYPE_AUDIO) {
                    trackType = Track.Type.Audio;
                    targetTrackList = audioTracks;
                } else if (type == C.TRACK_TYPE_TEXT) {
                    trackType = Track.Type.Subtitle;
                    targetTrackList = subtitleTracks;
                    //TODO what to do with embedded closed captions?!?
                } else if (type == C.TRACK_TYPE_VIDEO) {
                    trackType = Track.Type.Video;
                    targetTrackList = videoTracks;
                }  else {
                    trackType = Track.Type.Unknown;
                    targetTrackList = unsupportedTracks;
                }
                TrackGroup trackGroup = trackGroupInfo.getTrackGroup();
                boolean isSelected = trackGroupInfo.isSelected();
                boolean isSupported = trackGroupInfo.isSupported();

                Log.i(TAG, "Found " + (isSelected ? "selected" : "unselected") + " track group with " + trackGroup.length + " tracks that " + (isSupported ? "has" : "has no") + " supported tracks");
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    // Unsupported formats are skipped one by one, so a later supported format of
                    // the same group can still be used.
                    if (!trackGroupInfo.isTrackSupported(trackIndex)) {
                        Log.w(TAG, "Found unsupported track in group of type " + type + ": " + format);
                        continue;
                    }
                    if (format.language != null && !format.language.isEmpty()) {
                        String codec = null;
                        if (!Strings.isNullOrEmpty(format.sampleMimeType)) {
                            // The codec is the part after the slash of the sample MIME type, e.g.
                            // "audio/mp4a-latm" gives "mp4a-latm"; without a slash it stays null.
                            String[] splitMimes = format.sampleMimeType.split("/");
                            if (splitMimes.length > 1) {
                                codec = splitMimes[1];
                            }
                        }

                        if (format.containerMimeType != null && format.containerMimeType.startsWith("application/dvbsubs-")) {
                            try {
                                // Takes the text after the first hyphen: "application/dvbsubs-32"
                                // splits into "application/dvbsubs" and "32", and 32 retypes the
                                // track as SubtitleForHearingImpaired. Non-numeric text is logged
                                // and the type kept.
                                int dvbSubsValue = Integer.parseInt(format.containerMimeType.split("-")[1]);
                                if (dvbSubsValue == 32) {
                                    trackType = Track.Type.SubtitleForHearingImpaired;
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Could not parse type number from format.containerMimeType: " + format.containerMimeType);
                            }
                        }


                        Track track = new Track(format.id, trackType, isSelected, format.language, LocaleManager.getInst().getLanguageNameForCode(format.language), codec);
                        Log.i(TAG, trackType + " track found: {" + format + " RoleFlags: " + format.roleFlags + " Metadata: " + format.metadata + " accessibility: " + format.accessibilityChannel + "} => " + track);
                        targetTrackList.add(track);
                        break;      //only use the first track with a known language of the track group
                    } else if (trackType == Track.Type.Subtitle && format.sampleMimeType != null && format.sampleMimeType.contains("cea")) {
                        Track track = new Track(format.id, Track.Type.SubtitleForHearingImpaired, isSelected, null, null, null);
                        Log.i(TAG, trackType + " track found: {" + format + " RoleFlags: " + format.roleFlags + " Metadata: " + format.metadata + " accessibility: " + format.accessibilityChannel + "} => " + track);
                        // With SUBTITLE_IGNORE_HEARINGIMPAIRED set, the CEA track is dropped and
                        // the loop goes on to the next format in the group.
                        if (track.type == Track.Type.SubtitleForHearingImpaired && Configs.SUBTITLE_IGNORE_HEARINGIMPAIRED) {
                            continue;
                        }
                        targetTrackList.add(track);
                        break;
                    } else {
                        // Formats with neither a language nor a CEA type are passed over in favour
                        // of the next format in the group.
                        Log.w(TAG, "Found unhandled format: " + format + " Continuing with next track in group");
                    }
                }

            }
        }
        // Lists are fired even when empty, so listeners also learn that a channel has no audio or
        // subtitle choices.
        fireAudioTracksChanged(audioTracks);
        fireSubtitleTracksChanged(subtitleTracks);
    }

    private void fireStateChange(PlayerState state) {
        IPlayerStateListener listener = playerStateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    private void fireAudioTracksChanged(ArrayList<Track> tracks) {
        Log.i(TAG, "Fire audio tracks changed: " + Arrays.toString(tracks.toArray()));
        IAvailableTracksListener listener = audioTracksListener;
        if (listener != null) {
            listener.onAvailableTracksChanged(tracks);
        }
    }

    private void fireSubtitleTracksChanged(ArrayList<Track> tracks) {
        IAvailableTracksListener listener = subtitleTracksListener;
        if (listener != null) {
            listener.onAvailableTracksChanged(tracks);
        }
    }

    /**
     * Shorthand that marks the error as recoverable; tuner errors use the three-argument form with
     * false.
     */
    private void fireError(String fallbackMessage, Object cause) {
        fireError(fallbackMessage, cause, true);
    }

    private void fireError(String fallbackMessage, Object cause, boolean canRecover) {
        IPlayerErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(fallbackMessage, cause, canRecover);
        }
    }







    /**
     * Cancels every job this wrapper started, including the shared tuner statistics job, then
     * stops the player and clears its items, and finally posts clearViewInternal to the UI thread
     * to release it.
     */
    @Override
    public void destroy() {
        if (initialPlayDelayJob != null)
            initialPlayDelayJob.cancel("Exoplayer destroyed");

        if (resetAudioJob != null)
            resetAudioJob.cancel("Exoplayer destroyed");
        resetAudioJob = null;

        if (playerStatsJob != null) {
            playerStatsJob.cancel("Exoplayer destroyed");
            playerStatsJob = null;
        }

        if (playerStatsCollectJob != null) {
            playerStatsCollectJob.cancel("Exoplayer destroyed");
            playerStatsCollectJob = null;
        }

        if (logTunerStatsRepeatingJob != null) {
            logTunerStatsRepeatingJob.cancel("Exoplayer destroyed");
        }
        // Nulled so the next wrapper's constructor creates a new tuner statistics job.
        logTunerStatsRepeatingJob = null;

        if (bufferLogJob != null) {
            bufferLogJob.cancel("Exoplayer destroyed");
        }

        // Exceptions from stopping or clearing are ignored so clearView still runs and releases
        // the player.
        try {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        } catch (Exception e) {
            //just for safety
        }
        clearView();
    }

}
