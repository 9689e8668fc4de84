/*
 * Holds an entity, its tag drawer and the tag node, and builds a PlanTagMoveCommand from them in
 * stage TWO, rather than the stage ONE the other wrappers here report.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import net.lanmerex.icelib.main.PlanTagDrawer;
import net.lanmerex.icelib.main.PlanTagMoveCommand;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icebox.utilities.NullSafe;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public class PlanTagMoveCommandWrapper implements IceCadCommandWrapper<PlanTagMoveCommand>
{
    private final TransformableEntity entity;
    private final PlanTagDrawer drawer;
    private final IceCadMTextNode tag;
    
    public PlanTagMoveCommandWrapper(TransformableEntity entity, PlanTagDrawer drawer, IceCadMTextNode tag)
    {
        this.entity = entity;
        this.drawer = drawer;
        this.tag = tag;
    }

    public IceCadMTextNode getTag()
    {
        return tag;
    }

    public PlanTagMoveCommand getCommand(Solution solution)
    {
        // The solution argument is unused. The tag's position is read when the command is built,
        // not when the wrapper was made.
        return new PlanTagMoveCommand(entity, drawer, tag.getPosition());
    }

    public boolean equals(Object o)
    {
        if(o == null) return false;
        if(!(o instanceof PlanTagMoveCommandWrapper)) return false;
        PlanTagMoveCommandWrapper wrapper = (PlanTagMoveCommandWrapper)o;
        // Only the tag is compared, so wrappers for the same tag with different entities or
        // drawers count as equal, and a hashed collection keeps just one of them.
        return NullSafe.equals(tag, wrapper.getTag());
    }

    public int hashCode()
    {
        return 31*7 + NullSafe.hashCode(tag);
    }

    public IceCadCommandStage getCommandStage()
    {
        return IceCadCommandStage.TWO;
    }
}
