/*
 * Checked exception carrying a message and, optionally, the cause behind it.
 */
package net.dalmedex.icebox.palette.exceptions;

public class InvalidStampException extends Exception {
	public InvalidStampException(String message) {
		super(message);
	}
	public InvalidStampException(String message, Throwable cause) {
		super(message, cause);
	}
}
