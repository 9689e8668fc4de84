/*
 * Wraps a connected socket in object streams and runs as a thread that reads objects until the
 * input fails. Each object is passed to the ObjectHandler through the ICE event queue, not on this
 * thread. send writes objects back over the same socket from the caller's thread and shares the
 * run flag with the read loop.
 */
package net.dalmedex.icebox.socket.server.utilities;


import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import net.dalmedex.icebox.socket.gui.Console;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

public class Connection extends Thread {
	protected Socket socket;
	protected ObjectInputStream ois;
	protected ObjectOutputStream oos;
	private ObjectHandler objectHandler;
	private Console con;
	public boolean run;

	public Connection (boolean ois_first, Socket socket, ObjectHandler objectHandler) {
		this.objectHandler = objectHandler;
		con = Console.getConsole("ICEbox Receiver");
		this.socket = socket;
		try {
			// ObjectInputStream's constructor blocks until it reads the peer's stream header, so
			// the two ends must open their streams in opposite orders; if both ends read first,
			// neither writes a header and both wait forever.
			if (ois_first) {
				this.ois = new ObjectInputStream(socket.getInputStream());
				this.oos = new ObjectOutputStream(socket.getOutputStream());
			} else {
				this.oos = new ObjectOutputStream(socket.getOutputStream());
				this.ois = new ObjectInputStream(socket.getInputStream());
			}
			// Only the PIM events, the file and colour they hold, and text are read; any other class ends the connection.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("event.EventObject;java.io.File;java.awt.Color;java.awt.color.*;[F;[B;!*"));
			con.print("Sending and receiving");
			run = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run () {
		while (run) {
			try {
				// obj is final so the anonymous task can capture it, and each read gets its own
				// task.
				final Object obj = ois.readObject();
				// The handler opens plans and runs commands, which the ICE event queue schedules.
				ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
					public void executeTask() {
						objectHandler.handleObject(obj);
					}
				});
			} catch (IOException e1) {
				run = false;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		con.print("Connection lost with " + socket.getInetAddress().toString());
	}

	/**
	 * If the write fails, run is cleared, but the reader notices only after its current readObject
	 * returns.
	 */
	public void send (Object obj) {
		try {
			oos.writeObject(obj);
			con.print("Sent " + obj.toString() + " to: " +
					socket.getInetAddress().toString());
		} catch (IOException e) {
			con.print("Connection lost with " + socket.getInetAddress().toString());
			run = false;
		}
	}

}
