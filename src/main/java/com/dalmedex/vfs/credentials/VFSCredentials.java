package com.dalmedex.vfs.credentials;

/**
 * The password for a protected resource.
 */
public class VFSCredentials {
	private final String password;

	public VFSCredentials(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
