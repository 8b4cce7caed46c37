// Stand-in for ExoPlayer's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    private volatile Parameters parameters = new Parameters();
    private Runnable invalidationListener;

    /**
     * Both arguments are ignored, unlike ExoPlayer, which uses the factory to build adaptive
     * selections.
     */
    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }

    /** The player reselects its tracks when the parameters change. */
    public void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(ParametersBuilder builder) {
        setParameters(builder.build());
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    public static final class Parameters extends TrackSelectionParameters {
        public long disabledRenderers;      // a bit per renderer index

        public boolean getRendererDisabled(int rendererIndex) {
            return (disabledRenderers & 1L << rendererIndex) != 0;
        }

        @Override
        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder extends TrackSelectionParameters.Builder {
        ParametersBuilder(Parameters parameters) {
            super(parameters);
        }

        private Parameters p() {
            return (Parameters) parameters;
        }

        /** No adaptation: the stand-in has one track per group. */
        public ParametersBuilder setAllowVideoMixedMimeTypeAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setAllowVideoNonSeamlessAdaptiveness(boolean allow) {
            return this;
        }

        public ParametersBuilder setExceedVideoConstraintsIfNecessary(boolean exceed) {
            return this;
        }

        /**
         * Ignored, unlike ExoPlayer, which limits the video size to the viewport.
         */
        public ParametersBuilder setViewportSize(int width, int height, boolean orientationMayChange) {
            return this;
        }

        /** The stand-in has overrides by type only. */
        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            p().disabledRenderers = disabled ? p().disabledRenderers | 1L << rendererIndex : p().disabledRenderers & ~(1L << rendererIndex);
            return this;
        }

        @Override
        public Parameters build() {
            return (Parameters) super.build();
        }
    }
}
