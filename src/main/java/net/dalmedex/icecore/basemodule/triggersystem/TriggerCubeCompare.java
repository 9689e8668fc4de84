/*
 * A trigger query that also requires the trigger's region to meet a given cube.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.lanmerex.icelib.main.BoundingCube;

public class TriggerCubeCompare extends TriggerCompare {

	private boolean compare2D;
	
	private BoundingCube cube = null;
	
	public TriggerCubeCompare(String ID, Float rotation, TriggerUser requestingEntity,
	                          BoundingCube cube, boolean compare2D) {
		super(ID, rotation, requestingEntity);
		this.cube = cube;
		this.compare2D = compare2D;
	}
	
	boolean matchesTrigger(TriggerInterface Trigger) {
		// The base checks run first, so the cube test runs only for triggers with the right ID and
		// rotation that the requester does not own.
		return super.matchesTrigger(Trigger) && Trigger.matchesCube(cube, compare2D);
	}
	
	/**
	 * Builds text such as "Trigger X could not be found with cube: ..." followed by the rotation
	 * suffix. A true sortaSuccessful puts "was" in place of "could not be".
	 */
	public String getTriggerFailureReason(boolean sortaSuccessful) {
		return "Trigger " + triggerID + 
		       (sortaSuccessful? " was ":" could not be ") +
		       "found with cube: " + cube + 
		       super.getTriggerFailureReason(sortaSuccessful);
	}
	
}
