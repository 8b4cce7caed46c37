// Stand-in for the maker's DVB-C tuner driver: the signal is <frequency>.ts in the folder -Ddvbc.signal names.
package com.soldatec.android.exoplayer;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The one device: all state is static. It stays tuned to the last service until the next tuning. */
public class PanUmDvbCTuner {
    private static volatile ErrorListener errorListener;
    private static volatile Tuning tuning;
    private static int handles;

    public interface ErrorListener {
        void onError(int handle, int error);
    }

    /** Ignored: the stand-in counts over the whole tuning. */
    public void setStatisticsParams(int period, int threshold) {
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /** Writes the service's statistics as UTF-8 text; returns its length, or 0 when it is not tuned. */
    public int getStatistics(int serviceId, byte[] buffer) {
        Tuning t = tuning;
        if (t == null || t.parameters[3] != serviceId) {
            return 0;
        }
        byte[] text = t.statistics().getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, buffer, 0, Math.min(text.length, buffer.length));
        return Math.min(text.length, buffer.length);
    }

    /**
     * A tuning to {frequency, symbolRate, modulation, serviceId}, read as a data source: the PAT, the service's PMT and
     * its streams, once through the signal. No signal (-4) or no data of the service (-8) goes to the error listener.
     */
    static final class Tuning implements DataSource {
        private final int[] parameters;
        private final int bufferSize;
        private final int[] lastCc = new int[8192];    // the last continuity counter + 1 per PID; 0: none yet
        private byte[] ts;
        private int pos;
        private long packets;
        private long ccErrors;

        Tuning(int[] parameters, int bufferSize) {
            this.parameters = parameters;
            this.bufferSize = bufferSize;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            String folder = System.getProperty("dvbc.signal");
            File file = new File(folder == null ? "" : folder, parameters[0] + ".ts");
            int error = -4;
            if (folder != null && file.isFile()) {
                error = -8;
                byte[] signal = Files.readAllBytes(file.toPath());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                PanExtractorsFactory.TsExtractor psi = new PanExtractorsFactory.TsExtractor(parameters[3]);
                for (int p = 0; p + 188 <= signal.length; p += 188) {
                    psi.consume(signal, p, 188);
                    int pid = PanExtractorsFactory.word(signal, p + 1, 0x1F);
                    if (pid == 0 || pid == psi.pmtPid || psi.esPids.contains(pid)) {
                        out.write(signal, p, 188);
                    }
                }
                ts = psi.pmtPid < 0 ? null : out.toByteArray();
            }
            tuning = ts == null ? null : this;
            ErrorListener listener = errorListener;
            if (ts == null && listener != null) {
                listener.onError(++handles, error);
            }
            if (ts == null) {
                throw new IOException("DVB-C tuning failed: " + error);
            }
            return -1;
        }

        /** Counts the packets handed on and their continuity errors. */
        @Override
        public synchronized int read(byte[] buffer, int offset, int length) {
            int n = Math.min(Math.min(length, bufferSize), ts.length - pos);
            for (int p = (pos + 187) / 188 * 188; p < pos + n; p += 188) {
                packets++;
                int pid = PanExtractorsFactory.word(ts, p + 1, 0x1F);
                int cc = ts[p + 3] & 0x0F;
                if ((ts[p + 3] & 0x10) != 0) {
                    ccErrors += lastCc[pid] > 0 && cc != lastCc[pid] % 16 ? 1 : 0;
                    lastCc[pid] = cc + 1;
                }
            }
            System.arraycopy(ts, pos, buffer, offset, n);
            pos += n;
            return n == 0 ? -1 : n;
        }

        /** Reading ends with the signal; the device stays tuned. */
        @Override
        public void close() {
        }

        synchronized String statistics() {
            return "frequency=" + parameters[0] + "\npackets=" + packets + "\nccErrors=" + ccErrors;
        }
    }
}
