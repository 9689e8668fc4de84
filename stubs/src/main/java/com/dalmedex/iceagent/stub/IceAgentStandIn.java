/*
 * Stand-in for the ICEagent licence server, the service on the user's machine that the licence
 * agent client (com.dalmedex.iceagent.api.IceAgent) talks to. The real agent cannot be had, so
 * this stand-in speaks the client's line protocol over a plain socket ("socket:127.0.0.1:PORT")
 * on the loopback address only, and refuses every task: it never hands over a licence.
 */
package com.dalmedex.iceagent.stub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class IceAgentStandIn implements AutoCloseable {

	private final ServerSocket serverSocket;
	private final Thread acceptThread;

	/**
	 * Starts listening on the loopback address.
	 *
	 * @param port the port, or 0 for any free port
	 */
	public IceAgentStandIn(int port) throws IOException {
		serverSocket = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		acceptThread = new Thread(this::acceptLoop, "ICEagent stand-in");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * @return the transport URL that points the client at this stand-in
	 */
	public String getTransportUrl() {
		return "socket:127.0.0.1:" + getPort();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try (Socket socket = serverSocket.accept()) {
				socket.setSoTimeout(10000);
				answer(socket);
			} catch (IOException e) {
				// a closed server or a broken client connection; go on with the next
			}
		}
	}

	private static void answer(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		if (!"ICEAGENT/1 HELLO".equals(in.readLine())) {
			return;
		}
		out.write("ICEAGENT/1 READY\n");
		out.flush();
		String line;
		while ((line = in.readLine()) != null && !line.equals("END")) {
			// the task and its fields are read and ignored
		}
		out.write("REFUSED no licence is available from this agent\n");
		out.flush();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
	}

	/**
	 * Runs the stand-in until the process is stopped. Argument: the port (default 52561).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 52561;
		IceAgentStandIn standIn = new IceAgentStandIn(port);
		System.out.println("ICEagent stand-in refusing every task at " + standIn.getTransportUrl());
		standIn.acceptThread.join();
	}
}
