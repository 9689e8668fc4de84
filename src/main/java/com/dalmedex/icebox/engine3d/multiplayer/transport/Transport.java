package com.dalmedex.icebox.engine3d.multiplayer.transport;

import java.io.Closeable;
import java.io.IOException;

/**
 * Generic interface for a transport mechanism to send and receive data from a
 * remote server.
 */
public interface Transport extends Closeable {

    /**
     * Starts the transport mechanism, returning only when ready to receive or
     * send data.
     *
     * @throws IOException
     */
    void start() throws IOException;

    /**
     * Reads - at most - <tt>len</tt> bytes from the request stream and places
     * them into the buffer.
     *
     * @param buf the buffer.
     * @param offset the offset in the buffer.
     * @param len the number of bytes to read.
     * @return the number of bytes actually read.
     * @throws IOException
     */
    int read(byte[] buf, int offset, int len) throws IOException;

    /**
     * Writes <tt>len</tt> bytes to the response stream.
     *
     * @param buf the buffer.
     * @param offset the offset in the buffer.
     * @param len the number of bytes to write.
     * @throws IOException
     */
    void write(byte[] buf, int offset, int len) throws IOException;
}
