package net.dalmedex.icecore.namedpipe.messaging;

/**
 * Told of the life of a {@link MessageServiceServer}.
 */
public interface MessageServiceServerEventListener {

	/**
	 * @return the listener for the message service of a client that just connected
	 */
	MessageServiceEventListener getEventListenerForNewConnection();

	/** The server listens and accepts clients. */
	void serverReadyForConnections();

	/** The server could not listen at its address, or stopped listening because of a failure. */
	void serverConnectionFailed(Throwable throwable);

	/** A client connected but could not be taken on (refused or failed handshake). */
	void newClientConnectionFailed(Throwable throwable);

	/** The server closed. */
	void serverClosed();
}
