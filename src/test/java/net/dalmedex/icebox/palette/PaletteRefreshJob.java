package net.dalmedex.icebox.palette;

import javax.swing.SwingUtilities;

import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.lanmerex.icebox.IceBoxMainPanel;

/**
 * Refreshes the palette's skeleton off the event thread, as the new and open commands do on the
 * command queue, while each refresh has the palette reload its tree on the event thread.
 */
public class PaletteRefreshJob
{
	public static void run(IceBoxMainPanel panel, String[] args) throws Exception
	{
		for (int i = 0; i < 5000; i++)
		{
			ProductPaletteUtilities.getPaletteTree().refreshSkeleton();
		}
		// the reload the last refresh queued runs before the child stops
		SwingUtilities.invokeAndWait(() -> { });
		System.out.println("JOB refreshed");
	}
}
