/*
 * Checked exception built from a message, a cause, or both, so callers must catch or declare it.
 */
package net.lanmerex.icelib.filehandling.exceptions;

public class MissingTypeException extends Exception {

    public MissingTypeException(String string) {
        super(string);
    }

    public MissingTypeException(String string, Throwable throwable) {
        super(string, throwable);
    }

    public MissingTypeException(Throwable throwable) {
        super(throwable);
    }

}
