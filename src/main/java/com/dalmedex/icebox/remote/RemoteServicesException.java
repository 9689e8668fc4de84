/*
 * Unchecked exception whose constructors each pass their arguments unchanged to the matching
 * RuntimeException constructor.
 */
package com.dalmedex.icebox.remote;

public class RemoteServicesException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RemoteServicesException() {
	}

	/**
	 * As in Throwable, passing false for either flag turns off suppressed-exception recording or
	 * stack-trace capture.
	 */
	public RemoteServicesException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public RemoteServicesException(String message, Throwable cause) {
		super(message, cause);
	}

	public RemoteServicesException(String message) {
		super(message);
	}

	public RemoteServicesException(Throwable cause) {
		super(cause);
	}

}
