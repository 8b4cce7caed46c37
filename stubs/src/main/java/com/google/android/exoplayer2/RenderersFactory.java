// Stand-in for ExoPlayer's RenderersFactory.
package com.google.android.exoplayer2;

public interface RenderersFactory {
    int[] createRendererTypes();
}
