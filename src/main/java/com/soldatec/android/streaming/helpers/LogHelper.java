package com.soldatec.android.streaming.helpers;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.soldatec.android.streaming.MainApplication;

public class LogHelper {
    private static final String EXOPLAYER_TAG = "ExoPlayerEvent";

    public static void logExoPlayerEvent(String message) {
        Log.d(EXOPLAYER_TAG, message);
    }

    /** Logs the error; a debuggable build throws as well, so the fault shows at once. */
    public static void logErrorOrCrashInDebugMode(String tag, String message) {
        Log.e(tag, message);
        MainApplication app = MainApplication.getInstance();
        if (app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            throw new IllegalStateException(tag + ": " + message);
        }
    }

    /**
     * The caller's stack on one line, innermost first: skips the first skipFrames frames above the caller, shows at most
     * maxFrames, with full class names or simple ones.
     */
    public static String getCompactStackTrace(int skipFrames, int maxFrames, boolean fullClassNames) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder builder = new StringBuilder();
        for (int i = 1 + skipFrames; i < stack.length && i <= skipFrames + maxFrames; i++) {
            String className = stack[i].getClassName();
            if (!fullClassNames) {
                className = className.substring(className.lastIndexOf('.') + 1);
            }
            builder.append(builder.length() == 0 ? "" : " < ").append(className).append('.').append(stack[i].getMethodName())
                    .append(':').append(stack[i].getLineNumber());
        }
        return builder.toString();
    }
}
