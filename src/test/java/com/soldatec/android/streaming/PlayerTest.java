/*
 * Drives ExoPlayerWrapper and the app's helpers under Robolectric against local sources: an HTTP
 * server that serves HLS playlists of a transport-stream program, UDP datagrams on loopback, and a
 * DVB-C signal file in a temporary folder named through the dvbc.signal property. Each test gets a
 * new wrapper on the activity_player layout, whose listeners append to thread-safe lists. Tests
 * then advance the main looper in small steps with real sleeps until the expected state or track
 * list arrives, since the player works on background threads. destroyPlayer releases the player
 * and stops any server after each test.
 */
package com.soldatec.android.streaming;

import static com.soldatec.android.streaming.TsWriter.language;
import static com.soldatec.android.streaming.TsWriter.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.soldatec.android.exoplayer.PanUmDvbCTuner;
import com.soldatec.android.streaming.config.Configs;
import com.soldatec.android.streaming.data.Service;
import com.soldatec.android.streaming.data.Video;
import com.soldatec.android.streaming.helpers.LocaleManager;
import com.soldatec.android.streaming.jobs.DelayedJob;
import com.soldatec.android.streaming.jobs.Priority;
import com.soldatec.android.streaming.jobs.RepeatMode;
import com.soldatec.android.streaming.jobs.RepeatingJob;
import com.soldatec.android.streaming.jobs.ThreadCenter;
import com.soldatec.android.streaming.notifications.NotificationCallbackRetainer;
import com.soldatec.android.streaming.notifications.NotificationType;
import com.soldatec.android.streaming.notifications.datatypes.PlayerStatisticsData;
import com.soldatec.android.streaming.players.PlayerState;
import com.soldatec.android.streaming.players.Track;
import com.soldatec.android.streaming.players.exoplayer.ExoPlayerWrapper;
import com.soldatec.android.streaming.players.exoplayer.HlsChunkLoadControl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The wrapper on PlayerActivity's layout, with listeners that record what it reports: a test for each job, then the rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** Program 5: H.264 video, German and English AAC audio, German subtitles for the hearing impaired. */
    private static final byte[] PROGRAM = TsWriter.program(5, stream(TsWriter.H264, 0x200), stream(TsWriter.AAC, 0x201, language("deu")),
            stream(TsWriter.AAC, 0x202, language("eng")), stream(TsWriter.PRIVATE, 0x203, TsWriter.subtitling("deu", 32)));
    /**
     * Holds the signal files that dvbcService writes; the rule deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder signal = new TemporaryFolder();
    private View layout;
    private ExoPlayerWrapper player;
    /**
     * Listeners can be called on player threads, so every record list is a CopyOnWriteArrayList
     * appended in arrival order.
     */
    private final List<PlayerState> states = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Index-aligned with errors: entry i tells whether error i could recover.
     */
    private final List<Boolean> recoverable = new CopyOnWriteArrayList<>();
    /**
     * Each report replaces the whole list; volatile lets the polling test thread see the newest
     * one, and the empty start lets size checks run before any report.
     */
    private volatile List<Track> audioTracks = List.of();
    private volatile List<Track> subtitleTracks = List.of();
    /**
     * Set only by hls(), so destroyPlayer stops it only when a test served HLS.
     */
    private HttpServer server;

    @Before
    public void createPlayer() {
        // Inflated from the application, with no activity, so the tests reach the wrapper
        // directly.
        layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_player, null);
        player = new ExoPlayerWrapper(layout);
        player.setStateListener(states::add);
        player.setErrorListener((message, cause, canRecover) -> {
            errors.add(message);
            recoverable.add(canRecover);
        });
        player.setAvailableAudioTracksListener(tracks -> audioTracks = tracks);
        player.setAvailableSubtitleTracksListener(tracks -> subtitleTracks = tracks);
    }

    @After
    public void destroyPlayer() {
        // The 10 ms idle lets UI work still queued run before the next test starts.
        player.destroy();
        idle(10);
        if (server != null) {
            server.stop(0);
        }
    }

    /** An HLS video of 10 s segments of the program, live without EXT-X-ENDLIST, served on 127.0.0.1; other paths get 404. */
    private Video hls(int segments, boolean live, byte[] program) throws IOException {
        // For 2 segments, not live, the playlist is the header, two "#EXTINF:10.0," entries each
        // naming segment.ts, then "#EXT-X-ENDLIST". All entries share one file, so 3 segments give
        // the 30000 ms duration that playsHlsStream expects.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < segments; i++) {
            playlist.append("#EXTINF:10.0,\nsegment.ts\n");
        }
        Map<String, byte[]> files = Map.of("/playlist.m3u8", (playlist + (live ? "" : "#EXT-X-ENDLIST\n")).getBytes(), "/segment.ts", program);
        // Port 0 lets the system choose a free port, which getAddress reads back for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.getOrDefault(exchange.getRequestURI().getPath(), new byte[0]);
            // An unknown path, or an empty file, gets 404 with length -1, which tells HttpServer
            // that no body follows; writing the empty body then adds nothing.
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return new Video("HLS", "http://127.0.0.1:" + server.getAddress().getPort() + "/playlist.m3u8");
    }

    /** DVB-C service 5 on 330000 kHz, whose signal is PROGRAM. */
    private Service dvbcService() throws IOException {
        // The file is named by the frequency, so a service on another frequency, like 338000,
        // finds no signal.
        Files.write(signal.getRoot().toPath().resolve("330000.ts"), PROGRAM);
        // A JVM-wide property, still set when later tests run.
        System.setProperty("dvbc.signal", signal.getRoot().getPath());
        // Service id 5, 330000 kHz, symbol rate 6900, modulation 256, net id 1, ts id 2, no data.
        return Service.dvbc("DVB-C", 5, 330000, 6900, 256, 1, 2, null);
    }

    private PlayerView playerView() {
        // The wrapper puts its PlayerView as the first child of videoView.
        return (PlayerView) ((ViewGroup) layout.findViewById(R.id.videoView)).getChildAt(0);
    }

    /** Runs the main looper for the given milliseconds of the clock. */
    private static void idle(long ms) {
        // Robolectric's paused looper runs only the tasks due within the advanced clock;
        // background threads keep real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper in short steps while background threads work, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time and 5 ms sleep run before the final assert
        // fails: about 5 s of looper time and 2.5 s of real time plus work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startPlaysTheVideoOfTheIntent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_VIDEO, hls(2, false, PROGRAM));
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();

        // Relies on PlayerActivity's log tag and exact message text.
        waitFor(() -> ShadowLog.getLogsForTag("PlayerActivity").stream().anyMatch(log -> log.msg.equals("Player state: Ready")));
        ViewGroup videoView = controller.get().findViewById(R.id.videoView);
        assertTrue(videoView.getChildAt(0) instanceof PlayerView);
        // Destroying the activity destroys its wrapper too.
        controller.destroy();
    }

    @Test
    public void playsHlsStream() throws Exception {
        List<String> started = new CopyOnWriteArrayList<>();
        player.play(hls(3, false, PROGRAM), () -> started.add("HLS"));

        // Tracks arrive separately from the state, so the wait covers both.
        waitFor(() -> states.contains(PlayerState.Ready) && audioTracks.size() == 2);
        // Exactly Buffering then Ready, with no earlier state reported.
        assertEquals(List.of(PlayerState.Buffering, PlayerState.Ready), states);
        assertEquals(List.of("HLS"), started);
        assertEquals(List.of("German", "English"), audioTracks.stream().map(t -> t.languageName).collect(Collectors.toList()));
        // Three 10 s segments make 30000 ms.
        assertEquals(30000, player.getDuration());
    }

    @Test
    public void playsMulticastService() throws Exception {
        int port;
        // The probe finds a free port; closing it before play leaves the port open for reuse.
        try (DatagramSocket probe = new DatagramSocket()) {
            port = probe.getLocalPort();
        }
        player.play(Service.multicast("Multicast", 5, "udp://127.0.0.1:" + port), null);
        try (DatagramSocket sender = new DatagramSocket()) {
            // PROGRAM is resent each round, because UDP datagrams sent before anyone listens are
            // lost.
            waitFor(() -> {
                try {
                    sender.send(new DatagramPacket(PROGRAM, PROGRAM.length, InetAddress.getLoopbackAddress(), port));
                } catch (java.io.IOException e) {
                    // BooleanSupplier cannot throw checked exceptions.
                    throw new AssertionError(e);
                }
                return states.contains(PlayerState.Ready) && !subtitleTracks.isEmpty();
            });
        }
        assertEquals(2, audioTracks.size());
        assertTrue(subtitleTracks.stream().anyMatch(t -> t.type == Track.Type.SubtitleForHearingImpaired && "deu".equals(t.languageCode)));
    }

    @Test
    public void playsDvbcServiceAndReportsMissingSignal() throws Exception {
        player.play(dvbcService(), null);
        waitFor(() -> states.contains(PlayerState.Ready) && audioTracks.size() == 2);

        // 338000 kHz has no signal file, so the expected error is the no-signal text, marked not
        // recoverable.
        player.play(Service.dvbc("No signal", 5, 338000, 6900, 256, 1, 2, null), null);
        waitFor(() -> !errors.isEmpty());
        // Index 0 means the first service must have caused no error.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tuner_no_signal), errors.get(0));
        assertFalse(recoverable.get(0));
    }

    @Test
    public void rapidSwitchPlaysOnlyTheLastVideoAfterTheDelay() throws Exception {
        Video video = hls(1, false, PROGRAM);
        List<String> started = new CopyOnWriteArrayList<>();
        // Three requests with no idling between them.
        for (String name : List.of("first", "second", "third")) {
            player.play(video, () -> started.add(name));
        }
        // The first request starts at once; later ones wait for a delay.
        assertEquals(List.of("first"), started);
        idle(300);
        // After 300 ms only the last waiting request has started; "second" was dropped.
        assertEquals(List.of("first", "third"), started);

        player.play(video, () -> started.add("destroyed"));
        // Destroying before the delay ends means the waiting request never starts.
        player.destroy();
        idle(300);
        assertEquals(List.of("first", "third"), started);
    }

    @Test
    public void seeksOnLivePlaylist() throws Exception {
        // Four segments without EXT-X-ENDLIST make a live playlist.
        player.play(hls(4, true, PROGRAM), null);
        waitFor(() -> states.contains(PlayerState.Ready));
        assertEquals(30000, player.getLiveEdge());
        assertTrue(player.isOnLiveEdge(true));

        player.seekTo(0);
        assertFalse(player.isOnLiveEdge(false));
        // 5000 past the 30000 ms edge: the test expects a position of 35000 within 100 ms, back on
        // the edge.
        player.seekRelativeToEnd(5000);
        idle(100);
        assertTrue(player.isOnLiveEdge(false));
        assertEquals(35000, player.getCurrentPosition(), 100);
    }

    @Test
    public void pausesUnpausesStopsAndDestroys() throws Exception {
        player.play(hls(2, false, PROGRAM), null);
        waitFor(player::isPlaying);
        player.pause();
        // Checked without idling, so pause and unpause have to update these answers synchronously.
        assertTrue(player.isPaused() && !player.isPlaying());
        player.unpause();
        assertTrue(!player.isPaused() && player.isPlaying());

        player.stop();
        assertTrue(player.isStopped() && !player.isPlaying());
        player.destroy();
        // After destroy the PlayerView holds no player.
        assertNull(playerView().getPlayer());
    }

    @Test
    public void loadErrorReachesListenerAndView() throws Exception {
        // Renaming playlist to missing asks for /missing.m3u8, which the server answers with 404.
        player.play(new Video("Missing", hls(1, false, PROGRAM).getUrl().replace("playlist", "missing")), null);
        waitFor(() -> !errors.isEmpty());
        assertTrue(errors.get(0), errors.get(0).contains("404") && errors.get(0).endsWith(": 2000"));
        assertTrue(recoverable.get(0));
        // The text follows ExoPlayerErrorMessageProvider's format of code name, ": " and message.
        String shown = ((TextView) playerView().getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("ERROR_CODE_IO_UNSPECIFIED: Response code: 404"));

        // A null URL is reported as a second error with the video's name.
        player.play(new Video("No URL", null), null);
        waitFor(() -> errors.size() == 2);
        assertEquals("No video uri for 'No URL'", errors.get(1));
    }

    @Test
    public void postsPlayerStatistics() throws Exception {
        NotificationCallbackRetainer retainer = new NotificationCallbackRetainer();
        List<PlayerStatisticsData> statistics = new CopyOnWriteArrayList<>();
        // The lambda is the INotificationListener. The local retainer keeps the callback
        // reachable, since NotificationType holds only a WeakReference and fire() drops cleared
        // ones.
        NotificationType.PlayerStatisticsChange.register(() -> retainer, (sender, data) -> statistics.add((PlayerStatisticsData) data));
        player.play(hls(3, false, PROGRAM), null);

        // Early statistics may show no bytes, so the wait is for the latest to have some.
        waitFor(() -> !statistics.isEmpty() && statistics.get(statistics.size() - 1).m_downloaded_bytes > 0);
    }

    @Test
    public void logsTunerStatisticsOfThePlayingService() throws Exception {
        // A shared static, so the finally restores it for other tests.
        Configs.LOG_CC_ERRORS = true;
        try {
            player.play(dvbcService(), null);
            waitFor(() -> states.contains(PlayerState.Ready));
            // Advances the looper five minutes, the interval of the tuner statistics log, so that
            // log comes due.
            idle(5 * 60 * 1000);
            waitFor(() -> ShadowLog.getLogsForTag("ExoPlayerWrapper").stream()
                    .anyMatch(log -> log.msg.startsWith("Tuner stats for service 5: frequency=330000 packets=")));
        } finally {
            Configs.LOG_CC_ERRORS = false;
        }
    }

    /**
     * Plays one segment of the program and waits for the first audio track list.
     */
    private void playHls(byte[] program) throws Exception {
        player.play(hls(1, false, program), null);
        waitFor(() -> !audioTracks.isEmpty());
    }

    @Test
    public void changesAudioTrackByLanguageAndById() throws Exception {
        playHls(PROGRAM);
        // An id the player does not know, with language eng: the English track, second in the
        // list, is expected to become selected.
        player.changeAudioTrack(new Track("unknown id", Track.Type.Audio, false, "eng", null, null));
        waitFor(() -> audioTracks.get(1).selected && !audioTracks.get(0).selected);

        // A reported track is matched by its id.
        player.changeAudioTrack(audioTracks.get(0));
        waitFor(() -> audioTracks.get(0).selected && !audioTracks.get(1).selected);
    }

    @Test
    public void changesSubtitleTrackAndTurnsSubtitlesOff() throws Exception {
        playHls(PROGRAM);
        // get() throws if no German subtitle track was reported.
        Track german = subtitleTracks.stream().filter(t -> "deu".equals(t.languageCode)).findFirst().get();
        player.changeSubtitleTrack(german);
        waitFor(() -> subtitleTracks.stream().anyMatch(t -> t.selected && "deu".equals(t.languageCode)));

        // Null turns subtitles off, so no track stays selected.
        player.changeSubtitleTrack(null);
        waitFor(() -> subtitleTracks.stream().noneMatch(t -> t.selected));
    }

    @Test
    public void loadTracksTakesLanguageTracksAndCaptions() throws Exception {
        playHls(TsWriter.program(1, TsWriter.stream(TsWriter.H264, 0x200), TsWriter.stream(TsWriter.AAC, 0x201, TsWriter.language("deu")),
                TsWriter.stream(TsWriter.MPEG_AUDIO, 0x202), TsWriter.stream(0x99, 0x203, TsWriter.language("fra")),
                TsWriter.stream(TsWriter.PRIVATE, 0x204, TsWriter.subtitling("eng", 16))));
        // Only one audio track is expected, the AAC stream with codec mp4a-latm.
        assertEquals(1, audioTracks.size());
        assertEquals("mp4a-latm", audioTracks.get(0).codec);
        assertEquals(2, subtitleTracks.size());
        // The first subtitle track is expected as hearing-impaired with no language code, the
        // second as plain Subtitle.
        assertEquals(Track.Type.SubtitleForHearingImpaired, subtitleTracks.get(0).type);
        assertNull(subtitleTracks.get(0).languageCode);
        assertEquals(Track.Type.Subtitle, subtitleTracks.get(1).type);

        Configs.SUBTITLE_IGNORE_HEARINGIMPAIRED = true;
        try {
            // Turning subtitles off brings a new track list, which now leaves out the
            // hearing-impaired track and keeps only the English one.
            player.changeSubtitleTrack(null);
            waitFor(() -> subtitleTracks.size() == 1);
            assertEquals("eng", subtitleTracks.get(0).languageCode);
        } finally {
            Configs.SUBTITLE_IGNORE_HEARINGIMPAIRED = false;
        }
    }

    @Test
    public void lipSyncResetDisablesAndEnablesAudio() throws Exception {
        // Audio is reset every 1000 ms and stays off for 500 ms.
        Configs.LIPSYNC_AUDIO_RESET_INTERVAL_MS = 1000;
        Configs.LIPSYNC_AUDIO_RESET_DURATION_MS = 500;
        List<Boolean> audioSelected = new CopyOnWriteArrayList<>();
        // Replaces the createPlayer listener and records whether the first audio track was
        // selected in each report.
        player.setAvailableAudioTracksListener(tracks -> audioSelected.add(tracks.get(0).selected));
        try {
            player.play(dvbcService(), null);
            // First comes a false after the first report, then a true after that false: audio went
            // off and came back.
            waitFor(() -> audioSelected.indexOf(false) > 0);
            waitFor(() -> audioSelected.lastIndexOf(true) > audioSelected.indexOf(false));
        } finally {
            Configs.LIPSYNC_AUDIO_RESET_INTERVAL_MS = -1;
        }
    }

    @Test
    public void tunerErrorCodesMapToTheirMessages() throws Exception {
        // Reads the tuner class's static error listener by reflection, so get takes null.
        Field field = PanUmDvbCTuner.class.getDeclaredField("errorListener");
        field.setAccessible(true);
        PanUmDvbCTuner.ErrorListener listener = (PanUmDvbCTuner.ErrorListener) field.get(null);
        int[] messages = {R.string.tuner_general_error, R.string.tuner_init_failed, R.string.tuner_system_error, R.string.tuner_no_signal,
                R.string.tuner_filter_error, R.string.tuner_not_authorized, R.string.tuner_malformed_service, R.string.tuner_no_data};
        // Codes -1 to -9 are fed in turn; each must yield its message as a non-recoverable error.
        for (int code = -1; code >= -9; code--) {
            listener.onError(1, code);
            // -code - 1 indexes messages: -1 gives tuner_general_error, and -4 gives index 3,
            // tuner_no_signal; -9 has no entry and expects tuner_unknown_error.
            int message = code == -9 ? R.string.tuner_unknown_error : messages[-code - 1];
            assertEquals(RuntimeEnvironment.getApplication().getString(message), errors.get(errors.size() - 1));
            assertFalse(recoverable.get(errors.size() - 1));
        }
    }

    @Test
    public void hlsChunkLoadControlDecidesAtItsThresholds() {
        // Time priority stays false. Bytes: minimum 1000, target 5000. Durations in ms: absolute
        // minimum 10000, minimum 30000, maximum 60000, start 2500, after rebuffer 5000.
        HlsChunkLoadControl sizeFirst = new HlsChunkLoadControl.Builder().setTargetBufferBytes(1000, 5000)
                .setBufferDurationsMs(10000, 30000, 60000, 2500, 5000).build();
        // Below 10000 ms it loads whatever the bytes.
        assertTrue(sizeFirst.shouldContinueLoading(9999, 99999));
        // Between 10000 and 30000 ms it loads only below the 5000 target: 5000 stops, 4999 loads.
        assertFalse(sizeFirst.shouldContinueLoading(10000, 5000));
        assertTrue(sizeFirst.shouldContinueLoading(29999, 4999));
        // From 30000 ms up it loads only below 1000 bytes: 999 loads, 1000 stops.
        assertTrue(sizeFirst.shouldContinueLoading(30000, 999));
        assertFalse(sizeFirst.shouldContinueLoading(30000, 1000));
        // At the 60000 ms maximum it stops even with no bytes.
        assertFalse(sizeFirst.shouldContinueLoading(60000, 0));
        HlsChunkLoadControl timeFirst = new HlsChunkLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true)
                .setTargetBufferBytes(1000, 5000).setBufferDurationsMs(10000, 30000, 60000, 2500, 5000).build();
        // With time first, below the minimum duration it loads even past the byte target.
        assertTrue(timeFirst.shouldContinueLoading(29999, 99999));

        // Start thresholds are inclusive: 2500 ms normally, 5000 ms after rebuffering.
        assertFalse(sizeFirst.shouldStartPlayback(2499, false));
        assertTrue(sizeFirst.shouldStartPlayback(2500, false));
        assertFalse(sizeFirst.shouldStartPlayback(4999, true));
        assertTrue(sizeFirst.shouldStartPlayback(5000, true));
    }

    @Test
    public void cancelledJobsRunNoMore() {
        AtomicInteger repeated = new AtomicInteger();
        AtomicInteger delayed = new AtomicInteger();
        // This constructor delays the first run by one interval, so runs come at 100, 200 and 300
        // ms.
        RepeatingJob repeatingJob = new RepeatingJob(Priority.RUN_ON_UI_THREAD, "Repeat", RepeatMode.FIXED_GAP, 100) {
            @Override
            protected void execRepeated() {
                repeated.incrementAndGet();
            }
        };
        // Due after 100 ms; a run over 300 ms would log a warning.
        DelayedJob delayedJob = new DelayedJob(Priority.RUN_ON_UI_THREAD, "Delay", 100, true, 300) {
            @Override
            protected void execDelayed() {
                delayed.incrementAndGet();
            }
        };
        ThreadCenter.execute(repeatingJob);
        ThreadCenter.execute(delayedJob);
        // Cancelled before it is due, so run() sees the flag and skips execDelayed.
        delayedJob.cancel("test");
        idle(250);
        // At 250 ms the repeating job has run at 100 and 200 ms.
        assertEquals(2, repeated.get());
        // The post due at 300 ms still fires, but run() skips it and nothing is rescheduled.
        repeatingJob.cancel("test");
        idle(500);
        assertEquals(2, repeated.get());
        assertEquals(0, delayed.get());
    }

    @Test
    public void localeManagerNamesTwoAndThreeLetterCodes() {
        LocaleManager localeManager = LocaleManager.getInst();
        // The map keys are three-letter codes, so "de" falls through to Locale("de"). "deu" maps
        // through getISO3Language, and "ger" and "fre" through the bibliographic table. The
        // expected names assume an English default locale.
        assertEquals("German", localeManager.getLanguageNameForCode("de"));
        assertEquals("German", localeManager.getLanguageNameForCode("deu"));
        assertEquals("German", localeManager.getLanguageNameForCode("ger"));
        assertEquals("French", localeManager.getLanguageNameForCode("fra"));
        assertEquals("French", localeManager.getLanguageNameForCode("fre"));
    }
}
