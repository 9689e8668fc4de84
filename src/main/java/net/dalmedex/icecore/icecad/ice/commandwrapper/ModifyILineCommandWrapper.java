/*
 * Wraps one line entity and builds a ModifyILineCommand for it in stage ONE. Equality and hash
 * follow the wrapped line through NullSafe, and toString prints the line's start and end points.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ModifyILineCommand;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class ModifyILineCommandWrapper implements IceCadCommandWrapper<ModifyILineCommand>
{
    private final ILine iLine;

    public ModifyILineCommandWrapper(ILine iLine)
    {
        this.iLine = iLine;
    }

    public ModifyILineCommand getCommand(Solution solution)
    {
        return new ModifyILineCommand(solution, iLine);
    }

    /**
     * Package-private accessor that equals uses to read the other wrapper's line.
     */
    ILine getILine()
    {
        return iLine;
    }

    public boolean equals(Object o)
    {
        if(o == null) return false;
        if(!(o instanceof ModifyILineCommandWrapper)) return false;
        ModifyILineCommandWrapper wrapper = (ModifyILineCommandWrapper)o;
        return NullSafe.equals(iLine, wrapper.getILine());
    }

    public int hashCode()
    {
        // Same scheme as the other wrappers: a line hash h gives 217 + h.
        return 31*7 + NullSafe.hashCode(iLine);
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
        // Unlike equals, this reads iLine directly, so it needs a non-null line. The output has
        // the form ModifyILineCommandWrapper[start=..., end=...].
        StringBuffer buffer = new StringBuffer();
        buffer.append("ModifyILineCommandWrapper[");
        buffer.append("start=");
        buffer.append(iLine.getStartPoint());
        buffer.append(", end=");
        buffer.append(iLine.getEndPoint());
        buffer.append("]");
        return buffer.toString();
    }
}
