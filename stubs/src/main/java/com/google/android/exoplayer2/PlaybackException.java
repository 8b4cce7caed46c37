// Stand-in for ExoPlayer's PlaybackException.
package com.google.android.exoplayer2;

import java.lang.reflect.Field;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_FAILED_RUNTIME_CHECK = 1004;
    public static final int ERROR_CODE_BEHIND_LIVE_WINDOW = 1002;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_DECODING_FAILED = 4003;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Knows only the four codes above; any other code, even one that ExoPlayer names, gives
     * "invalid error code".
     */
    public String getErrorCodeName() {
        for (Field field : PlaybackException.class.getFields()) {
            try {
                if (field.getName().startsWith("ERROR_CODE_") && field.getInt(null) == errorCode) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
                // the constants are public
            }
        }
        return "invalid error code";
    }
}
