/*
 * Entity type that adds nothing of its own beyond copying. Both copy paths create a fresh instance
 * with the same id, type and option, then hand it to the TransformableEntity copy helpers.
 */
package net.lanmerex.icelib.generic;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class GenericDataCenterCableSolver extends TransformableEntity {

	public GenericDataCenterCableSolver(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}
	
	public EntityObject frameClone(EntityObject entityobject) {
	  return buildFrameClone(new GenericDataCenterCableSolver(getId(),getCurrentType(),getCurrentOption()),entityobject);
	}
	
	public EntityObject buildFrameClone(GenericDataCenterCableSolver genericdatacentercablesolver1,EntityObject entityobject) {
	  super.buildFrameClone(genericdatacentercablesolver1,entityobject);
	  return genericdatacentercablesolver1;
	}
	
	public Object clone() {
	  return buildClone(new GenericDataCenterCableSolver(getId(),currentType,currentOption));
	}
	
	/**
	 * Returns the passed copy after the base fills it, so a subclass override can chain through
	 * and keep its own type.
	 */
	public TypeableEntity buildClone(GenericDataCenterCableSolver genericdatacentercablesolver1) {
	  super.buildClone(genericdatacentercablesolver1);
	  return genericdatacentercablesolver1;
	}
	
	
}
