package net.lanmerex.icelib.licensing;

/**
 * The outcome of judging a licence.
 */
public enum AuthorizedStatus {
	/** The licence is valid for this version. */
	AUTHORIZED,
	/** There is no licence, or it is not valid. */
	NOT_AUTHORIZED,
	/** The licence is valid but does not cover every catalog that is shown. */
	CATALOGS_NOT_AUTHORIZED
}
