package com.soldatec.android.streaming.jobs;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/** Runs the app's jobs and UI work: on the main looper, or on one background thread per priority. */
public class ThreadCenter {
    private static final String TAG = ThreadCenter.class.getSimpleName();
    private static final Map<Priority, Handler> handlers = new EnumMap<>(Priority.class);

    private static synchronized Handler handlerFor(Priority priority) {
        Handler handler = handlers.get(priority);
        if (handler == null) {
            Looper looper = Looper.getMainLooper();
            if (priority != Priority.RUN_ON_UI_THREAD) {
                HandlerThread thread = new HandlerThread(priority.name());
                thread.start();
                looper = thread.getLooper();
            }
            handler = new Handler(looper);
            handlers.put(priority, handler);
        }
        return handler;
    }

    /** Starts the job: its first run comes after its initial delay. */
    public static void execute(Job job) {
        Log.d(TAG, "Execute job '" + job.name + "' in " + job.initialDelayMs + " ms");
        schedule(job, job.initialDelayMs);
    }

    static void schedule(Job job, long delayMs) {
        handlerFor(job.priority).postDelayed(job, delayMs);
    }

    public static void runOnUiThread(Runnable runnable, String name) {
        runOnUiThreadDelayed(runnable, name, 0);
    }

    /** With runNowIfOnUiThread, a call on the UI thread runs the runnable at once instead of posting it. */
    public static void runOnUiThread(Runnable runnable, String name, boolean runNowIfOnUiThread) {
        if (runNowIfOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            Log.d(TAG, "Run on UI thread: " + name);
            runnable.run();
        } else {
            runOnUiThread(runnable, name);
        }
    }

    public static void runOnUiThreadDelayed(Runnable runnable, String name, long delayMs) {
        handlerFor(Priority.RUN_ON_UI_THREAD).postDelayed(() -> {
            Log.d(TAG, "Run on UI thread: " + name);
            runnable.run();
        }, delayMs);
    }
}
