// Stand-in for the programs at the other end of the messaging link, which are hosts and are not
// built here: the ICEcad plug-in inside AutoCAD (the server that ICE's IceCadConnection connects
// to) and the separate 3D engine that SceneGraphTransmitter talks to (a server when ICE is the
// client, a client when ICE is the server).
// It is plain: it speaks the messaging protocol of net.dalmedex.icecore.namedpipe.messaging,
// creates a counterpart for every proxy the ICE side creates, keeps the data it receives, and
// answers every command with an empty reply. It draws, loads and computes nothing.
package net.dalmedex.icecore.namedpipe.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.DataMessageable;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServerEventListener;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

/**
 * The other end of a messaging link, as a server or as a client. Everything received is kept, in
 * order, as lines such as <code>INVOKE INIT {T=...}</code>, <code>CREATE PROG_BAR {...}</code> or
 * <code>UPDATE PROG_BAR {...}</code>.
 * <p>
 * Run it with: <code>server|client TRANSPORT_URI SERVICE_NAME [XML|GOOGLE_PROTOBUF]</code>, for
 * example <code>server socket:127.0.0.1:11000 ICEcad GOOGLE_PROTOBUF</code> for the ICEcad side.
 */
public class RemotePeerStandIn implements CreateListener, MessageServiceEventListener, MessageServiceServerEventListener {

	private final boolean server;
	private final String transportUri;
	private final String serviceName;
	private final MessageProtocol protocol;
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private BasicMessageServiceServer messageServer;
	private ClientMessageService messageClient;

	public RemotePeerStandIn(boolean server, String transportUri, String serviceName, MessageProtocol protocol) {
		this.server = server;
		this.transportUri = transportUri;
		this.serviceName = serviceName;
		this.protocol = protocol;
	}

	/**
	 * Listens (as a server) or connects (as a client).
	 */
	public void start() throws MessageException {
		if (server) {
			ServerMessageServiceContext context = new ServerMessageServiceContext();
			context.setTransportUri(transportUri);
			context.setMessageServiceName(serviceName);
			messageServer = new BasicMessageServiceServer(this, this, context, protocol);
			messageServer.start();
		} else {
			ClientMessageServiceContext context = new ClientMessageServiceContext();
			context.setTransportUri(transportUri);
			context.setMessageServiceName(serviceName);
			messageClient = new ClientMessageService(this, this, context, protocol);
			messageClient.start();
		}
	}

	public void close() {
		if (messageServer != null) {
			messageServer.close();
		}
		if (messageClient != null) {
			messageClient.close();
		}
	}

	/**
	 * @return what was received so far, oldest first
	 */
	public List<String> getReceived() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	private void record(String line) {
		received.add(line);
		System.out.println("[" + serviceName + " stand-in] " + line);
	}

	/**
	 * Every type is accepted: its counterpart keeps the data sent to it and acknowledges every
	 * invocation with an empty reply.
	 */
	public MessageCreateable create(String type) {
		return new Counterpart(type);
	}

	private class Counterpart extends AbstractCommandInvokeable implements DataMessageable {
		private final String type;

		Counterpart(String type) {
			this.type = type;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public void invoke(MessageData data, MessageData returnData) {
			record("INVOKE " + type + " " + data);
		}

		public void receiveData(Operation operation, MessageData messageData) {
			record(operation + " " + type + " " + messageData);
		}

		@Override
		public void proxyDestroyed() {
			record("DESTROY " + type);
		}
	}

	public void setMessageService(MessageService<?> messageService) {
	}

	public void messageServiceStarting() {
	}

	public void messageServiceStarted() {
		record("CONNECTED");
	}

	public void messageServiceWillClose() {
	}

	public void messageServiceClosed() {
		record("CLOSED");
	}

	public void messageServiceCrashed() {
		record("CRASHED");
	}

	public MessageServiceEventListener getEventListenerForNewConnection() {
		return this;
	}

	public void serverReadyForConnections() {
		record("LISTENING " + transportUri);
	}

	public void serverConnectionFailed(Throwable throwable) {
		record("LISTEN FAILED " + throwable.getMessage());
	}

	public void newClientConnectionFailed(Throwable throwable) {
		record("CLIENT FAILED " + throwable.getMessage());
	}

	public void serverClosed() {
		record("SERVER CLOSED");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || !("server".equals(args[0]) || "client".equals(args[0]))) {
			System.err.println("usage: server|client TRANSPORT_URI SERVICE_NAME [XML|GOOGLE_PROTOBUF]");
			System.exit(2);
		}
		MessageProtocol protocol = args.length > 3 ? MessageProtocol.valueOf(args[3]) : MessageProtocol.DEFAULT;
		final RemotePeerStandIn standIn = new RemotePeerStandIn("server".equals(args[0]), args[1], args[2], protocol);
		standIn.start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() {
				standIn.close();
			}
		}));
		Thread.currentThread().join();
	}
}
