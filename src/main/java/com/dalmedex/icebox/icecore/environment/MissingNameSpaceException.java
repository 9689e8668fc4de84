/*
 * Unchecked exception thrown when a requested name space was never registered.
 */
package com.dalmedex.icebox.icecore.environment;

public class MissingNameSpaceException extends RuntimeException {
    public MissingNameSpaceException(String msg) {
        super(msg);
    }
}
