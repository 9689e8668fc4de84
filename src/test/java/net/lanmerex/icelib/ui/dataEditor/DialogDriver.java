package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper for jobs: answers the modal dialogs that a tool opens as a person would, in a file
 * chooser (select files, open) or a message / input dialog (type or pick a value, press a button).
 */
public class DialogDriver
{
	/** Runs a tool's step that opens modal dialogs on a thread of its own. */
	public static Thread start(String name, ThrowingRunnable step)
	{
		Thread t = new Thread(() -> {
			try
			{
				step.run();
			}
			catch (Throwable e)
			{
				System.out.println("JOB " + name + " threw " + e);
			}
		}, name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	public interface ThrowingRunnable
	{
		void run() throws Exception;
	}

	/** Waits for a showing file chooser, selects the files and approves them. */
	public static boolean chooseFiles(File... files) throws Exception
	{
		for (int i = 0; i < 60; i++)
		{
			for (Window w : Window.getWindows())
			{
				JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (chooser != null)
				{
					SwingUtilities.invokeAndWait(() -> {
						if (chooser.isMultiSelectionEnabled())
							chooser.setSelectedFiles(files);
						else
							chooser.setSelectedFile(files[0]);
						chooser.approveSelection();
					});
					return true;
				}
			}
			Thread.sleep(500);
		}
		return false;
	}

	/**
	 * Waits for a showing option pane dialog, gives its input (a combo choice or typed text) when
	 * value is not null, presses the button and returns the dialog's title and message.
	 */
	public static String answer(Object value, String button) throws Exception
	{
		for (int i = 0; i < 60; i++)
		{
			for (Window w : Window.getWindows())
			{
				JOptionPane pane = w.isShowing() && w instanceof Dialog ? find(w, JOptionPane.class) : null;
				if (pane != null)
				{
					String said = ((Dialog) w).getTitle() + (pane.getMessage() instanceof String ? ": " + pane.getMessage() : "");
					SwingUtilities.invokeAndWait(() -> {
						if (value != null)
						{
							JComboBox<?> combo = find(pane, JComboBox.class);
							JTextComponent text = find(pane, JTextComponent.class);
							if (combo != null)
								combo.setSelectedItem(value);
							else if (text != null)
								text.setText(value.toString());
						}
						for (AbstractButton b : findAll(pane, AbstractButton.class))
						{
							if (button.equals(b.getText()))
							{
								b.doClick();
								return;
							}
						}
					});
					return said;
				}
			}
			Thread.sleep(500);
		}
		return null;
	}

	/** Waits for a showing window whose title starts with the text. */
	public static Window waitForWindow(String titleStart) throws Exception
	{
		for (int i = 0; i < 60; i++)
		{
			for (Window w : Window.getWindows())
			{
				String title = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
				if (w.isShowing() && title != null && title.startsWith(titleStart))
					return w;
			}
			Thread.sleep(500);
		}
		return null;
	}

	public static <T> T find(Container c, Class<T> type)
	{
		List<T> all = findAll(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	public static <T> List<T> findAll(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(findAll((Container) k, type));
		}
		return found;
	}
}
