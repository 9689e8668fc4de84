/*
 * Lets the inherited monitor run, and reports an IllegalStateException from it as a recoverable
 * connection-manager shutdown problem instead of propagating it.
 */
package net.dalmedex.icebox.database;

import com.dalmedex.database.commons.DatabaseMonitor;

import net.lanmerex.icebox.IceExceptionHandler;

public class ICEDatabaseMonitor extends DatabaseMonitor{
    @Override
    public void run(){
        try {
            super.run();
        } catch (IllegalStateException e) {
            IceExceptionHandler.handleRecoverableException("Problem shutting down the connection manager", e);
        }
    }
}
