/*
 * Runs one side of a proxy protocol over one connection. Each side registers its own objects under
 * numeric ids, sends CREATE, INVOKE, UPDATE, DELETE, DESTROY and CLOSE envelopes through the
 * protocol, and keeps counterparts of the proxies the other side created. A service moves once
 * through NEW, STARTING, OPEN, CLOSING and CLOSED: beginStart, then open on a connection whose
 * handshake is done, or abortStart when the start fails; shutdown acts only once, whatever thread
 * calls it. Outgoing invocations wait in pendingInvocations under their request id until the
 * reader thread completes them. The reader, dispatch, cleaner and calling threads share the proxy
 * maps, hence the concurrent maps and volatile fields.
 */
package net.dalmedex.icecore.namedpipe.messaging;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.ForgedCommandRegistry;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.ForgedCommandSender;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageEnvelope;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.apache.log4j.Logger;

/**
 * The work of a message service over one open connection.
 * <p>
 * A reader thread reads the messages. Answers to invocations wake the waiting invoker at once;
 * creations are made on the reader thread; everything else runs on one dispatch thread in arrival
 * order. While the dispatch thread itself waits for an answer (a command run for the other side
 * invoking a command there), invocations arriving meanwhile run on a pool, so that the other side
 * can call back.
 * <p>
 * Proxies of local objects that allow it ({@link Messageable#autoGcClean()}) hold their objects
 * weakly: once such an object is collected, a cleaner thread destroys its proxy on the other side,
 * unless proxy cleaning was disabled. Invokers the service creates from its context's command
 * invokers context are kept by the service.
 */
abstract class AbstractMessageService<C extends MessageServiceContext> implements MessageService<C> {

	private static Logger logger = Logger.getLogger(AbstractMessageService.class);

	/**
	 * Shared by every service in the program, so each name gets its own number; the first service
	 * whose context has no name is called "message service #1".
	 */
	private static final AtomicInteger SERVICE_NUMBERS = new AtomicInteger();

	private enum State {
		NEW, STARTING, OPEN, CLOSING, CLOSED
	}

	private final MessageServiceEventListener eventListener;
	private final C context;
	private final MessageProtocol protocol;
	private final CreateListener createListener;
	private final MessageCreatableFactory createFactory;
	private final String name;

	private final Object stateLock = new Object();
	/**
	 * Written only while holding stateLock but read without it; volatile so that the reader, the
	 * cleaner and callers see a change at once.
	 */
	private volatile State state = State.NEW;
	private volatile Transport.Connection connection;
	private volatile ForgedCommandRegistry forgedCommands;
	/**
	 * When false, the cleaner still drops the entries of collected objects but no longer sends
	 * DESTROY for them.
	 */
	private volatile boolean proxyCleaning = true;

	/**
	 * Both counters start at 0 and hand out 1, 2, 3 and so on, so this side never uses request id
	 * 0; an incoming invocation carrying id 0 gets no answer (see runInvocation).
	 */
	private final AtomicLong proxyIds = new AtomicLong();
	private final AtomicLong requestIds = new AtomicLong();
	/**
	 * Keyed by proxy id. localProxies holds proxies created here and remoteProxies the
	 * counterparts of proxies the other side created. Each side numbers its own proxies, so an
	 * envelope's sender-owned flag picks the map.
	 */
	private final Map<Long, LocalEntry> localProxies = new ConcurrentHashMap<Long, LocalEntry>();
	private final Map<Long, RemoteEntry> remoteProxies = new ConcurrentHashMap<Long, RemoteEntry>();
	private final Map<Long, PendingInvocation> pendingInvocations = new ConcurrentHashMap<Long, PendingInvocation>();
	/**
	 * Held weakly and keyed by the invoker's concrete class, so registering a command does not
	 * keep it alive. ownedInvokers keeps the context's invokers alive. Not thread-safe on its own;
	 * every use synchronizes on the map.
	 */
	private final Map<Class<?>, WeakReference<CommandInvoker>> commands = new LinkedHashMap<Class<?>, WeakReference<CommandInvoker>>();
	private final List<CommandInvoker> ownedInvokers = new ArrayList<CommandInvoker>();
	/**
	 * One sender per forged interface, made on first request and kept for the life of the service;
	 * guarded by synchronizing on the map.
	 */
	private final Map<Class<?>, ForgedCommandSender<?>> forgedSenders = new LinkedHashMap<Class<?>, ForgedCommandSender<?>>();
	/**
	 * The garbage collector queues here the weak references of auto-cleaned local objects once
	 * those objects are collected; the cleaner thread drains the queue.
	 */
	private final ReferenceQueue<Messageable> collected = new ReferenceQueue<Messageable>();

	private ExecutorService orderedDispatcher;
	/**
	 * Recorded by the dispatcher's thread factory so that invoke can tell when it runs on the
	 * dispatch thread.
	 */
	private volatile Thread orderedDispatcherThread;
	/**
	 * True while the dispatch thread is blocked in invoke; the reader then sends incoming
	 * invocations to the pool, because the ordered queue is stuck behind the waiting task.
	 */
	private volatile boolean orderedDispatcherWaiting;
	private ExecutorService pooledDispatcher;
	private Thread readerThread;
	private Thread cleanerThread;

	AbstractMessageService(MessageServiceEventListener eventListener, C context, MessageProtocol protocol,
			CreateListener createListener, MessageCreatableFactory createFactory) throws MessageException {
		if (context == null) {
			throw new MessageException("A message service needs a context");
		}
		this.eventListener = eventListener;
		this.context = context;
		this.protocol = protocol == null ? MessageProtocol.DEFAULT : protocol;
		this.createListener = createListener;
		this.createFactory = createFactory;
		this.name = (context.getMessageServiceName() == null ? "message service" : context.getMessageServiceName())
				+ " #" + SERVICE_NUMBERS.incrementAndGet();
	}

	public C getContext() {
		return context;
	}

	MessageProtocol getProtocol() {
		return protocol;
	}

	MessageServiceEventListener getEventListener() {
		return eventListener;
	}

	String getName() {
		return name;
	}

	boolean isOpen() {
		return state == State.OPEN;
	}

	/**
	 * Marks the service as starting and tells the listener.
	 *
	 * @throws MessageException when the service was started before
	 */
	void beginStart() throws MessageException {
		// The check and the change happen under one lock, so of two concurrent starts only one
		// passes; only a NEW service may start.
		synchronized (stateLock) {
			if (state != State.NEW) {
				throw new MessageException("The " + name + " was already started");
			}
			state = State.STARTING;
		}
		if (eventListener != null) {
			eventListener.setMessageService(this);
			eventListener.messageServiceStarting();
		}
	}

	/**
	 * Gives up a start that failed before the service opened.
	 */
	void abortStart(Transport.Connection failedConnection) {
		// No threads have started yet, so the state goes straight to CLOSED without shutdown and
		// without telling the listener.
		Transport.closeQuietly(failedConnection);
		synchronized (stateLock) {
			state = State.CLOSED;
		}
	}

	/**
	 * Opens the service on a connection whose handshake is done: starts the threads, creates the
	 * commands of the context's invokers, and tells the listener the service started.
	 */
	void open(Transport.Connection openConnection, ForgedCommandRegistry forgedCommandRegistry) throws MessageException {
		this.connection = openConnection;
		this.forgedCommands = forgedCommandRegistry;
		final ThreadFactory dispatcherThreads = threads(name + " dispatcher");
		// A single-thread executor makes its thread lazily through this factory; recording the
		// thread here also tracks a replacement thread should the first one die.
		orderedDispatcher = Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = dispatcherThreads.newThread(runnable);
				orderedDispatcherThread = thread;
				return thread;
			}
		});
		// A cached pool makes threads as callbacks need them and reuses idle ones.
		pooledDispatcher = Executors.newCachedThreadPool(threads(name + " command"));
		// OPEN must be set before the threads start and before the commands below are created: the
		// cleaner loops only while OPEN, the reader treats an error as a crash only while OPEN,
		// and send refuses everything but CLOSE unless the service is OPEN.
		synchronized (stateLock) {
			state = State.OPEN;
		}
		readerThread = new Thread(new Runnable() {
			public void run() {
				readMessages();
			}
		}, name + " reader");
		readerThread.setDaemon(true);
		readerThread.start();
		cleanerThread = new Thread(new Runnable() {
			public void run() {
				cleanCollectedProxies();
			}
		}, name + " proxy cleaner");
		cleanerThread.setDaemon(true);
		cleanerThread.start();

		try {
			CommandInvokersContext<? extends CommandInvoker> invokersContext = context.getCommandInvokersContext();
			if (invokersContext != null) {
				Iterable<? extends CommandInvoker> invokers = invokersContext.createCommandInvokers();
				if (invokers != null) {
					for (Object invoker : invokers) {
						// Held strongly here because the commands map keeps invokers only weakly;
						// without this, the context's invokers could be collected and getCommand
						// would lose them.
						synchronized (ownedInvokers) {
							ownedInvokers.add((CommandInvoker) invoker);
						}
						((CommandInvoker) invoker).createCommand(this);
					}
				}
			}
			// Runs after the context's invokers. A failure in either step shuts the service down
			// and reaches the caller as a MessageException.
			createMoreCommands();
		} catch (MessageException e) {
			shutdown(false, false);
			throw e;
		} catch (RuntimeException e) {
			shutdown(false, false);
			throw new MessageException("Could not create the commands of the " + name, e);
		}
		// A CLOSE from the other side while the commands were being created may already have shut
		// the service down; in that case started is not reported after closed.
		if (eventListener != null && state == State.OPEN) {
			eventListener.messageServiceStarted();
		}
	}

	/**
	 * Creates the commands a subclass adds to those of the context; called while opening.
	 */
	void createMoreCommands() throws MessageException {
	}

	/**
	 * Called once the service closed or crashed.
	 */
	void closed() {
	}

	private static ThreadFactory threads(final String name) {
		return new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger();

			public Thread newThread(Runnable runnable) {
				// Threads are numbered per factory, giving names such as "<name> dispatcher 1" and
				// "<name> command 2".
				Thread thread = new Thread(runnable, name + " " + count.incrementAndGet());
				// Daemon threads do not keep the JVM running after the program ends.
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	// ------------------------------------------------------------ MessageService

	public void close() {
		// A close from this side: will-close is reported, CLOSE is sent, then closed is reported.
		shutdown(false, false);
	}

	@SuppressWarnings("unchecked")
	public <T extends CommandInvoker> T getCommand(Class<T> commandClass) {
		synchronized (commands) {
			// Tries the exact class first. Otherwise it takes the first live invoker, in
			// registration order, that is an instance of the class, so asking for an interface
			// finds its implementation. Returns null when none is registered or the one registered
			// was collected.
			WeakReference<CommandInvoker> exact = commands.get(commandClass);
			CommandInvoker invoker = exact == null ? null : exact.get();
			if (invoker == null) {
				for (WeakReference<CommandInvoker> reference : commands.values()) {
					CommandInvoker candidate = reference.get();
					if (commandClass.isInstance(candidate)) {
						invoker = candidate;
						break;
					}
				}
			}
			return (T) invoker;
		}
	}

	public <T> T getForgedCommand(Class<T> invokerInterface) {
		synchronized (forgedSenders) {
			ForgedCommandSender<?> sender = forgedSenders.get(invokerInterface);
			// A sender is made on first request and cached only when its command was created, so
			// after a failure a later call tries again.
			if (sender == null) {
				ForgedCommandSender<T> newSender = new ForgedCommandSender<T>(invokerInterface);
				try {
					newSender.createCommand(this);
				} catch (MessageException e) {
					throw new IllegalStateException("Cannot create forged command " + newSender.getType() + " on the " + name, e);
				}
				forgedSenders.put(invokerInterface, newSender);
				sender = newSender;
			}
			return invokerInterface.cast(sender.getForgedInvoker());
		}
	}

	@SuppressWarnings("unchecked")
	public <M extends Messageable> Proxy<M> createProxy(M messageable) {
		if (messageable == null) {
			throw new IllegalArgumentException("Cannot create a proxy of null");
		}
		// Ids start at 1.
		long id = proxyIds.incrementAndGet();
		String type = messageable.getType();
		BasicProxy<?> proxy;
		LocalEntry entry;
		// An invoker is also recorded under its concrete class; a second invoker of the same class
		// replaces the first in commands, while both keep their proxies.
		if (messageable instanceof CommandInvoker) {
			proxy = new CommandProxy(this, id, type);
			synchronized (commands) {
				commands.put(messageable.getClass(), new WeakReference<CommandInvoker>((CommandInvoker) messageable));
			}
		} else if (messageable instanceof DataMessageable) {
			proxy = new DataSyncProxy(this, id, true, type);
		} else {
			proxy = new BasicProxy<Messageable>(this, id, true, type);
		}
		// With auto gc cleaning only a weak reference is kept, queued on collected. Otherwise the
		// entry keeps the object alive until its proxy is destroyed or the service shuts down.
		if (messageable.autoGcClean()) {
			entry = new LocalEntry(proxy, new EntryReference(id, messageable, collected));
		} else {
			entry = new LocalEntry(proxy, messageable);
		}
		localProxies.put(Long.valueOf(id), entry);
		return (Proxy<M>) proxy;
	}

	public void disableProxyCleaning() {
		proxyCleaning = false;
	}

	// ------------------------------------------------------------ sending

	void send(MessageEnvelope envelope) throws MessageException {
		Transport.Connection current = connection;
		// shutdown sends CLOSE after leaving OPEN, so CLOSE alone may go out while CLOSING; any
		// other envelope needs an OPEN service and a connection.
		boolean closing = envelope.getKind() == MessageEnvelope.Kind.CLOSE && state == State.CLOSING;
		if ((state != State.OPEN && !closing) || current == null) {
			throw new MessageException("The " + name + " is not open; cannot send " + envelope);
		}
		try {
			current.writeFrame(protocol.encode(envelope));
		} catch (IOException e) {
			throw new MessageException("Could not send " + envelope + " on the " + name, e);
		}
	}

	/**
	 * Invokes a command and waits for its answer.
	 */
	MessageData invoke(CommandProxy proxy, MessageData data) throws CommandInvokeException {
		// Answers are completed only on the reader thread, so waiting there would block the one
		// thread that could wake the waiter.
		if (Thread.currentThread() == readerThread) {
			throw new CommandInvokeException("Command " + proxy.getType()
					+ " cannot wait for its answer on the thread that reads the answers of the " + name);
		}
		long requestId = requestIds.incrementAndGet();
		PendingInvocation pending = new PendingInvocation();
		// Registered before sending, so an answer that arrives at once finds its waiter.
		pendingInvocations.put(Long.valueOf(requestId), pending);
		try {
			MessageEnvelope envelope = proxy.envelope(MessageEnvelope.Kind.INVOKE, data);
			envelope.setRequestId(requestId);
			boolean onDispatcher = Thread.currentThread() == orderedDispatcherThread;
			// Lets the reader move invocations that arrive during the wait onto the pool, so the
			// other side can call back while this command waits.
			if (onDispatcher) {
				orderedDispatcherWaiting = true;
			}
			try {
				send(envelope);
			} catch (MessageException e) {
				// The finally below is not reached on this path, so the flag is cleared here.
				if (onDispatcher) {
					orderedDispatcherWaiting = false;
				}
				throw new CommandInvokeException("Could not send command " + proxy.getType(), e);
			}
			// When the service left OPEN during the send, no answer will be read, so the wait is
			// ended at once with null. complete ignores later calls, so this changes nothing if
			// shutdown already completed it.
			if (state != State.OPEN) {
				pending.complete(null);
			}
			MessageEnvelope response;
			try {
				response = pending.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new CommandInvokeException("Interrupted while waiting for the answer of command " + proxy.getType(), e);
			} finally {
				if (onDispatcher) {
					orderedDispatcherWaiting = false;
				}
			}
			if (response == null) {
				throw new CommandInvokeException("The " + name + " closed before command " + proxy.getType() + " answered");
			}
			if (response.getError() != null) {
				throw new CommandInvokeException("Command " + proxy.getType() + " failed on the other side: " + response.getError());
			}
			// A missing answer payload becomes empty data, so callers never receive null.
			return response.getData() == null ? new MessageData() : response.getData();
		} finally {
			// Removed whether the wait succeeded or not; an answer arriving later is then logged
			// as one nobody waits for.
			pendingInvocations.remove(Long.valueOf(requestId));
		}
	}

	/**
	 * Forgets a proxy destroyed on this side, and tells the other side when asked to.
	 */
	void proxyDestroyedLocally(BasicProxy<?> proxy, boolean notifyRemote) {
		Long id = Long.valueOf(proxy.getId());
		// isLocal picks the map, because the two sides' ids overlap.
		if (proxy.isLocal()) {
			localProxies.remove(id);
		} else {
			remoteProxies.remove(id);
		}
		// DESTROY is sent only while OPEN; during shutdown the other side learns of the end
		// through CLOSE or the broken connection.
		if (notifyRemote && state == State.OPEN) {
			try {
				send(proxy.envelope(MessageEnvelope.Kind.DESTROY, null));
			} catch (MessageException e) {
				logger.warn("Could not tell the other side that " + proxy + " was destroyed", e);
			}
		}
	}

	// ------------------------------------------------------------ receiving

	private void readMessages() {
		// Reads the connection captured when the thread starts; shutdown closes it, which makes
		// readFrame fail and ends this loop.
		Transport.Connection current = connection;
		try {
			while (true) {
				MessageEnvelope envelope = protocol.decode(current.readFrame());
				if (!receive(envelope)) {
					return;
				}
			}
		} catch (EOFException e) {
			// An end of stream while still OPEN means the other side vanished without CLOSE, so
			// this is a crash and no CLOSE is sent back. Once shutdown has begun, the same error
			// is expected and ignored.
			if (state == State.OPEN) {
				logger.warn("The other side of the " + name + " went away without closing");
				shutdown(true, true);
			}
		} catch (IOException e) {
			if (state == State.OPEN) {
				logger.error("The connection of the " + name + " broke", e);
				shutdown(true, true);
			}
		} catch (RuntimeException e) {
			// Any other failure, such as a decoding error, also counts as a crash. For a crash
			// shutdown never sends CLOSE, whatever remoteInitiated says.
			logger.error("Unexpected failure reading the " + name, e);
			shutdown(false, true);
		}
	}

	/**
	 * Handles one message on the reader thread.
	 *
	 * @return false when the other side closed
	 */
	private boolean receive(final MessageEnvelope envelope) {
		if (logger.isDebugEnabled()) {
			logger.debug(name + " received " + envelope);
		}
		switch (envelope.getKind()) {
		// Answers are completed here and never queued, so an invoker that blocks the dispatch
		// thread can still be woken.
		case RESPONSE: {
			PendingInvocation pending = pendingInvocations.get(Long.valueOf(envelope.getRequestId()));
			if (pending != null) {
				pending.complete(envelope);
			} else {
				logger.warn(name + " received an answer nobody waits for: " + envelope);
			}
			return true;
		}
		// shutdown runs on this thread before it returns false, which ends the read loop.
		case CLOSE:
			shutdown(true, false);
			return false;
		// Creations run on the reader thread, so a proxy is registered before any later INVOKE for
		// it is looked up below.
		case CREATE:
			receiveCreate(envelope);
			return true;
		case INVOKE: {
			// The entry is looked up on arrival. An invocation not marked sender-owned gets no
			// entry and is answered with an error.
			final RemoteEntry entry = envelope.isSenderOwned() ? remoteProxies.get(Long.valueOf(envelope.getProxyId())) : null;
			Runnable invocation = new Runnable() {
				public void run() {
					runInvocation(entry, envelope);
				}
			};
			// Goes to the pool only while the dispatch thread waits for an answer; otherwise
			// invocations keep arrival order.
			dispatch(invocation, orderedDispatcherWaiting);
			return true;
		}
		// UPDATE, DELETE and DESTROY keep arrival order on the dispatch thread.
		default:
			dispatch(new Runnable() {
				public void run() {
					receiveProxyMessage(envelope);
				}
			}, false);
			return true;
		}
	}

	private void dispatch(Runnable task, boolean onPool) {
		try {
			(onPool ? pooledDispatcher : orderedDispatcher).execute(task);
		} catch (RejectedExecutionException e) {
			logger.debug(name + " is closing; a message was dropped");
		}
	}

	/**
	 * Creates the local counterpart of a proxy the other side created.
	 */
	private void receiveCreate(final MessageEnvelope envelope) {
		String type = envelope.getType();
		long id = envelope.getProxyId();
		MessageCreateable created = null;
		try {
			created = createMessageable(type);
		} catch (RuntimeException e) {
			logger.error(name + " could not create an object of type " + type, e);
		}
		// A type nothing here can create, or a failing factory, makes this side send DESTROY back,
		// so the other side's proxy does not stay dangling.
		if (created == null) {
			logger.warn(name + " has nothing of type " + type + "; the other side's proxy is destroyed");
			refuseProxy(id, type);
			return;
		}
		// Data messageables get a syncing proxy; the false marks the proxy as owned by the other
		// side.
		final BasicProxy<?> proxy = created instanceof DataMessageable
				? new DataSyncProxy(this, id, false, type)
				: new BasicProxy<MessageCreateable>(this, id, false, type);
		try {
			created.setProxy(proxy);
		} catch (RuntimeException e) {
			logger.error(name + " could not give its proxy to the new " + type, e);
			refuseProxy(id, type);
			return;
		}
		final RemoteEntry entry = new RemoteEntry(proxy, created);
		// Registered before the data is delivered, so later messages for this id find the entry.
		remoteProxies.put(Long.valueOf(id), entry);
		if (created instanceof DataMessageable) {
			// The creation data is delivered on the dispatch thread, so it arrives before any
			// UPDATE queued after it.
			dispatch(new Runnable() {
				public void run() {
					deliverData(entry.messageable, Operation.CREATE, envelope.getData());
				}
			}, false);
		}
	}

	private MessageCreateable createMessageable(String type) {
		// Forged commands are tried first, then the factory, then the listener. When a factory is
		// set the listener is never asked, even if the factory returns null.
		ForgedCommandRegistry forged = forgedCommands;
		if (forged != null) {
			MessageCreateable created = forged.create(type);
			if (created != null) {
				return created;
			}
		}
		if (createFactory != null) {
			return createFactory.create(new MessageableCreationContext(type, this));
		}
		if (createListener != null) {
			return createListener.create(type);
		}
		return null;
	}

	private void refuseProxy(long id, String type) {
		MessageEnvelope destroy = new MessageEnvelope(MessageEnvelope.Kind.DESTROY);
		destroy.setProxyId(id);
		// Not sender-owned, so the receiving side looks the id up among its own local proxies (see
		// receiveProxyMessage).
		destroy.setSenderOwned(false);
		destroy.setType(type);
		try {
			send(destroy);
		} catch (MessageException e) {
			logger.warn("Could not refuse the proxy of type " + type, e);
		}
	}

	/**
	 * Handles an UPDATE, DELETE or DESTROY on the dispatch thread.
	 */
	private void receiveProxyMessage(MessageEnvelope envelope) {
		Long id = Long.valueOf(envelope.getProxyId());
		if (envelope.getKind() == MessageEnvelope.Kind.DESTROY) {
			// The sender-owned flag chooses the map. An unknown id, such as a second DESTROY for
			// the same proxy, is ignored.
			Entry entry = envelope.isSenderOwned() ? remoteProxies.remove(id) : localProxies.remove(id);
			if (entry == null) {
				return;
			}
			entry.proxy.markDestroyed();
			Messageable messageable = entry.messageable();
			if (messageable != null) {
				try {
					messageable.proxyDestroyed();
				} catch (RuntimeException e) {
					logger.error("Failure handling the destruction of " + entry.proxy, e);
				}
			}
			return;
		}
		Entry entry = envelope.isSenderOwned() ? remoteProxies.get(id) : localProxies.get(id);
		// An auto-cleaned object collected before its DESTROY went out gives null here and is only
		// logged.
		Messageable messageable = entry == null ? null : entry.messageable();
		if (messageable == null) {
			logger.warn(name + " received " + envelope + " for a proxy it does not know");
			return;
		}
		// Every kind but DELETE that reaches this point is delivered as an UPDATE.
		Operation operation = envelope.getKind() == MessageEnvelope.Kind.DELETE ? Operation.DELETE : Operation.UPDATE;
		deliverData(messageable, operation, envelope.getData());
	}

	private void deliverData(Messageable messageable, Operation operation, MessageData data) {
		if (!(messageable instanceof DataMessageable)) {
			logger.warn(name + " received data for " + messageable.getType() + ", which takes no data");
			return;
		}
		try {
			((DataMessageable) messageable).receiveData(operation, data == null ? new MessageData() : data);
		} catch (RuntimeException e) {
			logger.error("Failure receiving " + operation + " for " + messageable.getType(), e);
		}
	}

	/**
	 * Runs one invocation and sends its answer when one is asked for.
	 */
	private void runInvocation(RemoteEntry entry, MessageEnvelope envelope) {
		MessageData returnData = new MessageData();
		String error = null;
		// Two cases yield an error without running anything: an unknown proxy id, or an object
		// that is not an invokeable command.
		if (entry == null) {
			error = "No command is known for proxy " + envelope.getProxyId();
		} else if (!(entry.messageable instanceof AbstractCommandInvokeable)) {
			error = entry.messageable.getType() + " is not a command";
		} else {
			try {
				MessageData data = envelope.getData() == null ? new MessageData() : envelope.getData();
				((AbstractCommandInvokeable) entry.messageable).invoke(data, returnData);
			} catch (Throwable t) {
				error = t.getClass().getName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
				logger.error("Command " + entry.messageable.getType() + " failed", t);
			}
		}
		// Request id 0 asks for no answer. Only an unknown proxy is logged here, since a failing
		// command was already logged above.
		if (envelope.getRequestId() == 0) {
			if (error != null && entry == null) {
				logger.warn(name + ": " + error);
			}
			return;
		}
		MessageEnvelope response = new MessageEnvelope(MessageEnvelope.Kind.RESPONSE);
		response.setRequestId(envelope.getRequestId());
		response.setProxyId(envelope.getProxyId());
		// An answer carries either an error or data, never both; the invoker throws when the error
		// is set.
		if (error != null) {
			response.setError(error);
		} else {
			response.setData(returnData);
		}
		try {
			send(response);
		} catch (MessageException e) {
			logger.warn("Could not send the answer of " + envelope, e);
		}
	}

	// ------------------------------------------------------------ proxy cleaning

	private void cleanCollectedProxies() {
		while (state == State.OPEN) {
			Reference<? extends Messageable> reference;
			try {
				// The one-second timeout lets the loop recheck the state, so the thread ends soon
				// after the service leaves OPEN.
				reference = collected.remove(1000);
			} catch (InterruptedException e) {
				return;
			}
			// Only EntryReference instances carry the id of the entry to remove.
			if (!(reference instanceof EntryReference)) {
				continue;
			}
			Long id = Long.valueOf(((EntryReference) reference).id);
			// The entry is removed even when cleaning is disabled. It is null when the proxy was
			// already destroyed or the service shut down.
			LocalEntry entry = localProxies.remove(id);
			if (entry == null || !proxyCleaning) {
				continue;
			}
			// Marked destroyed before DESTROY goes out, so this side stops using the proxy even if
			// the send fails.
			entry.proxy.markDestroyed();
			try {
				send(entry.proxy.envelope(MessageEnvelope.Kind.DESTROY, null));
			} catch (MessageException e) {
				logger.debug("Could not destroy the collected " + entry.proxy, e);
			}
		}
	}

	// ------------------------------------------------------------ closing

	/**
	 * Closes the service once.
	 *
	 * @param remoteInitiated true when the other side closed or went away, so no CLOSE is sent
	 * @param crashed true when the connection broke instead of closing in order
	 */
	void shutdown(boolean remoteInitiated, boolean crashed) {
		synchronized (stateLock) {
			// Only the first call from OPEN or STARTING does the work; later calls return at once.
			// A service that never started just becomes CLOSED with no events.
			if (state != State.OPEN && state != State.STARTING) {
				if (state == State.NEW) {
					state = State.CLOSED;
				}
				return;
			}
			state = State.CLOSING;
		}
		// After a crash neither will-close nor CLOSE is attempted, since the connection is assumed
		// to be gone.
		if (!crashed) {
			notifyListener("will close", new Runnable() {
				public void run() {
					eventListener.messageServiceWillClose();
				}
			});
			if (!remoteInitiated) {
				try {
					send(new MessageEnvelope(MessageEnvelope.Kind.CLOSE));
				} catch (MessageException e) {
					logger.debug("Could not tell the other side that the " + name + " closes", e);
				}
			}
		}
		// Closing the connection unblocks the reader, which then sees the state is not OPEN and
		// ends quietly.
		Transport.closeQuietly(connection);
		// Completing every waiter with null makes each blocked invoke throw that the service
		// closed before its command answered.
		List<PendingInvocation> waiting = new ArrayList<PendingInvocation>(pendingInvocations.values());
		for (PendingInvocation pending : waiting) {
			pending.complete(null);
		}
		// Both executors are null when open never ran. Tasks already queued still run, but their
		// sends fail because the service is no longer OPEN.
		if (orderedDispatcher != null) {
			orderedDispatcher.shutdown();
			pooledDispatcher.shutdown();
		}
		// Both maps are marked and cleared without any DESTROY, since the connection is closed.
		for (LocalEntry entry : localProxies.values()) {
			entry.proxy.markDestroyed();
		}
		for (RemoteEntry entry : remoteProxies.values()) {
			entry.proxy.markDestroyed();
		}
		localProxies.clear();
		remoteProxies.clear();
		synchronized (stateLock) {
			state = State.CLOSED;
		}
		// The listener hears crashed or closed only after the state is CLOSED.
		if (crashed) {
			notifyListener("crashed", new Runnable() {
				public void run() {
					eventListener.messageServiceCrashed();
				}
			});
		} else {
			notifyListener("closed", new Runnable() {
				public void run() {
					eventListener.messageServiceClosed();
				}
			});
		}
		// The subclass hook runs last, after the listener.
		closed();
	}

	private void notifyListener(String event, Runnable call) {
		if (eventListener == null) {
			return;
		}
		// A failing listener is logged, so the rest of shutdown still runs.
		try {
			call.run();
		} catch (RuntimeException e) {
			logger.error("The listener of the " + name + " failed on '" + event + "'", e);
		}
	}

	// ------------------------------------------------------------ bookkeeping

	/**
	 * A proxy and the object it links.
	 */
	private abstract static class Entry {
		final BasicProxy<?> proxy;

		Entry(BasicProxy<?> proxy) {
			this.proxy = proxy;
		}

		abstract Messageable messageable();
	}

	/**
	 * A proxy created on this side; its object is held weakly when it may be cleaned.
	 */
	private static final class LocalEntry extends Entry {
		private final Messageable strong;
		private final EntryReference weak;

		LocalEntry(BasicProxy<?> proxy, Messageable strong) {
			super(proxy);
			this.strong = strong;
			this.weak = null;
		}

		LocalEntry(BasicProxy<?> proxy, EntryReference weak) {
			super(proxy);
			this.strong = null;
			this.weak = weak;
		}

		@Override
		Messageable messageable() {
			// Exactly one of strong and weak is set; a weak entry returns null once its object is
			// collected.
			return strong != null ? strong : weak.get();
		}
	}

	/**
	 * The counterpart of a proxy the other side created.
	 */
	private static final class RemoteEntry extends Entry {
		final MessageCreateable messageable;

		RemoteEntry(BasicProxy<?> proxy, MessageCreateable messageable) {
			super(proxy);
			this.messageable = messageable;
		}

		@Override
		Messageable messageable() {
			return messageable;
		}
	}

	/**
	 * Carries the proxy id because the referent is already cleared by the time the reference is
	 * dequeued.
	 */
	private static final class EntryReference extends WeakReference<Messageable> {
		final long id;

		EntryReference(long id, Messageable referent, ReferenceQueue<Messageable> queue) {
			super(referent, queue);
			this.id = id;
		}
	}

	/**
	 * An invocation waiting for its answer; a null answer means the service closed first.
	 */
	private static final class PendingInvocation {
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile MessageEnvelope response;

		/**
		 * The first call fills the answer and releases the latch; later calls, such as a null from
		 * shutdown after a real answer, are ignored.
		 */
		synchronized void complete(MessageEnvelope answer) {
			if (done.getCount() > 0) {
				response = answer;
				done.countDown();
			}
		}

		MessageEnvelope await() throws InterruptedException {
			// Blocks until complete runs; the volatile answer makes the value written by the
			// completing thread visible here.
			done.await();
			return response;
		}
	}
}
