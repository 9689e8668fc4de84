/*
 * An electrical group subclass whose clone and frameClone build a new group with the same id, type
 * and option, then let the superclass copy the rest. Constructors without an option use the type's
 * default option.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class BasicDeviceBoxGroup extends BasicElectricalGroup {

	public BasicDeviceBoxGroup(String newId, TypeObject t, OptionObject o) {
		super(newId, t, o);
	}

	public BasicDeviceBoxGroup(String newId, TypeObject t) {
		this(newId, t, t.getDefaultOption());
	}
	
	
	public EntityObject frameClone(EntityObject frameToClone) {
		return buildFrameClone(new BasicDeviceBoxGroup(getId(), getCurrentType(), getCurrentOption()), frameToClone);
	}
	
	public EntityObject buildFrameClone(BasicDeviceBoxGroup newFrame, EntityObject frameToClone) {
		super.buildFrameClone(newFrame, frameToClone);
		return newFrame;
	}
	
	public Object clone() {
		return buildClone(new BasicDeviceBoxGroup(getId(), currentType, currentOption));
	}
	
	
	public TypeableEntity buildClone(BasicDeviceBoxGroup cloner) {
		super.buildClone(cloner);
		return cloner;
	}
}//end of class <BasicDeviceBoxGroup>
