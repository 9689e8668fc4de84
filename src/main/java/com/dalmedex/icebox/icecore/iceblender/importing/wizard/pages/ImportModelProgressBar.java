/*
 * Progress bar that the model loader drives through the loader's progress interface. Each update
 * is queued onto the Swing event thread, because the calls arrive from the loader's own thread.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.dalmedex.i3d.I3dProgressBarInterface;

public class ImportModelProgressBar extends JProgressBar implements I3dProgressBarInterface
{

	@Override
	public void endStatusDisplay()
	{
		// nothing to do
	}

	@Override
	public void startProgress(String label, final int totalCount)
	{
		// Resets the range to 0..totalCount and the value to 0. The label argument is not shown.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setMinimum(0);
				setMaximum(totalCount);
				setValue(0);
			}
		});
	}

	@Override
	public void updateProgress(final int value)
	{
		// Each call queues its own update, so values appear in the order they were reported.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				setValue(value);
			}
		});
	}

}
