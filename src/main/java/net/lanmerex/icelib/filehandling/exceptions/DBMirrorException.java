/*
 * Unchecked exception that carries an integer exit status alongside its message, its cause, or
 * both, and appends that status to the localized message.
 */
package net.lanmerex.icelib.filehandling.exceptions;

public class DBMirrorException extends RuntimeException {

    private static final long serialVersionUID = 8322748897584339111L;
    private int exitStatus;

    public DBMirrorException(int exitStatus, String message) {
        super(message);
        this.exitStatus = exitStatus;
    }

    public DBMirrorException(int exitStatus, Throwable cause) {
        super(cause);
        this.exitStatus = exitStatus;
    }

    public DBMirrorException(int exitStatus, String message, Throwable cause) {
        super(message, cause);
        this.exitStatus = exitStatus;
    }

    /**
     * @return the exitStatus
     */
    public int getExitStatus() {
        return exitStatus;
    }

    /**
     * Throwable.toString uses this method, so printed traces show the status: message copy failed
     * with status 2 gives copy failed [Exit Status: 2], while getMessage stays unchanged.
     */
    @Override
    public String getLocalizedMessage() {
        return super.getLocalizedMessage() + " [Exit Status: " + exitStatus + "]";
    }
}
