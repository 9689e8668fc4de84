/*
 * Bridges Jetty websocket callbacks to blocking reads. Each incoming binary message is wrapped in
 * a WebSocketPacket and put on a queue that readNext drains, while write sends bytes through the
 * connected session's remote endpoint. Close and error events are logged.
 */
package com.dalmedex.icebox.engine3d.multiplayer.transport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketTransportAdapter extends WebSocketAdapter {

    /**
     * Holds at most 100 unread messages. When it is full, the receiving callback waits in put
     * until a reader takes one.
     */
    private final BlockingQueue<WebSocketPacket> queue = new LinkedBlockingDeque<WebSocketPacket>(100);

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketTransportAdapter.class);

    @Override
    public void onWebSocketConnect(Session sess) {
        super.onWebSocketConnect(sess);
    }

    public void write(byte[] buf, int offset, int len) throws IOException {
        final ByteBuffer buffer = ByteBuffer.wrap(buf, offset, len);
        // getRemote comes from the session handed to onWebSocketConnect, so writing needs the
        // connection to be open.
        getRemote().sendBytes(buffer);
    }

    public WebSocketPacket readNext() throws IOException {
        try {
            // Waits for the next message. An interrupt restores the thread's interrupt flag and
            // surfaces as an IOException.
            return queue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        try {
            final WebSocketPacket pkt = new WebSocketPacket(payload, offset, len);
            queue.put(pkt);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        LOG.info("Web socket closed received: statusCode=" + statusCode + ", reason=" + reason);
        super.onWebSocketClose(statusCode, reason);
    }

    @Override
    public void onWebSocketError(Throwable cause) {
        LOG.error("Web socket error received", cause);
    }
}
