// Stand-in for the maker's extractors factory.
package com.soldatec.android.exoplayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PanExtractorsFactory implements ExtractorsFactory {
    /** Ignored: the stand-in's extractor only reads the PAT and PMT. */
    public PanExtractorsFactory setTsExtractorFlags(int flags) {
        return this;
    }

    @Override
    public Extractor createExtractor() {
        return new TsExtractor(0);
    }

    static int word(byte[] b, int i, int mask) {
        return (b[i] & mask) << 8 | b[i + 1] & 0xFF;
    }

    /** Finds the formats of a program's streams in an MPEG-TS from its PAT and PMT (program 0: the first one). */
    static final class TsExtractor implements Extractor {
        private final int program;
        private final byte[] packet = new byte[192];    // 188, and room for a descriptor running over its end
        private int fill;
        int pmtPid = -1;
        final Set<Integer> esPids = new HashSet<>();
        private volatile List<Format> formats;

        TsExtractor(int program) {
            this.program = program;
        }

        @Override
        public void consume(byte[] data, int offset, int length) {
            for (int i = offset; i < offset + length && formats == null; i++) {
                if (fill > 0 || data[i] == 0x47) {  // else look for the sync byte
                    packet[fill++] = data[i];
                }
                if (fill == 188) {
                    fill = 0;
                    readSection(packet);
                }
            }
        }

        @Override
        public List<Format> getFormats() {
            return formats;
        }

        /** Reads the PAT or the PMT that starts in the packet. */
        private void readSection(byte[] b) {
            int pid = word(b, 1, 0x1F);
            if ((b[1] & 0x40) == 0 || (b[3] & 0x10) == 0 || pid != 0 && pid != pmtPid) {
                return;
            }
            int p = 4 + ((b[3] & 0x20) != 0 ? 1 + (b[4] & 0xFF) : 0);
            p += 1 + (b[p] & 0xFF);     // the pointer field
            if (p + 12 > 188) {
                return;
            }
            int end = Math.min(p + 3 + word(b, p + 1, 0x0F) - 4, 188);
            for (int i = p + 8; pid == 0 && b[p] == 0 && i + 4 <= end && pmtPid < 0; i += 4) {
                int number = word(b, i, 0xFF);
                if (program == 0 ? number != 0 : number == program) {
                    pmtPid = word(b, i + 2, 0x1F);
                }
            }
            if (pid != pmtPid || b[p] != 2) {
                return;
            }
            List<Format> list = new ArrayList<>();
            for (int i = p + 12 + word(b, p + 10, 0x0F); i + 5 <= end; ) {
                int type = b[i] & 0xFF;
                int esPid = word(b, i + 1, 0x1F);
                int esEnd = Math.min(i + 5 + word(b, i + 3, 0x0F), end);
                String mime = type == 0x02 ? "video/mpeg2" : type == 0x1B ? "video/avc" : type == 0x24 ? "video/hevc"
                        : type == 0x03 || type == 0x04 ? "audio/mpeg" : type == 0x0F || type == 0x11 ? "audio/mp4a-latm"
                        : type == 0x81 ? "audio/ac3" : null;
                String language = null;
                String container = null;
                for (int d = i + 5; d + 2 <= esEnd; d += 2 + (b[d + 1] & 0xFF)) {
                    if (b[d] == 0x0A || b[d] == 0x59) {     // ISO 639 language, subtitling
                        language = new String(b, d + 2, 3, java.nio.charset.StandardCharsets.US_ASCII);
                    }
                    if (b[d] == 0x59) {
                        mime = "application/dvbsubs";
                        container = mime + "-" + (b[d + 5] & 0xFF);
                    } else if (b[d] == 0x6A) {      // AC-3
                        mime = "audio/ac3";
                    }
                }
                esPids.add(esPid);
                list.add(new Format(Integer.toString(esPid), mime, container, language));
                if (type == 0x1B) {
                    list.add(new Format(esPid + "/cea608", "application/cea-608", null, null));
                }
                i = esEnd;
            }
            formats = list;
        }
    }
}
