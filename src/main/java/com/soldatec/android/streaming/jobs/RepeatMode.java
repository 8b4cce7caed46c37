package com.soldatec.android.streaming.jobs;

public enum RepeatMode {
    /** The next run starts the interval after the previous one ended. */
    FIXED_GAP
}
