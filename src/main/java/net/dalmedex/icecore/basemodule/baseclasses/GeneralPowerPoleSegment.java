/*
 * Positions a power pole segment under an intersection. After the superclass local-space
 * calculation, it resets the rotation to a shared zero vector and lifts the base point to the
 * parent intersection's post height. Cloning, solving and setup otherwise defer to
 * BasicPowerPoleSegment or do nothing.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

public class GeneralPowerPoleSegment extends BasicPowerPoleSegment {

	/**
	 * One static zero vector shared by every instance; calculateLocalSpace hands this same object
	 * to each segment.
	 */
	static Vector3f rotationV = new Vector3f(0,0,0);
	
	public GeneralPowerPoleSegment(String idToUse, TypeObject type, OptionObject option) {
		super(idToUse, type, option);
	}

	
	public GeneralPowerPoleSegment buildClone(GeneralPowerPoleSegment clone) {
		super.buildClone(clone);
		return clone;
	}

	public GeneralPowerPoleSegment buildClone2(GeneralPowerPoleSegment clone) {
		super.buildClone2(clone);
		return clone;
	}
	
	@Override
	public Object clone() {
		return this.buildClone(new GeneralPowerPoleSegment(getId(), currentType, currentOption));
	}

	@Override
	public void setup() {
		
	}

	@Override
	protected void validatePole() {

	}

	@Override
	public void solve() {
		super.solve();
		
	}

	@Override
	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		// Runs after super.calculateLocalSpace, so the zero rotation and the post-height base
		// point override whatever the superclass set.
		this.setRotationVector(rotationV);
		// The cast throws ClassCastException if the parent is another type; a null parent passes
		// the cast and leaves the base point unchanged.
		GeneralIntersectionInterface gpii = (GeneralIntersectionInterface)this.getParentEntity();
		
		if(gpii!=null){
			this.setBasePoint(0, 0, gpii.getPostHeight());
		}
	}
	
}
