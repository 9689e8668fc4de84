/*
 * Makes start and close idempotent: a lock-guarded flag runs open once until closed, and runs
 * doClose only after a successful open.
 */
package com.dalmedex.icebox.engine3d.multiplayer.transport;

import java.io.IOException;

public abstract class AbstractTransport implements Transport {

    private boolean started;

    private final Object lock = new Object();

    @Override
    public void start() throws IOException {
        synchronized (lock) {
            if (!started) {
                open();
                // Set only after open returns, so a failed open can be retried.
                started = true;
            }
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (started) {
                doClose();
                started = false;
            }
        }
    }

    protected abstract void open() throws IOException;

    protected abstract void doClose();
}
