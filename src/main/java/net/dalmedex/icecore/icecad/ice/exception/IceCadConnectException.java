/*
 * Checked exception for a failure to connect, built from a message, a cause or both, each passed
 * straight to Exception.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadConnectException extends Exception {

    private static final long serialVersionUID = -8486219285491565470L;

    /**
     * @param message
     * @param cause
     */
    public IceCadConnectException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public IceCadConnectException(final String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public IceCadConnectException(final Throwable cause) {
        super(cause);
    }

}
