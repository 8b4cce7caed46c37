package com.soldatec.android.streaming.jobs;

/** Where a job runs: on the UI thread, or on the background thread of its priority. */
public enum Priority {
    RUN_ON_UI_THREAD,
    BACKGROUND_QUICK_LOW,
    BACKGROUND_SLOW_HIGH
}
