package com.dalmedex.icebox.engine3d.multiplayer.transport;

import java.util.Arrays;

/**
 * One binary web socket frame as received. The bytes are copied out of the receiving buffer, which
 * the web socket client may reuse, so the packet can wait in a queue; its data starts at index 0.
 */
public class WebSocketPacket {

    private final byte[] data;

    /**
     * Copies <code>length</code> bytes of <code>payload</code> starting at <code>offset</code>.
     */
    public WebSocketPacket(byte[] payload, int offset, int length) {
        this.data = Arrays.copyOfRange(payload, offset, offset + length);
    }

    /**
     * @return the frame's bytes, from index 0 to {@link #getLength()}
     */
    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }
}
