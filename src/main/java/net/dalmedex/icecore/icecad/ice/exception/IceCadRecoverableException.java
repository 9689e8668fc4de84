/*
 * Checked exception that can be built with no arguments, a message, a cause or both; each
 * constructor with arguments passes them straight to Exception.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadRecoverableException extends Exception {

    private static final long serialVersionUID = 4307075293610090405L;

    /**
     * Leaves both message and cause null.
     */
    public IceCadRecoverableException() {
    }

    /**
     * @param message
     * @param cause
     */
    public IceCadRecoverableException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public IceCadRecoverableException(final String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public IceCadRecoverableException(final Throwable cause) {
        super(cause);
    }

}
