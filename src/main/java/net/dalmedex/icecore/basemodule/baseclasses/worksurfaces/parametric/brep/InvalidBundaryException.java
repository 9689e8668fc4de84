package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep;

/**
 * Thrown when there is an issue with a boundary out of a trim operation
 */
public class InvalidBundaryException extends Exception {
    public static final String INVALID_BOUNDARY_MESSAGE = "Invalid Boundary";

    /**
     * The message is always INVALID_BOUNDARY_MESSAGE; there is no constructor that takes a custom
     * message.
     */
    public InvalidBundaryException() {
        super(INVALID_BOUNDARY_MESSAGE);
    }
}
