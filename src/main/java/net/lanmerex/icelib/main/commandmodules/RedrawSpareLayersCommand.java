/*
 * Forces a full 2D redraw of the solution's root node by dropping its spare layers and stamps,
 * redrawing it for one listener, and then scheduling a repaint of the render component.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;

import javax.swing.SwingUtilities;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class RedrawSpareLayersCommand
	extends Command
{

	private Ice2DRootNode	solution2DNode;

	private int				listenerID;

	private Component		render2dComponent;

	public RedrawSpareLayersCommand(Solution solution, Ice2DRootNode solution2DNode, int listenerID, Component render2dComponent)
	{
		super(solution, true);
		this.solution2DNode = solution2DNode;
		this.listenerID = listenerID;
		this.render2dComponent = render2dComponent;
	}

	protected boolean doAction()
	throws CommandException
	{
		solution2DNode.removeAllSpareLayers();
		solution2DNode.clearAllStamps();
		// The dirty flag for this listener is cleared and then set again, so the listener is
		// marked dirty when draw2D runs.
		solution.setNotDirty(listenerID);
		solution.setDirty(listenerID);
		Solution.cleanupGVTObjects();
		solution.draw2D(listenerID, solution2DNode);
		// The repaint is queued on the Swing event thread, so it runs after this method returns,
		// whichever thread executed the command.
		SwingUtilities.invokeLater(new Runnable()
		{

			public void run()
			{
				render2dComponent.repaint();
			}
		});
		return true;
	}
}
