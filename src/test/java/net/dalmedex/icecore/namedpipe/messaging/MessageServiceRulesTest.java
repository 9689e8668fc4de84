/*
 * Before each test, a server is started that builds one invokeable per command type. That
 * invokeable echoes its input, throws for FAIL, and for BLOCK signals that it has started and then
 * waits on a latch. Clients are built with the three shared Call instances as their command
 * invokers. Tests therefore call echo, failing and blocking directly and reach the server command
 * of the same type. The latches carry signals from the server's threads and listener to the test
 * thread. Teardown releases any blocked command before closing the client and the server.
 */
package net.dalmedex.icecore.namedpipe.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.exception.TransportUnavailableException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.ValueType;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageEnvelope;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the program's links (3D engine, ICEcad) rest on: typed message values, failures on the
 * other side, refused clients, and waiting invokers released when the link goes away. Services run
 * over a local pipe (a Unix-domain socket in a temporary folder).
 */
public class MessageServiceRulesTest {

	/**
	 * The service name both sides use; a client that gives any other name is refused.
	 */
	private static final String SERVICE = "rules-test";

	@Rule
	public TemporaryFolder pipes = new TemporaryFolder();

	private BasicMessageServiceServer server;
	private ClientMessageService client;
	/**
	 * Counted down by the server listener when a new client connection fails.
	 */
	private final CountDownLatch clientRefused = new CountDownLatch(1);
	/**
	 * Counted down on the server side once a BLOCK command has begun running.
	 */
	private final CountDownLatch blockedCommandStarted = new CountDownLatch(1);
	/**
	 * Lets a running BLOCK command return; teardown always counts it down.
	 */
	private final CountDownLatch releaseBlockedCommand = new CountDownLatch(1);

	/** The client's command; its type names the server's command that runs it. */
	private static class Call extends AbstractCommandInvoker {
		private final String type;

		Call(String type) {
			this.type = type;
		}

		/**
		 * Forwards the data to the proxy the client service attaches. The result is the answer, or
		 * the failure, of the server command with the same type.
		 */
		MessageData invoke(MessageData data) throws CommandInvokeException {
			return getProxy().invoke(data);
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * The same instances handed to the client through createCommandInvokers are the ones the tests
	 * invoke.
	 */
	private final Call echo = new Call("ECHO");
	private final Call failing = new Call("FAIL");
	private final Call blocking = new Call("BLOCK");

	@Before
	public void startServer() throws Exception {
		System.setProperty("icecore.pipe.dir", pipes.getRoot().getAbsolutePath());
		server = new BasicMessageServiceServer(new ServerListener(), new CreateListener() {
			// Called with each command type the server must handle. Copying the input into the
			// return data makes ECHO return what it was sent.
			public MessageCreateable create(final String type) {
				return new AbstractCommandInvokeable() {
					public void invoke(MessageData data, MessageData returnData) throws Exception {
						if ("FAIL".equals(type)) {
							throw new IllegalStateException("no plan is open");
						}
						if ("BLOCK".equals(type)) {
							blockedCommandStarted.countDown();
							// Waits at most 10 seconds, so a BLOCK that is never released still
							// lets the server thread finish.
							releaseBlockedCommand.await(10, TimeUnit.SECONDS);
						}
						returnData.putAll(data);
					}

					public String getType() {
						return type;
					}
				};
			}
		}, serverContext(), MessageProtocol.GOOGLE_PROTOBUF);
		server.start();
	}

	@After
	public void closeServices() {
		// Released first so a blocked server command cannot hold up closing.
		releaseBlockedCommand.countDown();
		if (client != null) {
			client.close();
		}
		server.close();
		System.clearProperty("icecore.pipe.dir");
	}

	private static ServerMessageServiceContext serverContext() {
		ServerMessageServiceContext context = new ServerMessageServiceContext();
		context.setMessageServiceName(SERVICE);
		context.setTransportUri("pipe:rules");
		return context;
	}

	/**
	 * Builds a client on the same pipe with the given service name and protocol, each timeout set
	 * to 2000 ms.
	 */
	private ClientMessageService client(String serviceName, MessageProtocol protocol) throws MessageException {
		ClientMessageServiceContext context = new ClientMessageServiceContext();
		context.setMessageServiceName(serviceName);
		context.setTransportUri("pipe:rules");
		context.setConnectTimeout(2000);
		context.setVerificationTimeout(2000);
		context.setCommandInvokersContext(new CommandInvokersContext<CommandInvoker>() {
			public Iterable<CommandInvoker> createCommandInvokers() {
				return java.util.Arrays.<CommandInvoker>asList(echo, failing, blocking);
			}
		});
		return new ClientMessageService(null, null, context, protocol);
	}

	@Test
	public void messageDataReadsOnlyTheTypeAValueWasPutWith() {
		MessageData data = new MessageData();
		// "N" is put as an int and "ID" as a long, both holding 3. Reading either one with another
		// type's getter must throw IllegalArgumentException.
		data.putInt("N", 3);
		data.putLong("ID", 3L);
		try {
			data.getLong("N");
			fail("an int read as a long");
		} catch (IllegalArgumentException expected) {
		}
		try {
			data.getString("ID");
			fail("a long read as a string");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// putValue checks the value's class against the declared ValueType, so a Long given as
			// INT is rejected.
			data.putValue("X", ValueType.INT, Long.valueOf(1));
			fail("a long stored as an int");
		} catch (IllegalArgumentException expected) {
		}
		// absent keys give defaults, whatever type is asked
		assertEquals(0, data.getInt("absent"));
		assertEquals(0d, data.getDouble("absent"), 0d);
		assertFalse(data.getBoolean("absent"));
		assertNull(data.getString("absent"));
		assertNull(data.getFloatArray("absent"));
		assertFalse(data.containsKey("absent"));
		// putting a key again replaces its type
		data.putString("N", "three");
		assertEquals("three", data.getString("N"));
		assertFalse(data.containsInt("N"));
	}

	@Test(timeout = 10000)
	public void typedValuesSurviveBothWireProtocols() throws Exception {
		MessageData data = new MessageData();
		// The text has a non-ASCII letter and the XML-special characters & < >, so any escaping or
		// recoding on the wire must be undone exactly.
		data.putString("S", "K\u00fcche & <Bad>");
		// A null string, an empty float array and an empty string inside an array are edge cases
		// that must come back as they went in.
		data.putString("NULL", null);
		data.putInt("I", -7);
		// 1L << 40 is 1099511627776, which is beyond int range, so any truncation to 32 bits would
		// show.
		data.putLong("L", 1L << 40);
		data.putFloat("F", 1.5f);
		data.putDouble("D", -2.25);
		data.putBoolean("B", true);
		data.putBytes("BY", new byte[] { 0, -1, 127 });
		data.putIntArray("IA", new int[] { 1, -2 });
		data.putLongArray("LA", new long[] { Long.MIN_VALUE });
		data.putFloatArray("FA", new float[0]);
		data.putDoubleArray("DA", new double[] { 0.5, Double.MAX_VALUE });
		data.putStringArray("SA", new String[] { "a", "" });
		// Each protocol encodes the envelope and decodes it again; the protocol's name prefixes
		// every assertion message.
		for (MessageProtocol protocol : MessageProtocol.values()) {
			MessageEnvelope envelope = new MessageEnvelope(MessageEnvelope.Kind.INVOKE);
			envelope.setProxyId(12);
			envelope.setRequestId(34);
			envelope.setType("ECHO");
			envelope.setData(data);
			MessageEnvelope read = protocol.decode(protocol.encode(envelope));
			MessageData back = read.getData();
			String p = protocol.name();
			assertEquals(p, 34, read.getRequestId());
			// Key sets and per-key types are checked before values, so a value that comes back
			// under another type fails here.
			assertEquals(p, data.keySet(), back.keySet());
			for (String key : data.keySet()) {
				assertEquals(p + " " + key, data.getValueType(key), back.getValueType(key));
			}
			assertEquals(p, "K\u00fcche & <Bad>", back.getString("S"));
			assertNull(p, back.getString("NULL"));
			assertEquals(p, -7, back.getInt("I"));
			assertEquals(p, 1L << 40, back.getLong("L"));
			assertEquals(p, 1.5f, back.getFloat("F"), 0f);
			assertEquals(p, -2.25, back.getDouble("D"), 0d);
			assertTrue(p, back.getBoolean("B"));
			assertArrayEquals(p, new byte[] { 0, -1, 127 }, back.getBytes("BY"));
			assertArrayEquals(p, new int[] { 1, -2 }, back.getIntArray("IA"));
			assertArrayEquals(p, new long[] { Long.MIN_VALUE }, back.getLongArray("LA"));
			assertEquals(p, 0, back.getFloatArray("FA").length);
			assertArrayEquals(p, new double[] { 0.5, Double.MAX_VALUE }, back.getDoubleArray("DA"), 0d);
			assertArrayEquals(p, new String[] { "a", "" }, back.getStringArray("SA"));
		}
	}

	@Test(timeout = 15000)
	public void aFailureOnTheOtherSideComesBackAsCommandInvokeException() throws Exception {
		client = client(SERVICE, MessageProtocol.GOOGLE_PROTOBUF);
		client.start();
		try {
			failing.invoke(new MessageData());
			fail("the remote failure was not reported");
		} catch (CommandInvokeException e) {
			// The reported message carries both the class name and the text of the exception
			// thrown by the server.
			assertTrue(e.getMessage(), e.getMessage().contains(IllegalStateException.class.getName()));
			assertTrue(e.getMessage(), e.getMessage().contains("no plan is open"));
		}
		// the failure answers only that call: the link still works
		MessageData data = new MessageData();
		data.putLong("ID", 5L);
		assertEquals(5L, echo.invoke(data).getLong("ID"));
	}

	@Test(timeout = 15000)
	public void aClientOfAnotherServiceOrProtocolIsRefused() throws Exception {
		try {
			client(SERVICE + "-other", MessageProtocol.GOOGLE_PROTOBUF).start();
			fail("a client of another service name was accepted");
		} catch (TransportUnavailableException e) {
			throw e;
		} catch (MessageException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("refused"));
		}
		// Waits up to 5 s for the server listener's newClientConnectionFailed callback.
		assertTrue("the server was not told of the refused client", clientRefused.await(5, TimeUnit.SECONDS));
		try {
			// Uses the right service name but XML, while the server speaks GOOGLE_PROTOBUF.
			client(SERVICE, MessageProtocol.XML).start();
			fail("a client speaking another protocol was accepted");
		} catch (TransportUnavailableException e) {
			throw e;
		} catch (MessageException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("refused"));
		}
	}

	@Test(timeout = 15000)
	public void aWaitingInvokerIsReleasedWhenTheServerCloses() throws Exception {
		client = client(SERVICE, MessageProtocol.GOOGLE_PROTOBUF);
		client.start();
		// Closes the server only once BLOCK is running on the server side, so the close happens
		// while the invoker waits for its answer. If BLOCK never starts, the server stays open and
		// the test ends by its timeout.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (blockedCommandStarted.await(5, TimeUnit.SECONDS)) {
						server.close();
					}
				} catch (InterruptedException e) {
					// the test fails by its timeout
				}
			}
		}).start();
		try {
			// Must throw CommandInvokeException when the link closes, rather than wait for an
			// answer that never comes.
			blocking.invoke(new MessageData());
			fail("the invocation answered although the server closed first");
		} catch (CommandInvokeException expected) {
		}
	}

	private class ServerListener implements MessageServiceServerEventListener {
		public MessageServiceEventListener getEventListenerForNewConnection() {
			return null;
		}

		public void serverReadyForConnections() {
		}

		public void serverConnectionFailed(Throwable throwable) {
		}

		/**
		 * A refused client shows up here, which is what clientRefused waits for.
		 */
		public void newClientConnectionFailed(Throwable throwable) {
			clientRefused.countDown();
		}

		public void serverClosed() {
		}
	}
}
