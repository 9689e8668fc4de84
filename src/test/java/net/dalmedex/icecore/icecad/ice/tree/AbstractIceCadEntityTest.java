/*
 * Checks that a point node destroyed while its entity is in the ICEcad clipboard keeps its message
 * proxy until the clipboard is cleared, and loses it then. A real server and client are started
 * over a local pipe so the node can hold a proxy made by the client. The app and the node
 * container are allocated without running their constructors, and the app's clipboard field is set
 * through reflection.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.icecad.ice.IceCadClipboard;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServerEventListener;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AbstractIceCadEntityTest {

	/**
	 * Gives each test its own temporary folder, which becomes the pipe directory through the
	 * icecore.pipe.dir property.
	 */
	@Rule
	public TemporaryFolder pipes = new TemporaryFolder();

	@BeforeClass
	public static void resources() {
		IceBoxApp.ICE_RESOURCES = new File("target/classes").getAbsolutePath();
		// Gives Solution an empty world attribute proxy map before any type or option is built.
		Solution.setWorldAttributeProxy(new HashMap());
	}

	/** An instance made without running its constructor, which would start ICEcad. */
	private static <T> T allocate(Class<T> type) throws Exception {
		// Reaches sun.misc.Unsafe through its theUnsafe field and calls allocateInstance. That
		// returns an object with every field at its default value and none of its constructor code
		// run.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
	}

	/**
	 * The timeout stops a hung pipe connection from stalling the run.
	 */
	@Test(timeout = 15000)
	public void anEntityDestroyedWhileInTheClipboardLosesItsProxyWhenTheClipboardIsCleared() throws Exception {
		System.setProperty("icecore.pipe.dir", pipes.getRoot().getAbsolutePath());
		ServerMessageServiceContext serverContext = new ServerMessageServiceContext();
		serverContext.setMessageServiceName("clipboard-test");
		serverContext.setTransportUri("pipe:clipboard");
		// The listener ignores every server event; the server only needs to exist so the client
		// can connect and create a proxy.
		BasicMessageServiceServer server = new BasicMessageServiceServer(new MessageServiceServerEventListener() {
			public MessageServiceEventListener getEventListenerForNewConnection() {
				return null;
			}
			public void serverReadyForConnections() {
			}
			public void serverConnectionFailed(Throwable throwable) {
			}
			public void newClientConnectionFailed(Throwable throwable) {
			}
			public void serverClosed() {
			}
		}, null, serverContext, MessageProtocol.GOOGLE_PROTOBUF);
		server.start();
		ClientMessageServiceContext clientContext = new ClientMessageServiceContext();
		clientContext.setMessageServiceName("clipboard-test");
		clientContext.setTransportUri("pipe:clipboard");
		// Connecting and verifying each wait at most 2000 ms.
		clientContext.setConnectTimeout(2000);
		clientContext.setVerificationTimeout(2000);
		ClientMessageService client = new ClientMessageService(null, null, clientContext, MessageProtocol.GOOGLE_PROTOBUF);
		try {
			client.start();
			IceCadIceApp app = allocate(IceCadIceApp.class);
			Field clipboardField = IceCadIceApp.class.getDeclaredField("clipboard");
			clipboardField.setAccessible(true);
			// Because the app skipped its constructor, its clipboard field stays null until this
			// line sets it.
			clipboardField.set(app, new IceCadClipboard(app));
			OptionObject option = new OptionObject("Part_Option");
			option.setDescription("Part");
			TypeObject type = new TypeObject("Part_Type");
			type.setPossibleOptions(new OptionObject[] { option }, new Vector<Float>(Arrays.asList(1f)));
			IceCadPointNode point = new IceCadPointNode(allocate(IceCadNodeContainer.class), null, new Point3f(5, 2, 0));
			// The copy listener links the point node, the entity and the app, so the clipboard can
			// reach the node when it is cleared.
			CopyListener copyListener = new CopyListener(point, new TransformableEntity("Part", type, option), app);
			point.setCopyListener(copyListener);
			point.setProxy(client.createProxy(point));
			// Puts the entity in the clipboard before the node is destroyed, which is the case
			// being tested.
			copyListener.addedToClipboard();

			point.destroy();
			assertNotNull("the proxy is kept while the entity is in the clipboard", point.getProxy());
			// Clearing the clipboard is the step expected to drop the proxy of the node that was
			// already destroyed.
			app.getClipboard().clear();

			assertNull(point.getProxy());
		}
		finally {
			// The client is closed before the server, and the property is cleared even if an
			// assertion fails.
			client.close();
			server.close();
			System.clearProperty("icecore.pipe.dir");
		}
	}
}
