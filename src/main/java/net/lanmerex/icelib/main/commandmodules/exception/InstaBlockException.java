package net.lanmerex.icelib.main.commandmodules.exception;

/**
 * A narrower CommandException. Catch it before CommandException when it needs its own handling.
 */
public class InstaBlockException extends CommandException {

    /**
     * generated serial ID
     */
    private static final long serialVersionUID = 8181885965211465142L;

    /**
     * Empty constructor.
     */
    public InstaBlockException() {
        super();
    }

    /**
     * Constructor that takes in a message and the exception.
     * @param message
     * @param cause
     */
    public InstaBlockException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Convenience constructor for a string.
     * @param message
     */
    public InstaBlockException(String message) {
        super(message);
    }

    /**
     * Convenience constructor for a throwable object.
     * @param cause
     */
    public InstaBlockException(Throwable cause) {
        super(cause);
    }

}
