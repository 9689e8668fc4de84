/*
 * Runs an EntitySwapper as a command: the swapper decides whether the base command solves, and
 * only a successful swap marks the file modified.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class SwapEntityCommand extends Command
{

    protected EntitySwapper swapper;
    
    public SwapEntityCommand(Solution solution, EntitySwapper swapper)
    {
    	// swapper must be non-null; it is used here before the field is set.
    	super(solution, swapper.commandCallsSolve());
    	
    	this.swapper = swapper;
    }
    
    protected boolean doAction() throws CommandException
    {
        boolean success = swapper.swap();
        
        if (success)
        {
            solution.setIceFileModified(true);
        }
        return success;
    }

}
