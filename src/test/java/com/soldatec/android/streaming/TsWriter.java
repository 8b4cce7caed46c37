package com.soldatec.android.streaming;

import java.io.ByteArrayOutputStream;

/** Writes small MPEG transport streams for the tests: a PAT, a PMT and a few packets of each stream. */
final class TsWriter {
    static final int AAC = 0x0F;
    static final int MPEG_AUDIO = 0x03;
    static final int H264 = 0x1B;
    static final int PRIVATE = 0x06;

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] join(byte[] first, byte[]... more) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(first);
        for (byte[] bytes : more) {
            out.writeBytes(bytes);
        }
        return out.toByteArray();
    }

    /** A PMT entry: the stream type, its PID and its descriptors. */
    static byte[] stream(int type, int pid, byte[]... descriptors) {
        byte[] info = join(new byte[0], descriptors);
        return join(bytes(type, 0xE0 | pid >> 8, pid, 0xF0, info.length), info);
    }

    static byte[] language(String code) {
        return bytes(0x0A, 4, code.charAt(0), code.charAt(1), code.charAt(2), 0);
    }

    static byte[] subtitling(String code, int subtitlingType) {
        return bytes(0x59, 8, code.charAt(0), code.charAt(1), code.charAt(2), subtitlingType, 0, 1, 0, 1);
    }

    /** The program's PAT and PMT, then three packets of each stream. */
    static byte[] program(int programNumber, byte[]... streams) {
        int pmtPid = 0x100 + programNumber;
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        ts.writeBytes(packet(0, 0, section(0x00, 1, bytes(0, programNumber, 0xE0 | pmtPid >> 8, pmtPid))));
        ts.writeBytes(packet(pmtPid, 0, section(0x02, programNumber, join(bytes(0xE1, 0, 0xF0, 0), streams))));
        for (int cc = 0; cc < 3; cc++) {
            for (byte[] stream : streams) {
                ts.writeBytes(packet((stream[1] & 0x1F) << 8 | stream[2] & 0xFF, cc, null));
            }
        }
        return ts.toByteArray();
    }

    /** A PSI section after its pointer field; the CRC is left zero. */
    private static byte[] section(int tableId, int idExtension, byte[] body) {
        int length = 9 + body.length;
        return join(bytes(0, tableId, 0xB0 | length >> 8, length, idExtension >> 8, idExtension, 0xC1, 0, 0), body, new byte[4]);
    }

    /** A packet that starts the section, or one of stuffing. */
    private static byte[] packet(int pid, int cc, byte[] section) {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xFF);
        System.arraycopy(bytes(0x47, (section != null ? 0x40 : 0) | pid >> 8, pid, 0x10 | cc), 0, packet, 0, 4);
        if (section != null) {
            System.arraycopy(section, 0, packet, 4, section.length);
        }
        return packet;
    }
}
