package com.dalmedex.icebox.engine3d.multiplayer.transport;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Future;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketTransport extends AbstractTransport {

    public static final int MIN_PORT = 0;

    public static final int MAX_PORT = 65535;

    private final String host;

    private final int port;

    private WebSocketClient client;

    private Session session;

    private WebSocketTransportAdapter adapter;

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketTransport.class);

    /**
     * Rejects a null or empty host and any port outside 0 to 65535. Port 0 passes the check.
     */
    public WebSocketTransport(String host, int port) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("Must specify host");
        }
        this.host = host;

        if (port < 0) {
            throw new IllegalArgumentException("Port cannot be less than " + MIN_PORT);
        }
        if (port > MAX_PORT) {
            throw new IllegalArgumentException("Port cannot be greater than " + MAX_PORT);
        }
        this.port = port;
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        // Blocks until the adapter has a message, then copies that whole message into buf at
        // offset and returns its length.
        final WebSocketPacket pkt = this.adapter.readNext();
        System.arraycopy(pkt.getData(), 0, buf, offset, pkt.getLength());
        return pkt.getLength();
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        this.adapter.write(buf, offset, len);
    }

    @Override
    protected void open() throws IOException {
        try {
            final URI uri = URI.create("ws://" + host + ":" + port + "/events/");
            this.client = new WebSocketClient();
            this.client.start();
            this.adapter = new WebSocketTransportAdapter();
            final Future<Session> future = this.client.connect(adapter, uri);
            // future.get waits until the connection is made. Any failure in this block, including
            // the client start, is rethrown as an IOException so start reports a checked error.
            this.session = future.get();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    protected void doClose() {
        if (session != null) {
            try {
                session.close();
            } catch (Exception e) {
                LOG.error("Error closing web socket session", e);
            }
        }
        if (client != null) {
            try {
                client.stop();
            } catch (Exception e) {
                LOG.error("Error stopping web socket client", e);
            }
        }
    }
}
