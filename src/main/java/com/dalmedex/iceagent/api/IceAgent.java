package com.dalmedex.iceagent.api;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * The client of the licence agent (ICEagent), a service on this machine that holds the user's
 * licences. A task is sent over one connection as lines of UTF-8 text:
 *
 * <pre>
 * client: ICEAGENT/1 HELLO
 * agent:  ICEAGENT/1 READY
 * client: TASK name
 * client: key=value          (one line per request field)
 * client: END
 * agent:  PROGRESS_START n   (optional)
 * agent:  PROGRESS n         (optional, repeated)
 * agent:  DONE, then key=value lines and END   - or -   REFUSED reason
 * </pre>
 *
 * Backslashes and line breaks in values are written as \\, \n and \r. An agent that cannot be
 * reached, does not answer in time or answers out of turn counts as a refusal; the task then holds
 * no result.
 */
public class IceAgent {
	private static Logger logger = Logger.getLogger(IceAgent.class);

	static final String GREETING = "ICEAGENT/1 HELLO";
	static final String READY = "ICEAGENT/1 READY";

	/**
	 * Performs the task with the default connection parameters.
	 */
	public static void performTask(IceAgentTask task, IceAgentCallbacks.Progress progress, boolean verbose) {
		performTask(task, progress, new AgentConnectionParams(), verbose);
	}

	/**
	 * Sends the task to the agent and waits for its answer. Connecting is tried up to the maximum
	 * number of attempts; a refusal is final.
	 */
	public static void performTask(IceAgentTask task, IceAgentCallbacks.Progress progress, AgentConnectionParams params, boolean verbose) {
		Endpoint endpoint;
		try {
			endpoint = Endpoint.parse(params.getTransportUrl());
		} catch (IllegalArgumentException e) {
			logger.warn("Bad ICEagent transport URL: " + e.getMessage());
			task.failed(e.getMessage());
			return;
		}
		int attempts = Math.max(1, params.getMaxConnectAttempts());
		String lastFailure = null;
		for (int attempt = 1; attempt <= attempts; attempt++) {
			if (verbose) {
				logger.debug("Connecting to ICEagent at " + params.getTransportUrl() + " (attempt " + attempt + " of " + attempts + ")");
			}
			Socket socket;
			try {
				socket = endpoint.connect(params.getSocketConnectTimeout());
			} catch (IOException e) {
				lastFailure = "ICEagent could not be reached: " + e.getMessage();
				if (verbose) {
					logger.debug(lastFailure);
				}
				if (attempt < attempts) {
					try {
						Thread.sleep(Math.max(0L, params.getConnectRetryInterval()));
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						break;
					}
				}
				continue;
			}
			try {
				converse(socket, task, progress, params.getVerificationTimeout(), verbose);
			} catch (SocketTimeoutException e) {
				task.failed("ICEagent did not answer in time");
			} catch (IOException e) {
				task.failed("ICEagent connection failed: " + e.getMessage());
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			if (!task.isCompleted()) {
				logger.warn("ICEagent did not perform task '" + task.getTaskName() + "': " + task.getRefusal());
			}
			return;
		}
		task.failed(lastFailure);
		logger.warn("ICEagent did not perform task '" + task.getTaskName() + "': " + lastFailure);
	}

	private static void converse(Socket socket, IceAgentTask task, IceAgentCallbacks.Progress progress, int timeout, boolean verbose) throws IOException {
		socket.setSoTimeout(Math.max(0, timeout));
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));

		writeLine(out, GREETING);
		out.flush();
		String line = in.readLine();
		if (!READY.equals(line)) {
			task.failed("ICEagent did not greet: " + line);
			return;
		}

		writeLine(out, "TASK " + task.getTaskName());
		for (Map.Entry<String, String> field : task.getRequestFields().entrySet()) {
			writeLine(out, field.getKey() + "=" + escape(field.getValue()));
		}
		writeLine(out, "END");
		out.flush();

		while ((line = in.readLine()) != null) {
			if (verbose) {
				logger.debug("ICEagent: " + (line.startsWith("PROGRESS") || !line.contains("=") ? line : line.substring(0, line.indexOf('=') + 1) + "..."));
			}
			if (line.startsWith("PROGRESS_START ")) {
				if (progress != null) {
					progress.onProgressStarted(parseInt(line.substring(15)));
				}
			} else if (line.startsWith("PROGRESS ")) {
				if (progress != null) {
					progress.onProgressUpdated(parseInt(line.substring(9)));
				}
			} else if (line.equals("REFUSED") || line.startsWith("REFUSED ")) {
				task.failed(line.length() > 8 ? line.substring(8) : "refused");
				return;
			} else if (line.equals("DONE")) {
				task.completed(readFields(in));
				return;
			} else {
				task.failed("ICEagent answered out of turn: " + line);
				return;
			}
		}
		task.failed("ICEagent closed the connection");
	}

	private static Map<String, String> readFields(BufferedReader in) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String line;
		while ((line = in.readLine()) != null && !line.equals("END")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				fields.put(line.substring(0, eq), unescape(line.substring(eq + 1)));
			}
		}
		if (line == null) {
			throw new IOException("the answer ended early");
		}
		return fields;
	}

	private static void writeLine(Writer out, String line) throws IOException {
		out.write(line);
		out.write("\n");
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				char n = value.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A parsed transport URL.
	 */
	private static class Endpoint {
		final boolean tls;
		final String host;
		final int port;

		Endpoint(boolean tls, String host, int port) {
			this.tls = tls;
			this.host = host;
			this.port = port;
		}

		static Endpoint parse(String url) {
			if (url == null) {
				throw new IllegalArgumentException("no transport URL");
			}
			boolean tls;
			String rest;
			if (url.startsWith("tls_socket:")) {
				tls = true;
				rest = url.substring(11);
			} else if (url.startsWith("socket:")) {
				tls = false;
				rest = url.substring(7);
			} else {
				throw new IllegalArgumentException("unknown transport in " + url);
			}
			int colon = rest.lastIndexOf(':');
			if (colon <= 0) {
				throw new IllegalArgumentException("no host and port in " + url);
			}
			String host = rest.substring(0, colon);
			if (host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			int port;
			try {
				port = Integer.parseInt(rest.substring(colon + 1));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("bad port in " + url);
			}
			return new Endpoint(tls, host, port);
		}

		/**
		 * The agent runs on this machine: any other address is refused before connecting.
		 */
		Socket connect(int timeout) throws IOException {
			InetAddress address = InetAddress.getByName(host);
			if (!address.isLoopbackAddress()) {
				throw new IOException(host + " is not an address of this machine");
			}
			Socket plain = new Socket();
			plain.connect(new InetSocketAddress(address, port), Math.max(0, timeout));
			if (!tls) {
				return plain;
			}
			SSLSocket secure = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true);
			secure.setSoTimeout(Math.max(0, timeout));
			secure.startHandshake();
			return secure;
		}
	}
}
