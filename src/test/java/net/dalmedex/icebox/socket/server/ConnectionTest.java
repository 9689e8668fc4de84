/*
 * Runs its own main in a child process on a display, where a client on loopback writes an event, a
 * text and a date into one connection. The connection hands what it accepts to a shared list
 * through its callback. After the stream ends, the child waits for an empty task on the event
 * queue and prints the list. The parent then asserts that only the event and the text were handed
 * on.
 */
package net.dalmedex.icebox.socket.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Color;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import event.EventObject;
import net.dalmedex.icebox.socket.server.utilities.Connection;
import net.lanmerex.ToolMain;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

/**
 * The receiver's connection hands on the PIM event (with its file and colour) and the text that a
 * client sends, and reads no object of another class.
 */
public class ConnectionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void aConnectionHandsOnThePimEventAndTextButNoObjectOfAnotherClass() throws Exception
	{
		assumeTrue("no display", System.getenv("DISPLAY") != null);
		String out = ToolMain.run(folder.getRoot(), 60, ConnectionTest.class);
		// The event shows as id, file, red's RGB value and message, then the plain text; the date
		// is absent, so the count is 2.
		assertTrue(out, out.contains("JOB handled=2 EventObject:7:plan.ice:" + Color.RED.getRGB() + ":first;String:not an event;\n"));
	}

	/** The child: a client sends an event, a text and a date to a connection; prints what it handed on. */
	public static void main(String[] args) throws Exception
	{
		EventObject event = PimReceiverJob.event(7L, new File("plan.ice"), "first");
		List<Object> handled = new Vector<Object>();
		// Port 0 lets the system choose a free port; backlog 1 on the loopback address serves the
		// single local client.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()))
		{
			ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream());
			// The stream header is flushed before the connection starts, because an
			// ObjectInputStream built on the accepted socket blocks in its constructor until that
			// header arrives.
			out.flush();
			Connection connection = new Connection(true, server.accept(), handled::add);
			connection.start();
			out.writeObject(event);
			out.writeObject("not an event");
			out.writeObject(new Date(0));
			out.flush();
			// Ending the client's output gives the connection end of stream after the three
			// objects, so the join below need not wait its full limit.
			client.shutdownOutput();
			connection.join(30000);
		}
		// An empty task on the event queue; waiting until it runs lets tasks queued before it
		// finish before the list is read.
		CountDownLatch done = new CountDownLatch(1);
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			public void executeTask()
			{
				done.countDown();
			}
		});
		done.await(30, TimeUnit.SECONDS);
		StringBuilder items = new StringBuilder();
		for (Object o : handled)
		{
			items.append(o.getClass().getSimpleName()).append(':');
			if (o instanceof EventObject)
			{
				EventObject e = (EventObject) o;
				items.append(e.getEntityId()).append(':').append(e.getFile()).append(':').append(e.getColor().getRGB()).append(':').append(e.getMsg());
			}
			else
			{
				items.append(o);
			}
			items.append(';');
		}
		System.out.println("JOB handled=" + handled.size() + " " + items);
		System.out.flush();
		// System.exit ends the child even while other threads of the program are still running.
		System.exit(0);
	}
}
