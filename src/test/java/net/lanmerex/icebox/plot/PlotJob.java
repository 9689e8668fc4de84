package net.lanmerex.icebox.plot;

import java.awt.Window;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.planwork.PlanWorkJob;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceThreadRegistry;
import net.lanmerex.icelib.ui.dataEditor.DialogDriver;
import net.lanmerex.menus.Menus;

/**
 * File > Plot as the window opens it: tells the plot window's printer list, presses Print, then
 * Close. Argument "circles": two circles are drawn in the plan first (none: an empty plan).
 * Arguments "load" and a file: Load... is pressed and given the file instead of printing. Prints
 * facts as "JOB ..." lines.
 */
public class PlotJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		if (args.length > 0 && args[0].equals("circles"))
		{
			// two circles drawn with the window's circle tool: centre, then a point of the outline
			// (the tool's commands are scheduled from a thread of the program's own)
			IceThreadRegistry.registerThread(Thread.currentThread());
			CommandModule commands = CommandModule.getInstance(IceApp.getCurrentSolution());
			commands.executeAddCircleCommand(panel, new Point3f(0, 0, 0), new Point3f(100, 0, 0));
			commands.executeAddCircleCommand(panel, new Point3f(200, 0, 0), new Point3f(230, 0, 0));
		}
		SwingUtilities.invokeLater(() -> Menus.getInstance().newPlot.getIceBoxMainPanelAction(panel).actionPerformed(null));
		Window plot = DialogDriver.waitForWindow("Plot");
		Thread.sleep(2000);
		if (args.length > 1 && args[0].equals("load"))
		{
			// Load... reads a saved view from the file given to its chooser; a message it shows is told
			SwingUtilities.invokeLater(() -> PlanWorkJob.click(plot, "Load..."));
			System.out.println("JOB chose " + DialogDriver.chooseFiles(new File(args[1])));
			System.out.println("JOB message " + DialogDriver.answer(null, "OK"));
			SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(plot, "Close"));
			System.out.println("JOB closed showing=" + plot.isShowing());
			return;
		}
		SwingUtilities.invokeAndWait(() -> {
			// the printer list holds names; the scale list beside it holds scales
			for (JComboBox<?> printers : DialogDriver.findAll(plot, JComboBox.class))
				if (printers.getItemAt(0) instanceof String)
					System.out.println("JOB printers=" + printers.getSelectedItem() + " of " + printers.getItemCount() + " enabled=" + printers.isEnabled());
		});
		// Print spools the plot on the event thread; a message it shows is told and answered
		SwingUtilities.invokeLater(() -> PlanWorkJob.click(plot, "Print"));
		SwingUtilities.invokeAndWait(() -> {});
		for (Window w : Window.getWindows())
			if (w.isShowing() && DialogDriver.find(w, JOptionPane.class) != null)
				System.out.println("JOB message " + DialogDriver.answer(null, "OK"));
		SwingUtilities.invokeAndWait(() -> PlanWorkJob.click(plot, "Close"));
		System.out.println("JOB closed showing=" + plot.isShowing());
	}
}
