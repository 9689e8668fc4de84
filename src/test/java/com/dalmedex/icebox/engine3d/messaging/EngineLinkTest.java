/*
 * Starts the program's message server on a free loopback port before each test and lets each test
 * connect a client that acts as the engine; its create listener queues the SET_SUN and DES_ENT
 * commands it is sent and opens a latch once each command is set up. Tests then send commands in
 * both directions and check the fields that arrive, and the last test turns the roles round, with
 * the engine as server and the program as client. Every wait is bounded, so a broken link fails a
 * test rather than hanging it.
 */
package com.dalmedex.icebox.engine3d.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point3f;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.DestroyEntityOrLightCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.DisplayManufacturingInfoCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SceneGraphTransmitterBroadcastCommandInvokersContext;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SceneGraphTransmitterCommandInvokersContext;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.SetSunTimeAndPositionCommandInvoker;
import com.dalmedex.icebox.engine3d.messaging.enginestandin.EngineGripTweaker;
import com.dalmedex.icebox.engine3d.multiplayer.Player;
import com.dalmedex.icebox.icecore.tweaker.GripData;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerCommandInvoker;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerData;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.CommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.command.CommandInvokersContext;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The link between the program and the 3D engine over loopback. The program's server is built as
 * RemoteServer builds it (its broadcast invokers context and its create listener), without
 * RemoteServer's event listeners, which refresh the open plan and need the running program; the
 * test plays the engine with a client message service.
 */
public class EngineLinkTest {

	/**
	 * Used as the message service name by every server and client in this class.
	 */
	private static final String SERVICE = "ICE-engine-link-test";

	private BasicMessageServiceServer server;
	private ClientMessageService engine;
	/**
	 * Chosen anew by freeLoopbackPort for each test; the engine client dials the same number.
	 */
	private int port;

	/** Commands the program sent to the engine, by type. */
	private final BlockingQueue<MessageData> destroyedEntities = new ArrayBlockingQueue<MessageData>(16);
	/**
	 * Opened by the engine's create listener on its first request for DES_ENT, which tests take as
	 * the sign that the link is up before they send; ArrayBlockingQueue.add throws once a queue
	 * holds 16 unread entries.
	 */
	private final CountDownLatch destroyCommandCreated = new CountDownLatch(1);
	private final BlockingQueue<MessageData> sunSettings = new ArrayBlockingQueue<MessageData>(16);
	private final CountDownLatch sunCommandCreated = new CountDownLatch(1);

	/** The engine asks the program for a world position (an engine-to-program command). */
	private static class WorldPositionRequest extends AbstractCommandInvoker {
		/**
		 * Sends the caller under C and returns the float array that the answer holds under P.
		 */
		float[] ask(String caller) throws CommandInvokeException {
			MessageData data = new MessageData();
			data.putString("C", caller);
			return getProxy().invoke(data).getFloatArray("P");
		}

		public String getType() {
			return "WRLD_POS";
		}
	}

	/** The engine tells the program that a player joined, with the player's colour. */
	private static class PlayerConnectedRequest extends AbstractCommandInvoker {
		/**
		 * Packs the identifier, a fixed engine name, the numeric identifier under FID and the
		 * colour, and ignores any return data.
		 */
		void connect(String identifier, long flurryIdentifier, float[] color) throws CommandInvokeException {
			MessageData data = new MessageData();
			data.putString("IDENTIFIER", identifier);
			data.putString("ENG", "Unigine");
			data.putLong("FID", flurryIdentifier);
			data.putFloatArray("COLOR", color);
			getProxy().invoke(data);
		}

		public String getType() {
			return "PLAYER_CONNECTED";
		}
	}

	@Before
	public void startTheProgramsServer() throws Exception {
		port = freeLoopbackPort();
		ServerMessageServiceContext context = new ServerMessageServiceContext();
		context.setMessageServiceName(SERVICE);
		context.setTransportUri("socket:127.0.0.1:" + port);
		// the invokers only use their transmitter to ask whether it closed after a failure
		context.setBroadcastCommandInvokersContext(new SceneGraphTransmitterBroadcastCommandInvokersContext(null));
		// Started before any test body runs, so connectEngine finds a listening server on the
		// port.
		server = new BasicMessageServiceServer(null, context, new SceneGraphTransmitterCreateListener());
		server.start();
	}

	@After
	public void closeBothEnds() {
		// Either end may be null if its setup failed or no engine was connected; the engine is
		// closed before the server it talks to.
		if (engine != null) {
			engine.close();
		}
		if (server != null) {
			server.close();
		}
	}

	private void connectEngine(ClientMessageServiceContext context) throws Exception {
		context.setMessageServiceName(SERVICE);
		context.setTransportUri("socket:127.0.0.1:" + port);
		// Bounds the connect and verification waits at 3000 each, inside each test's 20000
		// millisecond JUnit timeout.
		context.setConnectTimeout(3000);
		context.setVerificationTimeout(3000);
		engine = new ClientMessageService(null, new CreateListener() {
			public MessageCreateable create(String type) {
				// Each latch opens on the first request for its type, before the invokeable is
				// handed back.
				if ("SET_SUN".equals(type)) {
					sunCommandCreated.countDown();
					return recorder(type, sunSettings);
				}
				// Any type other than SET_SUN and DES_ENT gets no handler from this listener, only
				// null.
				if (!"DES_ENT".equals(type)) {
					return null;
				}
				destroyCommandCreated.countDown();
				return new AbstractCommandInvokeable() {
					public void invoke(MessageData data, MessageData returnData) {
						destroyedEntities.add(data);
					}

					public String getType() {
						return "DES_ENT";
					}
				};
			}
		}, context);
		engine.start();
	}

	/**
	 * Builds an invokeable of the given type that only queues each message it receives and writes
	 * nothing into returnData.
	 */
	private static AbstractCommandInvokeable recorder(final String type, final BlockingQueue<MessageData> received) {
		return new AbstractCommandInvokeable() {
			public void invoke(MessageData data, MessageData returnData) {
				received.add(data);
			}

			public String getType() {
				return type;
			}
		};
	}

	@Test(timeout = 20000)
	public void engineAndProgramExchangeCommandsBothWays() throws Exception {
		final WorldPositionRequest request = new WorldPositionRequest();
		ClientMessageServiceContext context = new ClientMessageServiceContext();
		context.setCommandInvokersContext(new CommandInvokersContext<CommandInvoker>() {
			public Iterable<CommandInvoker> createCommandInvokers() {
				return Collections.<CommandInvoker>singletonList(request);
			}
		});
		connectEngine(context);

		// engine -> program: answered by the program's GetWorldPositionCommandInvokeable
		assertArrayEquals(new float[] { 0, 10, 5 }, request.ask("34"), 0f);
		assertArrayEquals(new float[] { 0, 0, 0 }, request.ask("unknown"), 0f);

		// program -> engine: the broadcast invoker RemoteSceneGraphTransmitter.destroyEntityOrLight uses
		assertTrue(destroyCommandCreated.await(5, TimeUnit.SECONDS));
		server.getBroadcastCommand(DestroyEntityOrLightCommandInvoker.class).destroyEntity(4711L);
		MessageData destroyed = destroyedEntities.poll(5, TimeUnit.SECONDS);
		assertNotNull("the engine received no DES_ENT command", destroyed);
		// The entity id passes through as ID; CID is only checked to be present.
		assertEquals(4711L, destroyed.getLong("ID"));
		assertTrue(destroyed.containsLong("CID"));
	}

	@Test(timeout = 20000)
	public void playerConnectedFromTheEngineKeepsItsColor() throws Exception {
		final PlayerConnectedRequest request = new PlayerConnectedRequest();
		ClientMessageServiceContext context = new ClientMessageServiceContext();
		context.setCommandInvokersContext(new CommandInvokersContext<CommandInvoker>() {
			public Iterable<CommandInvoker> createCommandInvokers() {
				return Collections.<CommandInvoker>singletonList(request);
			}
		});
		connectEngine(context);

		request.connect("headset", 42L, new float[] { 1f, 0.5f, 0f });
		// The player is looked up by the FID number sent, not by the IDENTIFIER string.
		Player player = Player.getPlayer(42L);
		assertNotNull("the program registered no player", player);
		assertArrayEquals(new float[] { 1f, 0.5f, 0f }, player.color, 0f);
	}

	@Test(timeout = 20000)
	public void forgedGripTweakerCommandReachesTheEngineWithItsData() throws Exception {
		ClientMessageServiceContext context = new ClientMessageServiceContext();
		// Lets the client find EngineGripTweaker by package, so the forged GRP_TWK command has an
		// engine end; CALLS is static, so it is emptied before connecting.
		context.setForgedCommandPackages(Collections.singleton(EngineGripTweaker.class.getPackage().getName()));
		EngineGripTweaker.CALLS.clear();
		connectEngine(context);
		assertTrue(destroyCommandCreated.await(5, TimeUnit.SECONDS)); // the engine's connection is open

		GripData grip = new GripData();
		grip.setName("handle");
		grip.setPos(new Point3f(1f, 2f, 3f));
		grip.setColor(new Color(255, 0, 0, 128));
		grip.setDimension(2.5f);
		GripTweakerData tweak = new GripTweakerData();
		tweak.setUniqueId(99L);
		tweak.add(grip);
		tweak.setMin(new Point3f(-1f, -1f, 0f));
		tweak.setMax(new Point3f(4f, 5f, 6f));

		// as RemoteServer.getTweakerCommandInvoker gets it
		server.getForgedBroadcastCommand(GripTweakerCommandInvoker.class).update(7L, 99L, Collections.singleton(tweak));

		// Each call arrives as name, client id, unique id and the tweaker set, in the order
		// EngineGripTweaker stores them.
		Object[] call = EngineGripTweaker.CALLS.poll(5, TimeUnit.SECONDS);
		assertNotNull("the engine received no GRP_TWK call", call);
		assertEquals("update", call[0]);
		assertEquals(7L, call[1]);
		assertEquals(99L, call[2]);
		@SuppressWarnings("unchecked")
		Set<GripTweakerData> received = (Set<GripTweakerData>) call[3];
		assertEquals(1, received.size());
		GripTweakerData data = received.iterator().next();
		assertEquals(99L, data.getUniqueId());
		assertEquals(new Point3f(4f, 5f, 6f), data.getMax());
		assertEquals(1, data.getGripData().size());
		GripData receivedGrip = data.getGripData().iterator().next();
		assertEquals("handle", receivedGrip.getName());
		assertEquals(new Point3f(1f, 2f, 3f), receivedGrip.getPos());
		// The alpha of 128 is part of Color equality, so the transparency must survive the
		// transfer too.
		assertEquals(new Color(255, 0, 0, 128), receivedGrip.getColor());
		assertEquals(2.5f, receivedGrip.getDimension(), 0f);
	}

	@Test(timeout = 20000)
	public void sunTimeReachesTheEngineWithMonthAndMinutes() throws Exception {
		connectEngine(new ClientMessageServiceContext());
		assertTrue(sunCommandCreated.await(5, TimeUnit.SECONDS)); // the engine's end of the command is there

		// as RemoteSceneGraphTransmitter.setSunTimeAndPosition sends it
		server.getBroadcastCommand(SetSunTimeAndPositionCommandInvoker.class).setSunTimeAndPosition(2024, 6, 21, 14, 30, 15,
				-5, 40.5, -74.25);

		MessageData sun = sunSettings.poll(5, TimeUnit.SECONDS);
		assertNotNull("the engine received no SET_SUN command", sun);
		// Month 6 arrives as an int under M, while minute 30, hour 14 and the seventh argument -5
		// arrive as doubles under MI, H and G.
		assertEquals(6, sun.getInt("M"));
		assertEquals(30.0, sun.getDouble("MI"), 0.0);
		assertEquals(14.0, sun.getDouble("H"), 0.0);
		assertEquals(-5.0, sun.getDouble("G"), 0.0);
	}

	@Test(timeout = 20000)
	public void manufacturingInfoReachesTheEngineWithImageFlagAndHeight() throws Exception {
		// here the engine is the server and the program connects to it, as RemoteClient builds its end
		final BlockingQueue<MessageData> shown = new ArrayBlockingQueue<MessageData>(4);
		final CountDownLatch infoCommandCreated = new CountDownLatch(1);
		// A second port, apart from the one the program's server from the Before method already
		// holds.
		int enginePort = freeLoopbackPort();
		ServerMessageServiceContext engineContext = new ServerMessageServiceContext();
		engineContext.setMessageServiceName(SERVICE);
		engineContext.setTransportUri("socket:127.0.0.1:" + enginePort);
		BasicMessageServiceServer engineServer = new BasicMessageServiceServer(null, new CreateListener() {
			public MessageCreateable create(String type) {
				if (!DisplayManufacturingInfoCommandInvoker.TYPE.equals(type)) {
					return null;
				}
				infoCommandCreated.countDown();
				return recorder(type, shown);
			}
		}, engineContext, MessageProtocol.DEFAULT);
		engineServer.start();
		ClientMessageService program = null;
		try {
			ClientMessageServiceContext context = new ClientMessageServiceContext();
			context.setMessageServiceName(SERVICE);
			context.setTransportUri("socket:127.0.0.1:" + enginePort);
			context.setConnectTimeout(3000);
			context.setVerificationTimeout(3000);
			// The program's own command invokers and create listener, as RemoteClient uses them,
			// with a null transmitter behind the invokers.
			context.setCommandInvokersContext(new SceneGraphTransmitterCommandInvokersContext(null));
			program = new ClientMessageService(null, context, new SceneGraphTransmitterCreateListener());
			program.start();
			// Waits until the engine has set up its DISPMANUINFO end before sending.
			assertTrue(infoCommandCreated.await(5, TimeUnit.SECONDS));

			// 2 by 3 opaque pixels, as RequestManufacturingInfoCommandInvocable loads an image
			byte[] rgba = new byte[2 * 3 * 4];
			// 24 bytes, four per pixel for 2 by 3 pixels, all set to 255.
			Arrays.fill(rgba, (byte) 255);
			// The engine is expected to read width 2 and height 3 from this TextureInfo and to see
			// HAS_IMAGE set.
			program.getCommand(DisplayManufacturingInfoCommandInvoker.class).send(12L, "Oak",
					new RemoteSceneGraphTransmitter.TextureInfo(12L, 1, 2, 3, rgba));

			MessageData info = shown.poll(5, TimeUnit.SECONDS);
			assertNotNull("the engine received no DISPMANUINFO command", info);
			assertEquals("Oak", info.getString(DisplayManufacturingInfoCommandInvoker.INFORMATION));
			assertTrue(info.getBoolean(DisplayManufacturingInfoCommandInvoker.HAS_IMAGE));
			assertEquals(2, info.getInt(DisplayManufacturingInfoCommandInvoker.WIDTH));
			assertEquals(3, info.getInt(DisplayManufacturingInfoCommandInvoker.HEIGHT));
		} finally {
			// closeBothEnds does not know this server and client, so they are closed here even
			// when an assertion fails.
			if (program != null) {
				program.close();
			}
			engineServer.close();
		}
	}

	private static int freeLoopbackPort() throws IOException {
		// Port 0 lets the system pick a free port, backlog 1, on loopback only; the socket closes
		// on return so the caller can bind the number.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}
