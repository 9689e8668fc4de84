package net.dalmedex.icebox.socket.server;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;

import javax.swing.JTextArea;

import net.dalmedex.icebox.socket.gui.Console;
import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * A PIM client on the receiver's port 8764 sends an object that is not an event; prints what the
 * receiver's console shows and how many items the PIM manager flags.
 */
public class PimReceiverJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		try (Socket socket = new Socket("127.0.0.1", 8764))
		{
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			new ObjectInputStream(socket.getInputStream());
			out.writeObject("not an event");
			out.flush();
			Thread.sleep(3000);
		}
		Field entities = PIMManager.class.getDeclaredField("entities");
		entities.setAccessible(true);
		System.out.println("JOB flagged=" + ((Map<?, ?>) entities.get(PIMManager.getPIMManager())).size());
		Field output = Console.class.getDeclaredField("output");
		output.setAccessible(true);
		System.out.println("JOB console=" + ((JTextArea) output.get(Console.getConsole("ICEBox Receiver"))).getText().replace('\n', '|'));
	}
}
