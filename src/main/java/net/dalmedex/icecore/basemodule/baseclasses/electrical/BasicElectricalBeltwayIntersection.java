/*
 * Intersection where beltways meet: it gathers the electrical beltways of its segments and
 * inspects their cables. isElectricalPresent and the two count methods all walk getBeltways and
 * differ only in the cable test they apply: a cable with electrical, or a user-chosen "Harness"
 * type.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;

public class BasicElectricalBeltwayIntersection
    extends BasicElectricalIntersection
{
                
    public BasicElectricalBeltwayIntersection(String id , TypeObject t, OptionObject o)
    {
        super(id, t, o);
    }
    
    public TransformableEntity buildClone(BasicElectricalBeltwayIntersection newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    
    public EntityObject frameClone(EntityObject eo)
    {
    	return buildFrameClone(new BasicElectricalBeltwayIntersection(getId() , getCurrentType() , getCurrentOption()) , eo);
    }
    
    public TransformableEntity buildClone2(BasicElectricalBeltwayIntersection newClone)
    {
        super.buildClone2(newClone);
        return newClone;
    }
    
    public Object clone()
    {
    	return buildClone(new BasicElectricalBeltwayIntersection(getId() , currentType , currentOption));
    }
    
    public EntityObject buildFrameClone(BasicElectricalBeltwayIntersection newClone , EntityObject eo)
    {
    	super.buildFrameClone(newClone, eo);
    	return newClone;
    }
    
    /**
     * Adds nothing here and delegates straight to the inherited check.
     */
    protected void validateIndicators()
    {
        super.validateIndicators();
    }

    public boolean isElectricalPresent()
    {
        // Stops at the first beltway whose cable, found through the inherited lookup, carries
        // electrical. It returns false when there are no beltways or none qualify.
        for (BasicElectricalBeltway eBeltway : getBeltways())
        {
            BasicElectricalCable eCab = getElectricCable(eBeltway);
            if(eCab != null && eCab.hasElectrical())
            {
                return true;
            }
        }
        return false;
    }
    
    public Vector<BasicElectricalBeltway> getBeltways()
    {
        Vector<BasicElectricalBeltway> beltways = new Vector<BasicElectricalBeltway>();
        // Segments whose beltway is null or of another class are skipped, since instanceof fails
        // for both; the result keeps segment order.
        for (Segment segment : getSegments())
        {
            BeltwayInterface eBeltway = segment.getBeltway();
            if(eBeltway instanceof BasicElectricalBeltway)
            {
                beltways.add((BasicElectricalBeltway) eBeltway);
            }
        }        
        return beltways;
    }
    
    /**
     * Counts arms by the cable type the user asked for, so a Harness cable counts even without
     * electrical. A cable of another requested type does not count, even when it carries
     * electrical.
     */
    public int getElectricalArmsCount()
    {
        int count = 0;
        for (BasicElectricalBeltway eBeltway : getBeltways())
        {
            BasicElectricalCable eCab = eBeltway.getElectricCable();
            if(eCab != null)
            {
                String userType = eCab.getUserDesiredCableType();
                if("Harness".equals(userType))
                {
                    count ++;
                }
            }
        }
        return count;
    }
    
    /**
     * Counts by actual electrical content rather than requested type. With arms A (Harness, no
     * electrical), B (other type, electrical) and C (other type, electrical), this gives 2 while
     * getElectricalArmsCount gives 1.
     */
    public int getElectricalArmsCountIncludingJumpers()
    {
        int count = 0;
        for (BasicElectricalBeltway eBeltway : getBeltways())
        {
            BasicElectricalCable eCab = eBeltway.getElectricCable();
            if(eCab != null && eCab.hasElectrical())
            {
                count ++;
            }
        }
        return count;
    }
    
    
}
