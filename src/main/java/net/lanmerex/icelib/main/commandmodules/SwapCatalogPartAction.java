/*
 * Lets the user replace the selected catalog parts with an equivalent part picked from the product
 * palette search. The action opens the palette search frame at the palette tree's root, restricted
 * by a sort key common to the selected parts. It also registers a listener that holds those parts.
 * When a clicked result contains a catalog part, the listener disposes the frame and schedules a
 * task on the ICE event queue. That task runs the swap command through the solution's command
 * module.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Queue;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.icebox.palette.ui.ProductPaletteSearchFrame;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class SwapCatalogPartAction extends IceEventAction
{
	
	private Solution solution = null;
	private Window mainWindow = null;

	public SwapCatalogPartAction(String name, Solution solution, Window mainWindow)
	{
		super(name);
		this.solution = solution;
		this.mainWindow = mainWindow;
	}
	
	public void iceEventActionPerformed(ActionEvent e)
	{
		// Nothing happens unless a main solution and a window were supplied.
		if (solution != null && solution.isMainSolution() && mainWindow != null)
		{
			String commonSortKey = IEExpertUtilities.getCommonSortKeyFromCatalogParts(solution);
			// With a null common key no search frame is opened.
			if(commonSortKey != null && solution != null && solution.isMainSolution())
			{
				List selectedParts = solution.getSelectedEntitiesByClass(BasicCatalogPart.class,true);
				ProductPaletteSearchFrame frame = ProductPaletteSearchFrame.getProductPaletteSearchFrame();
			    frame.newSearch(ProductPaletteUtilities.getPaletteTree().getRootNode());
			    // Clearing first makes the new swap listener the only one on the frame, so a click
			    // cannot also fire listeners added by earlier calls.
			    frame.clearResultListeners();
			    frame.addSingleClickResultListener(new SwapSearchResultListener(frame, solution, selectedParts,
						mainWindow));
			    frame.setEquivalentPartKey(commonSortKey);
			    frame.setVisible(true);
			}
		}
	}


	/**
	 * Carries the selection taken when the search opened, so the swap acts on those parts even if
	 * the selection changes while the frame is open.
	 */
	private class SwapSearchResultListener implements ProductPaletteSearchFrame.SearchResultListener
	{
		private List<BasicCatalogPart> partsToSwap = null;
		private Solution solution = null;
		private ProductPaletteSearchFrame frame;
		private Window mainWindow = null;

		public SwapSearchResultListener(ProductPaletteSearchFrame frame, Solution solution, List<BasicCatalogPart> selectedParts, Window mainWindow)
		{
			this.frame = frame;
			this.solution = solution;
			this.partsToSwap = selectedParts;
			this.mainWindow = mainWindow;
		}

		public void resultSelected(Queue<String> queuedPath)
		{
		    Solution chosenSolution = ProductPaletteUtilities.getSolutionByPath(queuedPath);
			// A result without a catalog part is ignored and the frame stays open for another
			// pick.
			final BasicCatalogPart partToSet = chosenSolution.getChild(BasicCatalogPart.class, true);
			if(partToSet != null)
			{
				frame.dispose();
				// The command runs later as a queued task; partToSet is final so the anonymous
				// task can capture it.
				ICEEventQueue.scheduleEvent(new IceQueueExecutable("UseEquivalentPart"){
					
					@Override
					public void executeTask()
					{
						CommandModule.getInstance(solution).executeSwapCatalogPartCommand(
								solution, mainWindow, true, partToSet, partsToSwap);
					}
				});
				
			}
		}
		
	}

}
