package com.soldatec.android.streaming.config;

/** The app's settings. */
public class Configs {
    public static int LOADCTRL_EXO_BUFFER_FOR_PLAYBACK_MS = 2500;
    public static int LOADCTRL_EXO_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;
    public static boolean LOADCTRL_EXO_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    /** Logs the tuner's statistics, with its continuity-counter errors, every 5 minutes. */
    public static boolean LOG_CC_ERRORS = false;
    public static boolean SURFACE_VIEW_FORCE_FILL_FIX = false;
    public static boolean SLOWMO_START = false;
    /** How often live audio is switched off and on again against lip-sync drift; -1 turns it off. */
    public static int LIPSYNC_AUDIO_RESET_INTERVAL_MS = -1;
    public static int LIPSYNC_AUDIO_RESET_DURATION_MS = 4000;
    public static boolean SUBTITLE_IGNORE_HEARINGIMPAIRED = false;
}
