/*
 * Holds a translation delta and builds a MoveCommand with it in stage ONE. Wrappers with equal
 * deltas are equal and hash alike, and toString shows the delta.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.MoveCommand;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class MoveCommandWrapper implements IceCadCommandWrapper<MoveCommand>
{
    /**
     * The point is kept by reference, so changing it after construction changes both the command
     * built and the hash. This matters if the wrapper sits in a hashed collection.
     */
    private final Point3f delta;

    public MoveCommandWrapper(Point3f delta)
    {
        this.delta = delta;
    }

    public MoveCommand getCommand(Solution solution)
    {
        return new MoveCommand(solution, delta, true, true);
    }

    Point3f getDelta()
    {
        return delta;
    }

    public boolean equals(Object o)
    {
        if(o == null) return false;
        if(!(o instanceof MoveCommandWrapper)) return false;
        MoveCommandWrapper wrapper = (MoveCommandWrapper)o;
        return NullSafe.equals(delta, wrapper.getDelta());
    }

    public int hashCode()
    {
        // A delta hash h gives 217 + h.
        return 31*7 + NullSafe.hashCode(delta);
    }

    public IceCadCommandStage getCommandStage()
    {
        return IceCadCommandStage.ONE;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "MoveCommandWrapper[delta=" + delta + "]";
    }
}
