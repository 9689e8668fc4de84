package net.lanmerex.icelib.filehandling.exceptions;

/**
 * Used to indicate an unrecoverable state in Ice.
 *
 */
public class UnRecoverableIceException extends RuntimeException {

    public UnRecoverableIceException(String message, Throwable e){
        super(message, e);
    }

    public UnRecoverableIceException(String message){
        super(message);
    }
}
