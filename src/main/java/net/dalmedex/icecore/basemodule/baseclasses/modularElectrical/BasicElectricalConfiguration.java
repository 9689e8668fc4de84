/*
 * A transformable entity for the electrical configuration. At most one is added to a solution:
 * addToSolution does nothing once the solution already has an electrical configuration. Its clone
 * and frameClone build a BasicElectricalCircuitConfiguration with the same id, type and option and
 * pass it to the superclass copy methods. Starting a 2D drag deselects it instead of running the
 * inherited drag handling, and it defines no named points.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;

public class BasicElectricalConfiguration extends TransformableEntity {
	
	public BasicElectricalConfiguration(String newId, TypeObject type, OptionObject option) {
		super(newId, type, option);
	}
	
	public TransformableEntity buildClone(BasicElectricalCircuitConfiguration cloner) {
		super.buildClone(cloner);
		return cloner;
	}

	@Override
	public EntityObject frameClone(EntityObject frameToClone) {
		return buildFrameClone(new BasicElectricalCircuitConfiguration(getId(), getCurrentType(), getCurrentOption()), frameToClone);
	}


	public TransformableEntity buildClone2(BasicElectricalCircuitConfiguration cloner) {
		super.buildClone2(cloner);
		return cloner;
	}

	@Override
	public Object clone() {
		return buildClone(new BasicElectricalCircuitConfiguration(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(BasicElectricalCircuitConfiguration newFrame, EntityObject frameToClone) {
		super.buildFrameClone(newFrame, frameToClone);
		return newFrame;
	}

	@Override
	public void handle2DDragStart() {
		// The superclass handler is not called, so a drag only clears the selection.
		setSelected(false);
	}

	protected void setupNamedPoints() {
	}
	
	public void addToSolution(Solution s) {
		// A second configuration is ignored when the solution already holds one.
		if(s.getElectricalConfiguration()==null){
			super.addToSolution(s);
		}
	}
}//end of class <BasicElectricalConfiguration>
