/*
 * Checked exception carrying only a message, which is passed straight to Exception.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadCriticalErrorException extends Exception {

    private static final long serialVersionUID = 7203852165778264888L;

    /**
     * @param message
     */
    public IceCadCriticalErrorException(final String message) {
        super(message);
    }

}
