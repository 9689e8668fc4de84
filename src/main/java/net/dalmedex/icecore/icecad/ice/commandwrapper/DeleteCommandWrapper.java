/*
 * Builds a DeleteCommand for a given solution in stage ONE. Every instance counts as equal to
 * every other and shares the fixed hash 7.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.DeleteCommand;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class DeleteCommandWrapper implements IceCadCommandWrapper<DeleteCommand>
{
    public DeleteCommand getCommand(Solution solution)
    {
        return (new DeleteCommand(solution));
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        // No state is compared, so a hash set or map keyed by equals holds at most one delete
        // wrapper.
        if(o != null && o instanceof DeleteCommandWrapper) result = true;
        return result;
    }

    @Override
    public int hashCode()
    {
        return 7;
    }
    
    public IceCadCommandStage getCommandStage()
    {
        return IceCadCommandStage.ONE;
    }
}
