package net.lanmerex.utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This class is used to send the logging events to the remote <br>
 * server.
 */
public class ICERemoteLogger extends AppenderSkeleton
{
	/** This is the number of failures that might occur before we give up */
	private static final Integer FAILURE_THRESHOLD = 3;

	private Integer failureCount;

	private String server;

	private Integer port;

	private Socket socket;

	private OutputStream outputStream;

	private PrintWriter writer;

	public void activateOptions()
	{
		// The count restarts at zero on every activation, so connect() gets up to three fresh
		// attempts after options are reapplied.
		failureCount = 0;

		// The socket is opened on its own thread so that activateOptions returns without waiting
		// on the network; events appended before it finishes trigger their own connect attempt.
		Thread initializationThread = new Thread("ICERemoteLogger.activateOptions-" + hashCode())
		{
			public void run()
			{
				connect();
			}
		};
		initializationThread.start();

		// Each activation registers another hook, and each one closes whatever socket is current
		// when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread("ICERemoteLogger.shutDownHook-" + hashCode())
		{
			public void run()
			{
				disconnect();
			}
		});
	}

	private synchronized void connect()
	{
		// Once three failures have been counted, or while server or port is unset, this returns
		// without trying, so the appender stays silent from then on.
		if (!isConnected() && (failureCount < FAILURE_THRESHOLD) && (server != null) && (port != null))
		{
			try
			{
				socket = new Socket(server, port);
				outputStream = socket.getOutputStream();
				writer = new PrintWriter(outputStream);
			}

			catch (Exception e)
			{
                System.out.println("Automatically Generated Exception Log(ICERemoteLogger.java,49)[" + e.getClass() + "]: " + e.getMessage());
				failureCount++;
			}
		}
	}

	/**
	 * Sends the log message to the remote server on a separate thread, only
	 * if we are connected.
	 * 
	 * @param event
	 *            whose message will be sent.
	 */
	protected void append(final LoggingEvent event)
	{

		// Every event gets a new thread, so the caller never waits on the network, and the order
		// in which messages reach the server follows thread scheduling.
		Thread loggingThread = new Thread("ICERemoteLogger.append-" + hashCode())
		{
			public void run()
			{
				// An append that finds no connection counts as a failure before retrying. For
				// example, from zero, one disconnected append with a failed connect raises the
				// count to 2.
				if (!isConnected())
				{
					failureCount++;
					connect();
				}

				if (isConnected())
				{
					try
					{
						// Falls back to the bare rendered message when no layout was configured.
						String message = layout != null ? layout.format(event) : event.getRenderedMessage();
						StringBuffer buffer = new StringBuffer();
						if (message != null)
							buffer.append(message);
						if (event.getThrowableInformation() != null)
							for (String errorMessage : event.getThrowableInformation().getThrowableStrRep())
								buffer.append(errorMessage + "\n");

						writer.print(buffer.toString());
						writer.flush();
					}

					catch (Exception e)
					{
                        System.out.println("Automatically Generated Exception Log(ICERemoteLogger.java,87)[" + e.getClass() + "]: " + e.getMessage());
						failureCount++;
					}
				}
			}
		};
		loggingThread.start();
	}

	/**
	 * Return true always.
	 * 
	 * @return true
	 */
	public boolean requiresLayout()
	{
		return true;
	}

	/**
	 * Calls disconnect.
	 */
	public void close()
	{
		disconnect();
	}

	/**
	 * Shuts down all the resources being used.
	 */
	private void disconnect()
	{
		try
		{
			if (writer != null)
				writer.close();

			if (outputStream != null)
				outputStream.close();

			if (socket != null)
				socket.close();
		}

		catch (IOException e)
		{

		}
	}

	/**
	 * Returns the server being used to send the logging information.
	 * 
	 * @return server as a String.
	 */
	public String getServer()
	{
		return server;
	}

	/**
	 * @param server
	 */
	public void setServer(String server)
	{
		this.server = server;
	}

	/**
	 * Gets the port being used to send the logging information.
	 * 
	 * @return port number as int..
	 */
	public int getPort()
	{
		// Unboxing port throws NullPointerException if setPort was never called.
		return port;
	}

	/**
	 * Sets the port number.
	 * 
	 * @param port
	 *            as an int.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * Determines whether we really have a working communication to the remote
	 * server.
	 * 
	 * @return true if the remote server is setup to receive.
	 */
	public Boolean isConnected()
	{
		// All three must hold. The writer check matters because PrintWriter swallows IOExceptions
		// and only reports them through checkError.
		Boolean socketConnected = (socket != null && socket.isConnected() && !socket.isClosed());
		Boolean streamConnected = (outputStream != null);
		Boolean writerConnected = (writer != null) && !writer.checkError();
		return socketConnected && streamConnected && writerConnected;
	}
}
