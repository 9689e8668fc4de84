package net.dalmedex.icecore.namedpipe.messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.StandardProtocolFamily;
import java.net.StandardSocketOptions;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;

import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.exception.TransportUnavailableException;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

/**
 * The byte transport under the message services: stream connections that carry length-prefixed
 * frames, opened from a transport URI (see {@link MessageServiceContext}).
 * <p>
 * A connection starts with a handshake: the client sends a frame with a magic text, its protocol
 * and its service name; the server answers with a frame saying whether it accepts, and why not.
 */
final class Transport {

	private static final String SOCKET_SCHEME = "socket:";
	private static final String PIPE_SCHEME = "pipe:";
	private static final String WINDOWS_PIPE_PREFIX = "\\\\.\\pipe\\";
	private static final String HANDSHAKE_MAGIC = "ICECORE-MESSAGING-1";
	private static final int MAX_FRAME_LENGTH = 512 * 1024 * 1024;
	private static final long CONNECT_RETRY_MILLIS = 200;

	private static final Timer WATCHDOG = new Timer("Message transport watchdog", true);

	private Transport() {
	}

	/**
	 * Where a transport URI points.
	 */
	static final class Address {
		private final SocketAddress socketAddress;
		private final boolean local;

		private Address(SocketAddress socketAddress, boolean local) {
			this.socketAddress = socketAddress;
			this.local = local;
		}

		/**
		 * @throws MessageException when the URI is not of a known form
		 */
		static Address parse(String uri) throws MessageException {
			if (uri == null) {
				throw new MessageException("No transport URI given");
			}
			if (uri.startsWith(SOCKET_SCHEME)) {
				String hostAndPort = uri.substring(SOCKET_SCHEME.length());
				int colon = hostAndPort.lastIndexOf(':');
				if (colon <= 0 || colon == hostAndPort.length() - 1) {
					throw new MessageException("Transport URI " + uri + " is not of the form socket:HOST:PORT");
				}
				String host = hostAndPort.substring(0, colon);
				if (host.startsWith("[") && host.endsWith("]")) {
					host = host.substring(1, host.length() - 1);
				}
				int port;
				try {
					port = Integer.parseInt(hostAndPort.substring(colon + 1));
				} catch (NumberFormatException e) {
					throw new MessageException("Transport URI " + uri + " has no port number", e);
				}
				if (port < 0 || port > 65535) {
					throw new MessageException("Transport URI " + uri + " has port " + port + " out of range");
				}
				return new Address(InetSocketAddress.createUnresolved(host, port), false);
			}
			String pipeName;
			if (uri.startsWith(PIPE_SCHEME)) {
				pipeName = uri.substring(PIPE_SCHEME.length());
			} else if (uri.startsWith(WINDOWS_PIPE_PREFIX)) {
				pipeName = uri.substring(WINDOWS_PIPE_PREFIX.length());
			} else {
				throw new MessageException("Unknown transport URI " + uri + "; expected socket:HOST:PORT or pipe:NAME");
			}
			if (pipeName.isEmpty() || !pipeName.matches("[A-Za-z0-9._-]+")) {
				throw new MessageException("Pipe name '" + pipeName + "' must be made of letters, digits, '.', '_' and '-'");
			}
			return new Address(UnixDomainSocketAddress.of(pipeFolder().resolve(pipeName + ".sock")), true);
		}

		private static Path pipeFolder() {
			String folder = System.getProperty("icecore.pipe.dir");
			if (folder == null || folder.isEmpty()) {
				return Paths.get(System.getProperty("java.io.tmpdir"), "icecore-pipes");
			}
			return Paths.get(folder);
		}

		private SocketAddress resolved() {
			if (socketAddress instanceof InetSocketAddress) {
				InetSocketAddress unresolved = (InetSocketAddress) socketAddress;
				return new InetSocketAddress(unresolved.getHostString(), unresolved.getPort());
			}
			return socketAddress;
		}

		@Override
		public String toString() {
			return socketAddress.toString();
		}
	}

	/**
	 * Connects to a server, trying again while nothing answers until the timeout ends.
	 *
	 * @throws TransportUnavailableException when no server could be reached in time
	 */
	static Connection connect(Address address, int timeoutMillis) throws TransportUnavailableException {
		long deadline = System.currentTimeMillis() + Math.max(0, timeoutMillis);
		IOException last = null;
		do {
			SocketChannel channel = null;
			try {
				channel = address.local ? SocketChannel.open(StandardProtocolFamily.UNIX) : SocketChannel.open();
				final SocketChannel connecting = channel;
				long remaining = Math.max(1, deadline - System.currentTimeMillis());
				TimerTask watchdog = closeLater(connecting, remaining);
				try {
					channel.connect(address.resolved());
				} finally {
					watchdog.cancel();
				}
				return new Connection(channel);
			} catch (IOException e) {
				last = e;
				closeQuietly(channel);
			}
			try {
				Thread.sleep(CONNECT_RETRY_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		} while (System.currentTimeMillis() < deadline);
		throw new TransportUnavailableException("Nothing answers at " + address, last);
	}

	/**
	 * Listens at the address. A stale pipe file left by an earlier run is removed first.
	 *
	 * @throws TransportUnavailableException when the address cannot be listened at
	 */
	static ServerSocketChannel listen(Address address) throws TransportUnavailableException {
		ServerSocketChannel server = null;
		try {
			if (address.local) {
				Path path = ((UnixDomainSocketAddress) address.socketAddress).getPath();
				Files.createDirectories(path.getParent());
				Files.deleteIfExists(path);
				server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
			} else {
				server = ServerSocketChannel.open();
				server.setOption(StandardSocketOptions.SO_REUSEADDR, Boolean.TRUE);
			}
			server.bind(address.resolved());
			return server;
		} catch (IOException e) {
			closeQuietly(server);
			throw new TransportUnavailableException("Cannot listen at " + address, e);
		}
	}

	/**
	 * Removes the pipe file of a local address once its server closed.
	 */
	static void release(Address address) {
		if (address.local) {
			try {
				Files.deleteIfExists(((UnixDomainSocketAddress) address.socketAddress).getPath());
			} catch (IOException e) {
				// left for the next server at this name, which removes it
			}
		}
	}

	/**
	 * Closes the resource after a delay unless the returned task is cancelled first; used to bound
	 * blocking connects and handshakes.
	 */
	static TimerTask closeLater(final Closeable closeable, long delayMillis) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				closeQuietly(closeable);
			}
		};
		WATCHDOG.schedule(task, Math.max(1, delayMillis));
		return task;
	}

	static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// already broken
			}
		}
	}

	/**
	 * Writes the client's side of the handshake.
	 */
	static void writeHello(Connection connection, MessageProtocol protocol, String serviceName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(HANDSHAKE_MAGIC);
		out.writeUTF(protocol.name());
		out.writeUTF(serviceName == null ? "" : serviceName);
		out.flush();
		connection.writeFrame(bytes.toByteArray());
	}

	/**
	 * Reads the client's handshake on the server.
	 *
	 * @return the protocol name and service name the client sent
	 */
	static String[] readHello(Connection connection) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(connection.readFrame()));
		if (!HANDSHAKE_MAGIC.equals(in.readUTF())) {
			throw new IOException("The peer does not speak this messaging protocol");
		}
		return new String[] { in.readUTF(), in.readUTF() };
	}

	/**
	 * Writes the server's answer to the handshake.
	 *
	 * @param refusal null to accept, else why the client is refused
	 */
	static void writeAnswer(Connection connection, String refusal) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(refusal == null);
		out.writeUTF(refusal == null ? "" : refusal);
		out.flush();
		connection.writeFrame(bytes.toByteArray());
	}

	/**
	 * Reads the server's answer on the client.
	 *
	 * @return null when accepted, else the server's reason for refusing
	 */
	static String readAnswer(Connection connection) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(connection.readFrame()));
		boolean accepted = in.readBoolean();
		String reason = in.readUTF();
		return accepted ? null : reason;
	}

	/**
	 * One stream connection carrying frames: a 4-byte big-endian length, then that many bytes.
	 * Reading and writing may happen on different threads; writes are serialised.
	 */
	static final class Connection implements Closeable {
		private final SocketChannel channel;
		private final Object writeLock = new Object();
		private final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);

		Connection(SocketChannel channel) throws IOException {
			this.channel = channel;
			if (!(channel.getRemoteAddress() instanceof UnixDomainSocketAddress)) {
				channel.setOption(StandardSocketOptions.TCP_NODELAY, Boolean.TRUE);
			}
		}

		void writeFrame(byte[] payload) throws IOException {
			ByteBuffer header = ByteBuffer.allocate(4).putInt(payload.length);
			header.flip();
			ByteBuffer body = ByteBuffer.wrap(payload);
			synchronized (writeLock) {
				while (header.hasRemaining() || body.hasRemaining()) {
					channel.write(new ByteBuffer[] { header, body });
				}
			}
		}

		/**
		 * @throws EOFException when the peer closed the connection between frames
		 */
		byte[] readFrame() throws IOException {
			lengthBuffer.clear();
			readFully(lengthBuffer, true);
			lengthBuffer.flip();
			int length = lengthBuffer.getInt();
			if (length < 0 || length > MAX_FRAME_LENGTH) {
				throw new IOException("Frame length " + length + " out of range");
			}
			ByteBuffer body = ByteBuffer.allocate(length);
			readFully(body, false);
			return body.array();
		}

		private void readFully(ByteBuffer buffer, boolean atFrameStart) throws IOException {
			boolean started = false;
			while (buffer.hasRemaining()) {
				int n = channel.read(buffer);
				if (n < 0) {
					if (atFrameStart && !started) {
						throw new EOFException("Connection closed by peer");
					}
					throw new IOException("Connection closed in the middle of a frame");
				}
				started = started || n > 0;
			}
		}

		boolean isOpen() {
			return channel.isOpen();
		}

		String describePeer() {
			try {
				SocketAddress remote = channel.getRemoteAddress();
				if (remote instanceof UnixDomainSocketAddress) {
					return "local pipe client";
				}
				return remote == null ? "?" : remote.toString();
			} catch (IOException e) {
				return "?";
			}
		}

		public void close() {
			closeQuietly(channel);
		}
	}
}
