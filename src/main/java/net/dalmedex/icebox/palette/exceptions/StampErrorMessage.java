/*
 * Immutable pair of a typical name and an error message; the message must be non-empty, while the
 * name may be null.
 */
package net.dalmedex.icebox.palette.exceptions;

public class StampErrorMessage {	
	private final String typicalName;
	private final String errorMessage;
	
	public StampErrorMessage(String typicalName, String errorMessage) {
		// A null or empty message throws IllegalArgumentException; typicalName is not checked, so
		// toString can print null for it.
		if (errorMessage == null || errorMessage.isEmpty()) {
			throw new IllegalArgumentException("The 'errorMessage' argument cannot be null or empty!");
		}
		this.typicalName = (typicalName);
		this.errorMessage = (errorMessage);
	}
	
	public String getTypicalName() {
		return this.typicalName;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	
	@Override
	public String toString() {
		return "[Typical: " + this.typicalName + ", Error: " + this.errorMessage + "]";
	}
}
