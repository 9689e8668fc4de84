package com.dalmedex.icebox.icecore.io.data.cache.dataimport;

/**
 * Generic data update exception.
 *
 */
public class DataUpdateException extends Exception {

    /**
     * Constructor - with message.
     * @param msg Message
     */
    public DataUpdateException( String msg ) {
        // The message is shown to callers as is, without an underlying cause.
        super( msg );
    }

    /**
     * Constructor - with message and cause.
     * @param msg Message
     * @param cause Error cause
     */
    public DataUpdateException( String msg, Throwable cause ) {
        super( msg, cause );
    }
}
