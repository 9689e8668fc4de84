/*
 * Electrical run used as a beltway that is never drawn itself. Because shouldDraw returns false,
 * each 2D, 3D, proxy and elevation draw call falls through to drawing only its children. During
 * validation it copies the parent panel's beltway indicator. It decides whether a vertical jump
 * can be taken from the available jumpers and its cable's harness state, and it lists its cable
 * children.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicElectricalRun;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.VerticalyWireable;

import org.xith3d.scenegraph.Group;

public class BasicElectricalBeltway extends BasicElectricalRun implements BeltwayInterface
{


    public BasicElectricalBeltway(String id , TypeObject t, OptionObject o)
    {
        super(id, t, o);
    }
    public BasicElectricalBeltway buildClone(BasicElectricalBeltway newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    public Object clone()
    {
        return buildClone(new BasicElectricalBeltway(getId(), currentType, currentOption));
    }
    public EntityObject frameClone(EntityObject eo)
    {
        return buildFrameClone(new BasicElectricalBeltway(getId(), currentType, currentOption), eo);
    }
    public EntityObject buildFrameClone(BasicElectricalBeltway newClone, EntityObject eo)
    {
        return super.buildFrameClone(newClone, eo);
    }

    /**
     * Each draw override follows the same switch: the full inherited drawing when shouldDraw is
     * true, otherwise only the children. With shouldDraw fixed at false, the children path is the
     * one taken.
     */
    public void draw2D(int pass, Ice2DContainer container, SolutionSetting renderInfo)
    {
        if (shouldDraw())
        {
            super.draw2D(pass, container, renderInfo);
        }
        else
        {
            drawChildren2D(pass, container, renderInfo);
        }
    }
    public void draw3DForProxyEntity(Group group, int renderPass)
    {
        if (shouldDraw())
        {
            super.draw3DForProxyEntity(group, renderPass);
        }
        else
        {
            drawChildren3DForProxyEntity(group, renderPass);
        }
    }
    public void draw3D(Group group, int renderPass)
    {
        if (shouldDraw())
        {
            super.draw3D(group, renderPass);
        }
        else
        {
            drawChildren3D(group, renderPass);
        }
    }
    public void draw2DElevation(int pass, Ice2DContainer container, boolean isBackViewDraw, SolutionSetting renderInfo)
    {
        if (shouldDraw())
        {
            super.draw2DElevation(pass, container, isBackViewDraw, renderInfo);
        }
        else
        {
            drawChildren2DElevation(pass, container, isBackViewDraw, renderInfo);
        }
    }
    
    
    
    
    protected void validateIndicator()
    {
        // The inherited validation runs first, then the panel's Beltway_Indicator value overwrites
        // this beltway's own, keeping the two in step. With no parent panel the attribute is left
        // as it was.
        super.validateIndicator();
        PanelInterface panel = getParentPanel();
        if(panel != null)
        {
            String panelInd = panel.getAttributeValueAsString("Beltway_Indicator");
            modifyAttributeValue("Beltway_Indicator", panelInd);
        }
    }
    
    /**
     * A null request is refused. A free jumper is enough on its own. Otherwise the jump is
     * accepted when the cable is not a harness, or is a harness that carries no electrical. So
     * with no free jumper, a harness cable that already has electrical is the case that refuses.
     */
    public boolean canAcceptVerticalJump(VerticalyWireable v)
    {
        if(v != null)
        {
            boolean canSpawnJumper = (getAvailableJumperForVerticalJump() != null)? true : false;
            if(canSpawnJumper)
            {
                return true;
            }
            else
            {
                BasicElectricalCable c = getElectricCable();
                if(!c.isHarness())
                    return true;
                else if(c.isHarness() && !c.hasElectrical())
                    return true;
            }
        }
        return false;
    }
    
    /**
     * Fixed false, which routes every draw override above to its children-only branch.
     */
    public boolean shouldDraw()
    {
        return false;
    }
    
    public String getAttributeExplorerCategory()
    {
        // Only the inherited "Other" category is renamed to "Beltway"; any other category passes
        // through unchanged.
        String cat =  super.getAttributeExplorerCategory();
        if("Other".equals(cat))
        {
            cat = "Beltway";
        }
        return cat;
    }
    
    /**
     * Looks only at direct children and keeps those that are cables, in child order, in a fresh
     * Vector that is empty when there are none.
     */
    public Collection<BasicElectricalCable> getElectricalCables(){
        Collection<BasicElectricalCable> cables = new Vector<BasicElectricalCable>();
        for(Iterator<EntityObject> i = this.getChildren(); i.hasNext(); ){
            Object o = i.next();
            if(o instanceof BasicElectricalCable){
                cables.add((BasicElectricalCable)o);
            }
        }
        return cables;
    }
    
    public boolean canConnectHorizontally()
    {
    	return true;
    }
    
}
