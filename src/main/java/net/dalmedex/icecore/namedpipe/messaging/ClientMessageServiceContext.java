package net.dalmedex.icecore.namedpipe.messaging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of a {@link ClientMessageService}.
 */
public class ClientMessageServiceContext extends MessageServiceContext {

	/** Milliseconds a client keeps trying to reach a server that does not answer yet. */
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;

	/** Milliseconds a client waits for the server to accept it once connected. */
	public static final int DEFAULT_VERIFICATION_TIMEOUT = 10000;

	private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private int verificationTimeout = DEFAULT_VERIFICATION_TIMEOUT;
	private Set<String> forgedCommandPackages = Collections.emptySet();

	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * @param connectTimeout milliseconds to keep trying to reach the server
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getVerificationTimeout() {
		return verificationTimeout;
	}

	/**
	 * @param verificationTimeout milliseconds to wait for the server to accept the connection
	 */
	public void setVerificationTimeout(int verificationTimeout) {
		this.verificationTimeout = verificationTimeout;
	}

	public Set<String> getForgedCommandPackages() {
		return forgedCommandPackages;
	}

	/**
	 * @param forgedCommandPackages the packages searched for classes annotated as forged command
	 *        invokeables, which the other side may then create by their names
	 */
	public void setForgedCommandPackages(Set<String> forgedCommandPackages) {
		this.forgedCommandPackages = forgedCommandPackages == null
				? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new HashSet<String>(forgedCommandPackages));
	}
}
