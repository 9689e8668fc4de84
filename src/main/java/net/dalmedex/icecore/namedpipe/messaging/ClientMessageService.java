package net.dalmedex.icecore.namedpipe.messaging;

import java.io.IOException;
import java.util.TimerTask;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.DefaultForgedCommandContext;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.ForgedCommandRegistry;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.exception.TransportUnavailableException;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.apache.log4j.Logger;

/**
 * The message service of a client: it connects to a server at the context's transport URI,
 * introduces itself with its service name and protocol, and once accepted creates the commands of
 * the context's invokers. Objects the server creates are made by the create listener (or
 * factory), or are forged command invokeables of the context's forged command packages.
 */
public class ClientMessageService extends AbstractMessageService<ClientMessageServiceContext> {

	private static Logger logger = Logger.getLogger(ClientMessageService.class);

	private final Transport.Address address;

	/**
	 * @throws MessageException when the context has no usable transport URI
	 */
	public ClientMessageService(MessageServiceEventListener eventListener, CreateListener createListener,
			ClientMessageServiceContext context, MessageProtocol protocol) throws MessageException {
		super(eventListener, context, protocol, createListener, null);
		this.address = Transport.Address.parse(context.getTransportUri());
	}

	/**
	 * Uses the default protocol.
	 *
	 * @throws MessageException when the context has no usable transport URI
	 */
	public ClientMessageService(MessageServiceEventListener eventListener, CreateListener createListener,
			ClientMessageServiceContext context) throws MessageException {
		this(eventListener, createListener, context, MessageProtocol.DEFAULT);
	}

	/**
	 * Uses the default protocol.
	 *
	 * @throws MessageException when the context has no usable transport URI
	 */
	public ClientMessageService(MessageServiceEventListener eventListener, ClientMessageServiceContext context,
			MessageCreatableFactory createFactory) throws MessageException {
		super(eventListener, context, MessageProtocol.DEFAULT, null, createFactory);
		this.address = Transport.Address.parse(context.getTransportUri());
	}

	/**
	 * Connects and opens the service.
	 *
	 * @throws TransportUnavailableException when no server answered before the connect timeout
	 * @throws MessageException when the server refused the service, did not answer before the
	 *         verification timeout, or a command could not be created
	 */
	public void start() throws MessageException {
		beginStart();
		ClientMessageServiceContext context = getContext();
		Transport.Connection connection = null;
		try {
			logger.info("Connecting the " + getName() + " to " + address);
			connection = Transport.connect(address, context.getConnectTimeout());
			verify(connection, context);
			ForgedCommandRegistry forged = context.getForgedCommandPackages().isEmpty()
					? null
					: new ForgedCommandRegistry(context.getForgedCommandPackages(), new DefaultForgedCommandContext());
			open(connection, forged);
		} catch (MessageException e) {
			abortStart(connection);
			throw e;
		} catch (RuntimeException e) {
			abortStart(connection);
			throw new MessageException("The " + getName() + " failed to start", e);
		}
		logger.info("The " + getName() + " is connected to " + address);
	}

	private void verify(Transport.Connection connection, ClientMessageServiceContext context) throws MessageException {
		TimerTask watchdog = Transport.closeLater(connection, context.getVerificationTimeout());
		String refusal;
		try {
			Transport.writeHello(connection, getProtocol(), context.getMessageServiceName());
			refusal = Transport.readAnswer(connection);
		} catch (IOException e) {
			throw new MessageException("The server at " + address + " did not accept the " + getName()
					+ " within " + context.getVerificationTimeout() + " ms", e);
		} finally {
			watchdog.cancel();
		}
		if (refusal != null) {
			throw new MessageException("The server at " + address + " refused the " + getName() + ": " + refusal);
		}
	}
}
