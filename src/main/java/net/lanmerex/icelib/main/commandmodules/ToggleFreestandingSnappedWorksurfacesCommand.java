/*
 * Toggles the freestanding-snapped attribute on each selected worksurface and marks it modified,
 * then solves and fires model events once. Other selected entities are ignored, and the result is
 * always true.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

public class ToggleFreestandingSnappedWorksurfacesCommand extends Command
{
	public static String version = "$Revision$";
	
	public ToggleFreestandingSnappedWorksurfacesCommand(Solution solution)
	{
		super(solution, true);
	}
	
	protected boolean doAction()
    {

		Iterator selectedObjects = solution.getSelectedEntities().iterator();
		while(selectedObjects.hasNext())
		{
			Object o = selectedObjects.next();   
			if(o instanceof WorksurfaceInterface) 
			{
				((WorksurfaceInterface)o).toggleFreestandingSnappedAttribute();
				((WorksurfaceInterface)o).setModified(true);
			}
		}
              
        solution.solve();
        solution.fireModelEvents();
        return true;
    }


}
