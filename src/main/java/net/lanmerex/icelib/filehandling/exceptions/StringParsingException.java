/*
 * Unchecked exception built from a message, optionally with a cause, so callers need not declare
 * it.
 */
package net.lanmerex.icelib.filehandling.exceptions;

public class StringParsingException extends RuntimeException {

    public StringParsingException(String message){
        super(message);
    }

    public StringParsingException(String message, Throwable cause){
        super(message, cause);
    }
}
