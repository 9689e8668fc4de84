package com.dalmedex.iceagent.api;

/**
 * Where and how to reach the licence agent (ICEagent). The transport URL is "tls_socket:host:port"
 * (TLS) or "socket:host:port" (plain); the agent runs on this machine, so the host must be a
 * loopback address. Times are in milliseconds.
 */
public class AgentConnectionParams {
	public static final String DEFAULT_TRANSPORT_URL = "tls_socket:127.0.0.1:52561";

	private String transportUrl = DEFAULT_TRANSPORT_URL;
	private int socketConnectTimeout = 15000;
	private int verificationTimeout = 10000;
	private int maxConnectAttempts = 3;
	private long connectRetryInterval = 1000L;

	public String getTransportUrl() {
		return transportUrl;
	}

	public void setTransportUrl(String transportUrl) {
		this.transportUrl = transportUrl;
	}

	public int getSocketConnectTimeout() {
		return socketConnectTimeout;
	}

	public void setSocketConnectTimeout(int socketConnectTimeout) {
		this.socketConnectTimeout = socketConnectTimeout;
	}

	/**
	 * How long the agent has to answer the greeting, and each request after it.
	 */
	public int getVerificationTimeout() {
		return verificationTimeout;
	}

	public void setVerificationTimeout(int verificationTimeout) {
		this.verificationTimeout = verificationTimeout;
	}

	public int getMaxConnectAttempts() {
		return maxConnectAttempts;
	}

	public void setMaxConnectAttempts(int maxConnectAttempts) {
		this.maxConnectAttempts = maxConnectAttempts;
	}

	public long getConnectRetryInterval() {
		return connectRetryInterval;
	}

	public void setConnectRetryInterval(long connectRetryInterval) {
		this.connectRetryInterval = connectRetryInterval;
	}
}
