/*
 * Cable connector attached to a power-module cable. It finds its electrical run through that
 * parent cable rather than on its own. It tells left from right by the named point of the type it
 * was created from, and it declines to spawn edges and nodes.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicElectricalCableConnector extends BasicElectricalCable 
{

    public BasicElectricalCableConnector(String idIn, TypeObject typeIn, OptionObject optionIn)
    {
        super(idIn, typeIn, optionIn);
    }

    public TransformableEntity buildClone(BasicElectricalCableConnector newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    
    public TransformableEntity buildClone2(BasicElectricalCableConnector newClone)
    {
        super.buildClone2(newClone);
        return newClone;
    }
    
    public EntityObject frameClone(EntityObject eo)
    {
        return buildFrameClone(new BasicElectricalCableConnector(getId(), currentType, currentOption), eo);
    }
    
    public Object clone()
    {
        return buildClone(new BasicElectricalCableConnector(getId(), currentType, currentOption));
    }
    
    public EntityObject buildFrameClone(BasicElectricalCableConnector newClone, EntityObject eo)
    {
        super.buildFrameClone(newClone, eo);
        return newClone;
    }
    
    /**
     * Returns null when the parent is not a cable; otherwise it asks the parent cable for its run,
     * so the run lookup goes one level up.
     */
    public BasicElectricalyRunable getElectricalRun() 
    {
        BasicElectricalCable e = getPowerModule();
        if(e != null)
        {
            return e.getElectricalRun();
        }
        return null;
    }

    
    public BasicElectricalCable getPowerModule()
    {
        EntityObject eo = getParentEntity();
        // Null fails the instanceof test, so a connector with no parent also gets null here.
        if(eo instanceof BasicElectricalCable)
        {
            return (BasicElectricalCable)eo;
        }
        return null;
    }
    
    /**
     * Left means the source named point is "P6" and right means "P7", compared ignoring case; any
     * other name makes both methods return false.
     */
    public boolean isLeftConnector() {
        if(getLwTypeCreatedFrom().getNamedPoint().equalsIgnoreCase("P6")) {
            return true;
        }
        return false;
    }
    
    public boolean isRightConnector() {
        if(getLwTypeCreatedFrom().getNamedPoint().equalsIgnoreCase("P7")) {
            return true;
        }
        return false;

    }
    
    /**
     * Fixed false for every connector instance.
     */
    public boolean canSpawnEdgesAndNodes()
    {
    	return false;
    }
}
