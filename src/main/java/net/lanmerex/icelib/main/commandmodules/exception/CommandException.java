package net.lanmerex.icelib.main.commandmodules.exception;

/**
 * Checked base for command failures. A catch of CommandException also catches InstaBlockException.
 */
public class CommandException extends Exception {

    /**
     * generated serial ID
     */
    private static final long serialVersionUID = 4354868943393512199L;

    /**
     * Empty constructor.
     */
    public CommandException() {
        super();
    }

    /**
     * Constructor that takes in a message and the exception.
     * @param message
     * @param cause
     */
    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Convenience constructor for a string.
     * @param message
     */
    public CommandException(String message) {
        super(message);
    }

    /**
     * Convenience constructor for a throwable object.
     * @param cause
     */
    public CommandException(Throwable cause) {
        super(cause);
    }

}
