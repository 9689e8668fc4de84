package net.dalmedex.icecore.basemodule.baseclasses.panels;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.panels.ReferenceLineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.StickLineInterface;

public class BasicSurroundingExtrusion extends BasicReferenceExtrusion {
    /**
     * Constructor.
     * @param id the id
     * @param type the type
     * @param option the option
     */
    public BasicSurroundingExtrusion(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }

    /**
     * Build Clone.
     * @param clone the clone
     * @return the object
     */
    public BasicSurroundingExtrusion buildClone(BasicSurroundingExtrusion clone) {
        super.buildClone(clone);
        return clone;
    }
    
    public Object clone() {
        return buildClone(new BasicSurroundingExtrusion(getId(), currentType, currentOption));
    }
    
    public EntityObject frameClone(EntityObject parent) {
    	return buildFrameClone(new BasicSurroundingExtrusion(getId(), currentType, currentOption),parent);
    }

    
    /**
     * Uses the parent's reference line length when the parent is a reference line.
     */
    public float getRefLineLength() {
    	// A null parent fails the instanceof test and falls through to super.
    	if(getParentEntity() instanceof ReferenceLineInterface) {
    		return ((ReferenceLineInterface)getParentEntity()).getRefLineLength();
    	}
    	return super.getRefLineLength();
    }

    
    /**
     * Shifts the base point along z by the start or end pull back when the parent is a stick line.
     */
    public void calculateLocalSpace() {
    	// The z shift runs after super has set the base point, so it adjusts that result instead
    	// of being replaced by it.
    	super.calculateLocalSpace();
    	if(getParentEntity() instanceof StickLineInterface) {
    		Point3f basePoint = getBasePoint3f();
    		
    		// Any side other than 1 moves the point back along z by the start pull back; side 1
    		// moves it forward by the end pull back.
    		if(getSide() != 1) {
    			basePoint.z -= getStartPullBack(getCurrentOption().getId()).getAdjustmentInInchesD();
    		} else {
    			basePoint.z += getEndPullBack(getCurrentOption().getId()).getAdjustmentInInchesD();
    		}    		
    		// The shifted point is written back through setBasePoint, so the change does not
    		// depend on whether the getter hands out the stored instance.
    		setBasePoint(basePoint);
    	}
    }
}
