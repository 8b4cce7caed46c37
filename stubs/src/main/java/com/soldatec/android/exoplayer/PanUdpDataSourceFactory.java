// Stand-in for the maker's UDP data source factory: receives a UDP or multicast stream for real.
package com.soldatec.android.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

public class PanUdpDataSourceFactory implements DataSource.Factory {
    private int bufferSize = 2000;

    public PanUdpDataSourceFactory(Context context, String userAgent) {
    }

    /** The largest datagram read. */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public DataSource createDataSource() {
        return new UdpDataSource(new DatagramPacket(new byte[bufferSize], bufferSize));
    }

    /** Joins udp://group:port, or receives on udp://address:port or udp://@:port. */
    private static final class UdpDataSource implements DataSource {
        private final DatagramPacket packet;
        private DatagramSocket socket;
        private InetAddress group;
        private int pos;

        UdpDataSource(DatagramPacket packet) {
            this.packet = packet;
            packet.setLength(0);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            String host = dataSpec.uri.getHost();
            int port = dataSpec.uri.getPort();
            InetAddress address = host == null || host.isEmpty() ? null : InetAddress.getByName(host);
            if (address != null && address.isMulticastAddress()) {
                MulticastSocket multicastSocket = new MulticastSocket(port);
                multicastSocket.joinGroup(address);
                group = address;
                socket = multicastSocket;
            } else {
                socket = new DatagramSocket(new InetSocketAddress(address, port));
            }
            return -1;
        }

        /** Hands on the rest of the last datagram, or waits for the next one. */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (pos == packet.getLength()) {
                packet.setLength(packet.getData().length);
                socket.receive(packet);
                pos = 0;
            }
            int n = Math.min(length, packet.getLength() - pos);
            System.arraycopy(packet.getData(), pos, buffer, offset, n);
            pos += n;
            return n;
        }

        @Override
        public void close() throws IOException {
            if (group != null && !socket.isClosed()) {
                ((MulticastSocket) socket).leaveGroup(group);
            }
            if (socket != null) {
                socket.close();
            }
        }
    }
}
