package com.dalmedex.vfs.credentials;

import java.util.Map;

/**
 * Supplies the credentials for a protected resource.
 */
public interface VFSCredentialHandler {
	/**
	 * @param hints what is known of the resource (may be empty)
	 * @throws MissingCredentialException when the handler has no credentials for it
	 */
	public VFSCredentials getCredentials(Map<String, String> hints) throws MissingCredentialException;
}
