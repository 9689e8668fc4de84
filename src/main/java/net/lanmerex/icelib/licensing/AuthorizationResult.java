package net.lanmerex.icelib.licensing;

/**
 * What {@link Authorization#authorize(IceLicense)} found: a status and, for {@link AuthorizedStatus#CATALOGS_NOT_AUTHORIZED}, the names of the catalogs that are not
 * covered (a String[]).
 */
public class AuthorizationResult {

	private final AuthorizedStatus status;
	private final Object result;

	public AuthorizationResult(AuthorizedStatus status, Object result) {
		this.status = status;
		this.result = result;
	}

	public AuthorizedStatus getStatus() {
		return status;
	}

	public Object getResult() {
		return result;
	}
}
