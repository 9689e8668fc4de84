/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package net.lanmerex.icelib.filehandling.exceptions;

public class EmptySnapSetException extends Exception {

    public EmptySnapSetException(String string) {
        super(string);
    }

}
