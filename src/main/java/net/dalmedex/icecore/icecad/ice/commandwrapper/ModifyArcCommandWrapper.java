/*
 * Wraps one arc entity and builds a ModifyArcCommand for it in stage ONE. Two wrappers are equal
 * when NullSafe.equals finds their arcs equal.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ModifyArcCommand;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class ModifyArcCommandWrapper implements IceCadCommandWrapper<ModifyArcCommand>
{
    /**
     * Package-private and not final, so classes in this package can replace the arc. That changes
     * both the command built and the wrapper's hash.
     */
    ArcEntity arc;
    
    public ModifyArcCommand getCommand(Solution solution)
    {
        return new ModifyArcCommand(solution, arc);
    }

    public ModifyArcCommandWrapper(ArcEntity arc)
    {
        this.arc = arc;
    }

    ArcEntity getArc()
    {
        return arc;
    }

    public boolean equals(Object o)
    {
        if(o == null) return false;
        if(!(o instanceof ModifyArcCommandWrapper)) return false;
        ModifyArcCommandWrapper wrapper = (ModifyArcCommandWrapper)o;
        return NullSafe.equals(arc, wrapper.getArc());
    }

    public int hashCode()
    {
        // An arc hash h gives 31*7 + h, that is 217 + h.
        return 31*7 + NullSafe.hashCode(arc);
    }

    public IceCadCommandStage getCommandStage()
    {
        return IceCadCommandStage.ONE;
    }
}
