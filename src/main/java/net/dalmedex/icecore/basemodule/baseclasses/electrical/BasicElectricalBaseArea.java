/*
 * Concrete area type that adds nothing to BasicElectricalArea except cloning that keeps its own
 * class. Each clone path builds a fresh instance with the same id, type and option, and the
 * inherited builder copies the remaining state into it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicElectricalBaseArea extends BasicElectricalArea
{
                
    public BasicElectricalBaseArea(String id , TypeObject t, OptionObject o)
    {
        super(id, t, o);
    }
    /**
     * Typed overload so that the inherited buildClone copies state into an instance of this
     * subclass, which is then returned.
     */
    public TransformableEntity buildClone(BasicElectricalBaseArea newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    public EntityObject frameClone(EntityObject eo)
    {
    	return buildFrameClone(new BasicElectricalBaseArea(getId() , getCurrentType() , getCurrentOption()) , eo);
    }
    public TransformableEntity buildClone2(BasicElectricalBaseArea newClone)
    {
        super.buildClone2(newClone);
        return newClone;
    }
    public Object clone()
    {
    	return buildClone(new BasicElectricalBaseArea(getId() , currentType , currentOption));
    }
    public EntityObject buildFrameClone(BasicElectricalBaseArea newClone , EntityObject eo)
    {
    	super.buildFrameClone(newClone, eo);
    	return newClone;
    }
    
    
}
