/*
 * Describes a trigger query: an ID, an optional rotation and the entity asking. Subclasses extend
 * it with a geometric test.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.lanmerex.utilities.MathUtilities;

public abstract class TriggerCompare {
	
	protected String triggerID;
	protected Float rotation = null;
	
	private TriggerUser requestingEntity;

	public TriggerCompare(String triggerID, Float rotation, TriggerUser requestingEntity) {
		this.triggerID = triggerID;
		this.rotation = rotation;
		this.requestingEntity = requestingEntity;
	}
	
	/**
	 * A trigger owned by the requesting entity never matches, so an entity cannot find its own
	 * triggers. The ID must also be equal, and the rotation must pass matchesRotation.
	 */
	boolean matchesTrigger(TriggerInterface Trigger) {
		return Trigger.getEntity() != requestingEntity && Trigger.getID().equals(triggerID) && Trigger.matchesRotation(rotation);
	}
	
	public String getTriggerID() {
		return triggerID;
	}
	
	/**
	 * The base text is only the rotation in degrees, or empty when there is none. The flag is not
	 * used here.
	 */
	public String getTriggerFailureReason(boolean sortaSuccessful) {
		String rotationStr = (rotation==null? "" : " with Rotation: " + MathUtilities.convertRadiansIntoDegrees(rotation));
		return rotationStr;
	}
	
	public TriggerUser getRequestingEntity() {
		return requestingEntity;
	}
}
