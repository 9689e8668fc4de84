package net.lanmerex.icelib.licensing;

/**
 * What the program lets the licence check do.
 */
public interface AuthCallback {

	/** Called before the program is shut down for lack of a licence. */
	void preShutDown();

	/** Opens the support panel. */
	void openSupportPanel();

	/** Shows the licence agreement. */
	void showLicenceAgreement();

	/**
	 * Tells support that a licence was refused.
	 *
	 * @return true when the notice was sent
	 */
	boolean sendFailedAuthToServer(String name, String email, String company, String version);
}
