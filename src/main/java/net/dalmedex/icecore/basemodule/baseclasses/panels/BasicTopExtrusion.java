/*
 * A top extrusion whose behaviour comes from BasicFrameHorizontalExtrusion. Both copy methods
 * build a new instance from this one's id, type and option, then let the superclass copy the rest
 * through buildClone or buildFrameClone, so any state added here must also be copied there.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopExtrusionInterface;

public class BasicTopExtrusion
extends BasicFrameHorizontalExtrusion
implements TopExtrusionInterface
{
	public BasicTopExtrusion(String name, TypeObject currentType,
			 				 OptionObject currentOption) {
		
		super(name, currentType, currentOption);
		
	}
	
	public BasicTopExtrusion buildClone(BasicTopExtrusion clone) {
		super.buildClone(clone);
		return clone;
	}
	public Object clone() {
		
		BasicTopExtrusion clone = new BasicTopExtrusion(this.getId(), this.currentType, this.currentOption);
		buildClone(clone);
		return clone;
	}
	public EntityObject frameClone(EntityObject frame) {
		BasicTopExtrusion clone = new BasicTopExtrusion(this.getId(), this.currentType, this.currentOption);

		buildFrameClone(clone, frame);
		
		return clone;
		
	}
	
	public int getTreeIndex() {

		return -30;
	}
}
