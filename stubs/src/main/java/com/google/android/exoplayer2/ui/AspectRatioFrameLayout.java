// Stand-in for ExoPlayer's AspectRatioFrameLayout.
package com.google.android.exoplayer2.ui;

/**
 * Not a view here, unlike ExoPlayer's, which extends FrameLayout.
 */
public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;

    public interface AspectRatioListener {
        void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
    }
}
