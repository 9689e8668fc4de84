package net.lanmerex.icelib.licensing;

/**
 * What {@link Authorization#authorize(IceLicense)} found: a status, a message for the user and,
 * for {@link AuthorizedStatus#CATALOGS_NOT_AUTHORIZED}, the names of the catalogs that are not
 * covered (a String[]).
 */
public class AuthorizationResult {

	private final AuthorizedStatus status;
	private final String message;
	private final Object result;

	public AuthorizationResult(AuthorizedStatus status, String message, Object result) {
		this.status = status;
		this.message = message;
		this.result = result;
	}

	public AuthorizedStatus getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Object getResult() {
		return result;
	}
}
