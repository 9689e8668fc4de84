/*
 * Wraps one dimension and builds a ModifyAlignedDimensionCommand in stage ONE; equality and hash
 * depend only on that dimension.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ModifyAlignedDimensionCommand;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class ModifyAlignedDimensionCommandWrapper implements IceCadCommandWrapper<ModifyAlignedDimensionCommand>
{
    private IceDimension iceDim;

    public ModifyAlignedDimensionCommandWrapper(IceDimension iceDim)
    {
        this.iceDim = iceDim;
    }

    /**
     * The command is built from the solution alone; the stored dimension is used only in equals
     * and hashCode.
     */
    public ModifyAlignedDimensionCommand getCommand(Solution solution)
    {
        return (new ModifyAlignedDimensionCommand(solution));
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == null) return false;
        if(!(o instanceof ModifyAlignedDimensionCommandWrapper)) return false;
        final ModifyAlignedDimensionCommandWrapper wrapper = (ModifyAlignedDimensionCommandWrapper) o;
        return NullSafe.equals(iceDim, wrapper.iceDim);
    }

    @Override
    public int hashCode()
    {
        // HashCodeBuilder starts at 29 and multiplies by 191 before adding, so a dimension hash h
        // yields 29*191 + h, that is 5539 + h.
        HashCodeBuilder builder = new HashCodeBuilder(29, 191);
        builder.append(NullSafe.hashCode(iceDim));
        return builder.toHashCode();
    }
    
    public IceCadCommandStage getCommandStage()
    {
        return IceCadCommandStage.ONE;
    }
}
