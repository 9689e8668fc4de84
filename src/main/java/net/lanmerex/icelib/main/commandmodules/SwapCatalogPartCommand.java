/*
 * Replaces each part in a list with its own fresh clone of one replacement part, keeping the old
 * part's rotation and base point. Each clone is added to the solution tree, then positioned, and
 * only then is the old part destroyed. Solving and model events happen once for the whole batch.
 * If requested, the new parts are then selected and the attribute explorer opens on them as a
 * property editor.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class SwapCatalogPartCommand extends Command
{

	private List<BasicCatalogPart> partsToSwap = null;
	
	private Window parentWindow = null;
	
	private Solution sol = null;
	
	boolean launchPropertiesAfter = false;
	
	private BasicCatalogPart partToSet = null;
	
	public SwapCatalogPartCommand(Solution sol, Window parentWindow, boolean launchPropertiesAfter, BasicCatalogPart partToSet, List<BasicCatalogPart> partsToSwap)
	{
		super(sol, true);
		this.partsToSwap = partsToSwap; 
		this.sol = sol;
		this.parentWindow = parentWindow;
		this.launchPropertiesAfter = launchPropertiesAfter;
		this.partToSet = partToSet;
	}
	
	@Override
	protected boolean doAction()
	{
		// Returns false without changes if the solution is missing or not the main one, or either
		// part argument is null; an empty list still solves and returns true.
		if(this.sol != null && this.sol.isMainSolution() && this.partsToSwap != null && this.partToSet != null)
		{
			List selectedParts = new ArrayList();
			for(BasicCatalogPart currentPart : this.partsToSwap)
			{
				// Rotation and base point are read before destroy() is called on the old part.
				Vector3f vec = currentPart.getRotationVector3f();
				Point3f pt = currentPart.getBasePoint3f();
				// A separate clone per old part keeps the new parts from sharing one instance.
				BasicCatalogPart newPart = (BasicCatalogPart) this.partToSet.clone();
				sol.addToTree(newPart);
				newPart.setRotationVector(vec);
				newPart.setBasePoint(pt);
				currentPart.destroy();
				selectedParts.add(newPart);
			}
			
			this.sol.solve();
			this.sol.fireModelEvents();
			
			if(this.launchPropertiesAfter)
			{
				Iterator it = selectedParts.iterator();
				while(it.hasNext())
				{
					((Selectable)it.next()).setSelected(true);
				}
				AttributeExplorerMainFrame.showInstance(this.sol, this.parentWindow, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
			}
			
			return true;
		}
		
		return false;
	}
	
}
