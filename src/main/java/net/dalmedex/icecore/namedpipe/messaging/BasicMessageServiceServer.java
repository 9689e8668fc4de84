/*
 * Listens at one transport address, runs each connecting client's handshake on its own daemon
 * thread, and opens an accepted client's service and keeps it in a shared list. start opens the
 * channel under lifecycleLock and starts the accept loop; acceptClients hands every socket to
 * acceptClient, which checks the hello, then registers and opens a ServerConnectionMessageService.
 * The broadcast invoker list is shared by all clients: services that are opening apply it through
 * bindBroadcastCommands, and getForgedBroadcastCommand appends to it. close runs once, then shuts
 * the channel and every registered service and releases the address.
 */
package net.dalmedex.icecore.namedpipe.messaging;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.ForgedBroadcastCommandSender;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.apache.log4j.Logger;

/**
 * A server listening at the context's transport URI. Each client that connects with the server's
 * service name and protocol gets a message service of its own, with the event listener the server
 * listener supplies; on it the commands of the context's invokers are created, and the broadcast
 * invokers (made once, from the broadcast context) are created too, so that they reach every
 * client.
 */
public class BasicMessageServiceServer implements MessageServiceServer {

	private static Logger logger = Logger.getLogger(BasicMessageServiceServer.class);

	private final MessageServiceServerEventListener serverEventListener;
	private final ServerMessageServiceContext context;
	private final MessageProtocol protocol;
	private final CreateListener createListener;
	private final MessageCreatableFactory createFactory;
	private final Transport.Address address;

	/**
	 * Copy-on-write because handshake threads iterate it in bindBroadcastCommands while
	 * getForgedBroadcastCommand may append.
	 */
	private final List<CommandInvoker> broadcastInvokers = new CopyOnWriteArrayList<CommandInvoker>();
	/**
	 * Guarded by its own monitor and holds one sender per invoker interface.
	 */
	private final Map<Class<?>, ForgedBroadcastCommandSender<?>> forgedBroadcasts = new HashMap<Class<?>, ForgedBroadcastCommandSender<?>>();
	/**
	 * Additions happen under lifecycleLock in acceptClient and removals come through
	 * connectionClosed; copy-on-write lets close and getForgedBroadcastCommand iterate while
	 * handshake threads add.
	 */
	private final List<ServerConnectionMessageService> connections = new CopyOnWriteArrayList<ServerConnectionMessageService>();

	/**
	 * Guards the changes to serverChannel and closed, so start, close and the registration of a
	 * new client are ordered against one another.
	 */
	private final Object lifecycleLock = new Object();
	private ServerSocketChannel serverChannel;
	/**
	 * Volatile so that the accept loop and clientFailed can read it without the lock.
	 */
	private volatile boolean closed;

	/**
	 * Uses the default protocol.
	 *
	 * @throws MessageException when the context has no usable transport URI
	 */
	public BasicMessageServiceServer(MessageServiceServerEventListener serverEventListener,
			ServerMessageServiceContext context, MessageCreatableFactory createFactory) throws MessageException {
		this(serverEventListener, context, MessageProtocol.DEFAULT, null, createFactory);
	}

	/**
	 * @throws MessageException when the context has no usable transport URI
	 */
	public BasicMessageServiceServer(MessageServiceServerEventListener serverEventListener, CreateListener createListener,
			ServerMessageServiceContext context, MessageProtocol protocol) throws MessageException {
		this(serverEventListener, context, protocol, createListener, null);
	}

	private BasicMessageServiceServer(MessageServiceServerEventListener serverEventListener,
			ServerMessageServiceContext context, MessageProtocol protocol, CreateListener createListener,
			MessageCreatableFactory createFactory) throws MessageException {
		if (context == null) {
			throw new MessageException("A message service server needs a context");
		}
		this.serverEventListener = serverEventListener;
		this.context = context;
		// A null protocol falls back to the default; refusal calls protocol.name(), so this field
		// must not be null.
		this.protocol = protocol == null ? MessageProtocol.DEFAULT : protocol;
		this.createListener = createListener;
		this.createFactory = createFactory;
		// A bad URI makes construction throw before anything listens.
		this.address = Transport.Address.parse(context.getTransportUri());
		CommandInvokersContext<? extends BroadcastCommandInvoker> broadcastContext = context.getBroadcastCommandInvokersContext();
		// The broadcast invokers are created once here, so every client shares the same invoker
		// instances.
		if (broadcastContext != null) {
			Iterable<? extends BroadcastCommandInvoker> invokers = broadcastContext.createCommandInvokers();
			if (invokers != null) {
				for (Object invoker : invokers) {
					broadcastInvokers.add((CommandInvoker) invoker);
				}
			}
		}
	}

	public void start() {
		synchronized (lifecycleLock) {
			// This also returns once the server is closed, so a closed server is never started
			// again.
			if (serverChannel != null || closed) {
				logger.warn("The " + context.getMessageServiceName() + " server was already started");
				return;
			}
			try {
				serverChannel = Transport.listen(address);
			} catch (MessageException e) {
				logger.error("The " + context.getMessageServiceName() + " server cannot listen at " + address, e);
				if (serverEventListener != null) {
					serverEventListener.serverConnectionFailed(e);
				}
				// serverChannel stays null after a failed listen, so a later start can try again.
				return;
			}
		}
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				acceptClients(serverChannel);
			}
		}, context.getMessageServiceName() + " server at " + address);
		// Daemon, so the accept loop does not keep the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
		logger.info("The " + context.getMessageServiceName() + " server listens at " + address);
		if (serverEventListener != null) {
			serverEventListener.serverReadyForConnections();
		}
	}

	private void acceptClients(ServerSocketChannel channel) {
		while (!closed) {
			final SocketChannel client;
			try {
				// When close shuts the channel, a blocked accept fails with a
				// ClosedChannelException (or a subclass of it), which ends the loop quietly.
				client = channel.accept();
			} catch (ClosedChannelException e) {
				return;
			} catch (IOException e) {
				// Any other accept error while the server is open is reported and shuts the whole
				// server down; after close it is ignored.
				if (!closed) {
					logger.error("The " + context.getMessageServiceName() + " server stopped accepting clients", e);
					if (serverEventListener != null) {
						serverEventListener.serverConnectionFailed(e);
					}
					close();
				}
				return;
			}
			// Each handshake gets its own thread, so a client that is slow to say hello cannot
			// hold up the accepting of others.
			Thread handshake = new Thread(new Runnable() {
				public void run() {
					acceptClient(client);
				}
			}, context.getMessageServiceName() + " server handshake");
			handshake.setDaemon(true);
			handshake.start();
		}
	}

	/**
	 * Checks the client's handshake and opens its service.
	 */
	private void acceptClient(SocketChannel client) {
		Transport.Connection connection = null;
		try {
			connection = new Transport.Connection(client);
			String refusal;
			// If the hello and the answer are not done within the timeout, the watchdog closes the
			// connection, the blocked read fails with an IOException, and the catch below handles
			// it.
			TimerTask watchdog = Transport.closeLater(connection, ServerMessageServiceContext.DEFAULT_VERIFICATION_TIMEOUT);
			try {
				String[] hello = Transport.readHello(connection);
				// The hello carries the protocol first and the service name second, in the order
				// refusal takes them.
				refusal = refusal(hello[0], hello[1]);
				// The answer is written even on a refusal, so the client gets the reason; a null
				// answer means the client is accepted.
				Transport.writeAnswer(connection, refusal);
			} finally {
				watchdog.cancel();
			}
			if (refusal != null) {
				throw new MessageException("Client " + connection.describePeer() + " refused: " + refusal);
			}
			MessageServiceEventListener listener = serverEventListener == null
					? null
					: serverEventListener.getEventListenerForNewConnection();
			ServerConnectionMessageService service = new ServerConnectionMessageService(this, listener, context,
					protocol, createListener, createFactory);
			// The closed check and the add share close's lock, so no service is added after close
			// has set its flag and taken its snapshot.
			synchronized (lifecycleLock) {
				if (closed) {
					throw new MessageException("The server closed while the client connected");
				}
				connections.add(service);
			}
			service.openOn(connection);
			logger.info("Client " + connection.describePeer() + " connected to the " + context.getMessageServiceName() + " server");
		} catch (IOException e) {
			// This closes the wrapped connection if one was built, else the raw socket.
			Transport.closeQuietly(connection != null ? connection : client);
			clientFailed(e);
		} catch (MessageException e) {
			Transport.closeQuietly(connection != null ? connection : client);
			clientFailed(e);
		} catch (RuntimeException e) {
			Transport.closeQuietly(connection != null ? connection : client);
			clientFailed(e);
		}
	}

	private String refusal(String clientProtocol, String clientServiceName) {
		String serviceName = context.getMessageServiceName() == null ? "" : context.getMessageServiceName();
		// The service name is checked before the protocol; for example, a server named "orders"
		// refuses a client asking for "billing" whatever protocol that client speaks.
		if (!serviceName.equals(clientServiceName)) {
			return "this server is the service '" + serviceName + "', not '" + clientServiceName + "'";
		}
		if (!protocol.name().equals(clientProtocol)) {
			return "this server speaks " + protocol + ", not " + clientProtocol;
		}
		return null;
	}

	private void clientFailed(Throwable cause) {
		logger.warn("A client could not connect to the " + context.getMessageServiceName() + " server", cause);
		// After close, failures of handshakes that were cut short are only logged, not reported to
		// the listener.
		if (serverEventListener != null && !closed) {
			serverEventListener.newClientConnectionFailed(cause);
		}
	}

	/**
	 * Creates the broadcast commands on a client's service that is opening.
	 */
	void bindBroadcastCommands(ServerConnectionMessageService service) throws MessageException {
		for (CommandInvoker invoker : broadcastInvokers) {
			invoker.createCommand(service);
		}
	}

	void connectionClosed(ServerConnectionMessageService service) {
		connections.remove(service);
	}

	public void close() {
		synchronized (lifecycleLock) {
			if (closed) {
				return;
			}
			// Only the flag is set under the lock; the closes and listener calls below run without
			// holding it.
			closed = true;
		}
		Transport.closeQuietly(serverChannel);
		// This iterates a copy, so the list can change while each service closes.
		for (ServerConnectionMessageService connection : new ArrayList<ServerConnectionMessageService>(connections)) {
			connection.close();
		}
		connections.clear();
		Transport.release(address);
		logger.info("The " + context.getMessageServiceName() + " server at " + address + " closed");
		if (serverEventListener != null) {
			serverEventListener.serverClosed();
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends CommandInvoker> T getBroadcastCommand(Class<T> commandClass) {
		// An invoker of exactly the requested class wins; otherwise the first instance of a
		// subtype in list order is returned, so asking for a superclass gives the first subclass
		// invoker unless one of that exact class exists.
		for (CommandInvoker invoker : broadcastInvokers) {
			if (invoker.getClass() == commandClass) {
				return (T) invoker;
			}
		}
		for (CommandInvoker invoker : broadcastInvokers) {
			if (commandClass.isInstance(invoker)) {
				return (T) invoker;
			}
		}
		return null;
	}

	public <T> T getForgedBroadcastCommand(Class<T> invokerInterface) {
		synchronized (forgedBroadcasts) {
			// Repeat calls for the same interface return the same sender's forged invoker.
			ForgedBroadcastCommandSender<?> existing = forgedBroadcasts.get(invokerInterface);
			if (existing != null) {
				return invokerInterface.cast(existing.getForgedInvoker());
			}
			ForgedBroadcastCommandSender<T> sender = new ForgedBroadcastCommandSender<T>(invokerInterface);
			// The sender is added to the list first, so services that open later get it through
			// bindBroadcastCommands; open services get it in the loop below, and a failure there
			// is only logged.
			broadcastInvokers.add(sender);
			forgedBroadcasts.put(invokerInterface, sender);
			for (ServerConnectionMessageService connection : connections) {
				if (connection.isOpen()) {
					try {
						sender.createCommand(connection);
					} catch (MessageException e) {
						logger.warn("Could not create forged command " + sender.getType() + " on the " + connection.getName(), e);
					}
				}
			}
			return sender.getForgedInvoker();
		}
	}
}
