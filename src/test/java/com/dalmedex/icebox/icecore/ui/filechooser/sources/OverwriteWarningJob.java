package com.dalmedex.icebox.icecore.ui.filechooser.sources;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;
import net.lanmerex.menus.Menus;

/**
 * File > Save As onto an existing file, whose overwrite warning is closed with the window's close
 * box instead of answered: tells whether the chooser is still open, cancels it, then tells what the
 * file holds. Argument: the existing file. Prints facts as "JOB ..." lines.
 */
public class OverwriteWarningJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		File existing = new File(args[0]);
		SwingUtilities.invokeLater(() -> Menus.getInstance().saveAsIceFile.getIceBoxMainPanelAction(panel).actionPerformed(null));
		// approving opens the modal warning, so the chooser is driven from a thread of its own
		DialogDriver.start("choose", () -> DialogDriver.chooseFiles(existing));
		Window warning = DialogDriver.waitForWindow("Overwrite Warning");
		System.out.println("JOB warning=" + (warning != null));
		SwingUtilities.invokeAndWait(() -> warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(2000);
		JFileChooser chooser = null;
		for (Window w : Window.getWindows())
			if (w.isShowing() && DialogDriver.find(w, JFileChooser.class) != null)
				chooser = DialogDriver.find(w, JFileChooser.class);
		System.out.println("JOB chooser showing=" + (chooser != null));
		if (chooser != null)
			SwingUtilities.invokeAndWait(chooser::cancelSelection);
		Thread.sleep(3000);
		System.out.println("JOB file holds " + new String(Files.readAllBytes(existing.toPath()), StandardCharsets.UTF_8));
	}
}
