/*
 * Unchecked exception for invalid user action input, such as text matching no DataType,
 * Render2DAction or RotationType value.
 */
package net.lanmerex.icelib.main.user.action;

public class UserActionException extends RuntimeException {
	private static final long serialVersionUID = -3044597132339562096L;
	
	public UserActionException(String message) {
		super(message);
	}

	public UserActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
