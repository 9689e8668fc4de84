/*
 * Sends and receives single UDP datagrams to one fixed remote address and port. Opening binds a
 * socket to any free local port and passes this machine's host address and that port to
 * updateIcePresenceInfo of the Remote library avenue. The socket only exists after open, so read
 * and write need start to have run first.
 */
package com.dalmedex.icebox.engine3d.multiplayer.transport;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPTransport extends AbstractTransport {

    private final InetAddress address;

    private final int port;

    private DatagramSocket socket;

    public UDPTransport(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        final DatagramPacket pkt = new DatagramPacket(buf, offset, len);
        // Blocks until a datagram arrives. Bytes beyond len are dropped, so the returned length is
        // at most len.
        socket.receive(pkt);
        return pkt.getLength();
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        final DatagramPacket pkt = new DatagramPacket(buf, offset, len, this.address, this.port);
        socket.send(pkt);

    }

    @Override
    protected void open() throws IOException {
        socket = new DatagramSocket();
        final String address1 = InetAddress.getLocalHost().getHostAddress();
        SceneGraphTransmitterAvenueManager.getLibrary(SceneGraphTransmitterAvenueManager.LibraryAvenue.Remote)
                .updateIcePresenceInfo(address1, socket.getLocalPort(), "");
    }

    @Override
    protected void doClose() {
        if (socket != null) {
            socket.close();
        }
    }
}
