package net.dalmedex.icecore.namedpipe.messaging;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

/**
 * The message service of one client connected to a {@link BasicMessageServiceServer}. It is
 * opened by the server once the client was accepted.
 */
class ServerConnectionMessageService extends AbstractMessageService<ServerMessageServiceContext> {

	private final BasicMessageServiceServer server;

	ServerConnectionMessageService(BasicMessageServiceServer server, MessageServiceEventListener eventListener,
			ServerMessageServiceContext context, MessageProtocol protocol, CreateListener createListener,
			MessageCreatableFactory createFactory) throws MessageException {
		super(eventListener, context, protocol, createListener, createFactory);
		this.server = server;
	}

	/**
	 * @throws MessageException always: the server opens its connections itself
	 */
	public void start() throws MessageException {
		throw new MessageException("The " + getName() + " is opened by its server");
	}

	void openOn(Transport.Connection connection) throws MessageException {
		beginStart();
		open(connection, null);
	}

	@Override
	void createMoreCommands() throws MessageException {
		server.bindBroadcastCommands(this);
	}

	@Override
	void closed() {
		server.connectionClosed(this);
	}
}
