package com.soldatec.android.streaming.players.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/** The renderers of the app's ExoPlayer instances. */
public class PanDefaultRenderersFactory extends DefaultRenderersFactory {
    public PanDefaultRenderersFactory(Context context) {
        super(context);
    }
}
