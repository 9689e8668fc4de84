/*
 * Receptacle subclass whose only additions are clone methods that keep its own class. Each one
 * creates a new instance from the id, current type and current option, then passes it to the
 * inherited builder, which copies the rest.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicElectricalBeltwayReceptacle extends BasicElectricalReceptacle
{

    public BasicElectricalBeltwayReceptacle(String id, TypeObject t, OptionObject o)
    {
        super(id, t, o);
    }

    /**
     * Overload typed to this class so that the inherited builder fills in this subclass instance
     * before it is returned.
     */
    public TransformableEntity buildClone(BasicElectricalBeltwayReceptacle newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    
    public TransformableEntity buildClone2(BasicElectricalBeltwayReceptacle newClone)
    {
        super.buildClone2(newClone);
        return newClone;
    }
    public EntityObject frameClone(EntityObject eo){
        return buildFrameClone(new BasicElectricalBeltwayReceptacle(getId() , currentType , currentOption) , eo);
    }
    public Object clone(){
        return buildClone(new BasicElectricalBeltwayReceptacle(getId() , currentType , currentOption));
    }
    public EntityObject buildFrameClone(BasicElectricalBeltwayReceptacle newClone, EntityObject eo
            ){
        super.buildFrameClone(newClone, eo
                );
        return newClone;
    }
}
