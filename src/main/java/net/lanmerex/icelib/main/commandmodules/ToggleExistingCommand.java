package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class ToggleExistingCommand extends Command
{
	public static String version = "$Revision$";
	
	public ToggleExistingCommand(Solution solution)
	{
		super(solution, true);
	}
	
    @Override
	protected boolean doAction()
    {
        //fixme:  this is currently only written to toggle walls, but should later check what type of entity it is!!
        Iterator i = solution.getSelectedEntityIterator();
        while(i.hasNext())
        {
        	Object o = i.next();   
            // Only wall segments are toggled. Each one flips its own flag, so a mixed selection
            // stays mixed, only inverted.
            if(o instanceof AbstractWallSegment)
        	{
        		((AbstractWallSegment)o).setExisting(!((AbstractWallSegment)o).isExisting());
        		((AbstractWallSegment)o).setModified(true);
            }
        }
        
        solution.solve();
        solution.fireModelEvents();
        return true;
    }
}
