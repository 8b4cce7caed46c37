// Stand-in for the maker's HLS extractor factory.
package com.soldatec.android.exoplayer;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;

public class PanHlsExtractorFactory implements HlsExtractorFactory {
    @Override
    public Extractor createExtractor() {
        return new PanExtractorsFactory().createExtractor();
    }
}
