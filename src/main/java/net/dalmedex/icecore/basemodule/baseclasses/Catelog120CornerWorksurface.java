/*
 * Corner worksurface whose angled arm leaves the origin at 120 degrees instead of 90. It changes
 * only getShapeRotation, so the named points the parent derives from that angle (ASE_IP_2, WSBL
 * and WSBL_UP) move. The dimensions, remaining points and cloning are inherited.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class Catelog120CornerWorksurface extends Catelog90CornerWorksurface {


    public Catelog120CornerWorksurface(String id, TypeObject currentType,OptionObject currentOption){
        super(id,currentType,currentOption);
        setupNamedPoints();
    }
    
    public Catelog120CornerWorksurface buildClone(Catelog120CornerWorksurface clone){
        super.buildClone(clone);
        return clone;               
    }
    
    public Catelog120CornerWorksurface buildClone2(Catelog120CornerWorksurface clone){
        super.buildClone2(clone);
        return clone;               
    }
    
    public Object clone(){
        return buildClone(new Catelog120CornerWorksurface(getId(),currentType,currentOption));
    }
    
    public EntityObject buildFrameClone(Catelog120CornerWorksurface clone, EntityObject parent){
        super.buildFrameClone(clone, parent);
        return clone;               
    }

    /**
     * Given in radians; the parent negates it before passing it to calculateNextPoint.
     */
    protected float getShapeRotation() {
        return (float)Math.toRadians(120.0);
    }
}
