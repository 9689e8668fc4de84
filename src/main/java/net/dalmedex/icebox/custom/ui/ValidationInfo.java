package net.dalmedex.icebox.custom.ui;

/**
 * The outcome of validating one value: how valid it is and the message shown for it in the
 * feedback list.
 */
public class ValidationInfo {

	public enum VALIDITY {
		PASS,
		WARNING,
		ERROR
	}

	private final VALIDITY validity;
	private final String message;

	public ValidationInfo(VALIDITY validity, String message) {
		this.validity = validity;
		this.message = message;
	}

	public VALIDITY getValidity() {
		return validity;
	}

	@Override
	public String toString() {
		return message;
	}
}
