package com.dalmedex.icebox.icecore.libraries.system.validation;

/**
 * The outcome of validating a value: whether it is valid, and if not, the message telling why.
 */
public class ValidationResult {

	/** The shared result for a valid value; it has no message. */
	public static final ValidationResult VALID = new ValidationResult(true, null);

	private final boolean valid;
	private final String errorMessage;

	public ValidationResult(boolean valid, String errorMessage) {
		this.valid = valid;
		this.errorMessage = errorMessage;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * @return why the value is invalid, or null for a valid value
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
