/*
 * Drives the running program with its PIM receiver started. A task on the command queue adds two
 * circles and saves the plan to a temporary file. A socket client then sends two events naming the
 * circles' ids, followed by one plain string. Meanwhile a daemon thread presses Yes on any modal
 * dialog. After ten seconds the job reads the PIM manager's private entity map and the receiver
 * console's text by reflection, and prints them along with the pairs it sent for the test to
 * compare.
 */
package net.dalmedex.icebox.socket.server;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTextArea;
import javax.vecmath.Point3f;

import event.EventObject;
import net.dalmedex.icebox.socket.gui.Console;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.BehindTheCheck;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.menus.Menus;

/**
 * A PIM client: the plan gets two circles and is saved; two events for the circles and one object
 * that is not an event go to the receiver on port 8764, and its offer to load the events' plan is
 * accepted. Prints the receiver's console and what the PIM manager flags.
 */
public class PimReceiverJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File plan = File.createTempFile("pim", ".ice");
		CountDownLatch saved = new CountDownLatch(1);
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			public void executeTask()
			{
				Menus.getCommandModule(panel).executeAddCircleCommand(panel.getCommandIteractor(), new Point3f(0, 0, 0), new Point3f(10, 0, 0));
				Menus.getCommandModule(panel).executeAddCircleCommand(panel.getCommandIteractor(), new Point3f(50, 0, 0), new Point3f(60, 0, 0));
				// The saved file is the plan that both events name.
				Menus.getCommandModule(panel).executeSaveCommand(panel.getCommandIteractor(), panel.getMainWindow(), plan, false);
				saved.countDown();
			}
		});
		// The circles are looked up only after the queued task has added them and saved.
		saved.await();
		List<CircleEntity> circles = IceApp.getCurrentSolution().getChildrenByClass(CircleEntity.class, true);
		// Started before the events go out, so a dialog the receiver opens is answered while this
		// thread sleeps below.
		Thread yes = new Thread(() -> answer("Yes"));
		yes.setDaemon(true);
		yes.start();
		try (Socket socket = new Socket("127.0.0.1", 8764))
		{
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			// Building an ObjectInputStream reads the receiver's stream header, so this waits
			// until the receiver has set up its output.
			new ObjectInputStream(socket.getInputStream());
			out.writeObject(event(circles.get(0).getUniqueId(), plan, "first"));
			out.writeObject(event(circles.get(1).getUniqueId(), plan, "second"));
			out.writeObject("not an event");
			out.flush();
			// The receiver gets time to handle the objects, and the answering thread time to
			// accept the offer, before the socket closes.
			Thread.sleep(10000);
		}
		Field entities = PIMManager.class.getDeclaredField("entities");
		entities.setAccessible(true);
		Map<?, ?> flagged = (Map<?, ?>) entities.get(PIMManager.getPIMManager());
		StringBuilder items = new StringBuilder();
		for (Map.Entry<?, ?> e : flagged.entrySet())
		{
			// Each flagged key is an entity and each value the event that flagged it, printed as
			// id:message.
			items.append(((EntityObject) e.getKey()).getUniqueId()).append(':').append(((EventObject) e.getValue()).getMsg()).append(';');
		}
		System.out.println("JOB flagged=" + flagged.size() + " " + items);
		// Printed as id:message pairs so the test can find each one among the flagged pairs, in
		// any order.
		System.out.println("JOB sent=" + circles.get(0).getUniqueId() + ":first;" + circles.get(1).getUniqueId() + ":second;");
		Field output = Console.class.getDeclaredField("output");
		output.setAccessible(true);
		// Newlines become '|' so the whole console text fits on the one line the test matches.
		System.out.println("JOB console=" + ((JTextArea) output.get(Console.getConsole("ICEBox Receiver"))).getText().replace('\n', '|'));
	}

	/** The sender's event: the stand-in has no setters, its fields are set as a sender's would be. */
	static EventObject event(long entityId, File file, String message) throws Exception
	{
		// Each field is set by reflection in turn, and the colour is always red.
		EventObject event = new EventObject();
		Object[][] fields = { { "entityId", entityId }, { "file", file }, { "color", Color.RED }, { "msg", message } };
		for (Object[] f : fields)
		{
			Field field = EventObject.class.getDeclaredField((String) f[0]);
			field.setAccessible(true);
			field.set(event, f[1]);
		}
		return event;
	}

	/**
	 * Every half second, presses the labelled button on each showing modal dialog until
	 * interrupted; as a daemon thread it does not keep the program alive.
	 */
	private static void answer(String label)
	{
		while (true)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				return;
			}
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && w instanceof Dialog && ((Dialog) w).isModal())
				{
					BehindTheCheck.press(w, label);
				}
			}
		}
	}
}
