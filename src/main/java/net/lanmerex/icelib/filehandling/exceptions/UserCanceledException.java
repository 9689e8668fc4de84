/*
 * Unchecked exception that carries only a message and needs no throws clause.
 */
package net.lanmerex.icelib.filehandling.exceptions;

public class UserCanceledException extends RuntimeException {

    private static final long serialVersionUID = -7514009128883338454L;

    public UserCanceledException(String message) {
        super(message);
    }

}
