/*
 * Checked exception for a load failure, built from a message, a cause or both, each passed
 * straight to Exception.
 */
package net.dalmedex.icecore.icecad.ice.exception;

public class IceCadLoadException extends Exception {

    private static final long serialVersionUID = 5510741720852059440L;

    /**
     * @param message
     * @param cause
     */
    public IceCadLoadException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * @param message
     */
    public IceCadLoadException(final String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public IceCadLoadException(final Throwable cause) {
        super(cause);
    }

}
