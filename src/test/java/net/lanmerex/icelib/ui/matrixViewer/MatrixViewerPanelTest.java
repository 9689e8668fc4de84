package net.lanmerex.icelib.ui.matrixViewer;

import org.junit.Test;

public class MatrixViewerPanelTest
{
	@Test
	public void aPanelOnNoSolutionIsMadeAndDestroyed()
	{
		// The panel allows a null solution (its status line then reads "Looking at: NULL").
		new MatrixViewerPanel(null, null).destroy();
	}
}
