/*
 * Thread whose run asks the IceCadIceApp to release its resources with the flag true. An
 * IllegalStateException is reported as recoverable, and any other exception escapes run.
 */
package net.dalmedex.icecore.icecad.ice;

import net.lanmerex.icebox.IceExceptionHandler;

public class IceCadShutdownHook extends Thread {
    private final IceCadIceApp iceCadIceApp;

    public IceCadShutdownHook(IceCadIceApp iceCadIceApp) {
        this.iceCadIceApp = iceCadIceApp;
    }

    @Override
    public void run() {
        try {
            iceCadIceApp.releaseResources(true);
        } catch (IllegalStateException e) {
            IceExceptionHandler.handleRecoverableException("Problem shutting down ICEcad", e);
        }
    }
}
