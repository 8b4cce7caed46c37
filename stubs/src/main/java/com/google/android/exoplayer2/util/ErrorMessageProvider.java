// Stand-in for ExoPlayer's ErrorMessageProvider.
package com.google.android.exoplayer2.util;

public interface ErrorMessageProvider<T extends Throwable> {
    String getErrorMessage(T throwable);
}
