// Stand-in for ExoPlayer's HlsExtractorFactory.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.extractor.Extractor;

public interface HlsExtractorFactory {
    /**
     * Takes no arguments, unlike ExoPlayer's.
     */
    Extractor createExtractor();
}
