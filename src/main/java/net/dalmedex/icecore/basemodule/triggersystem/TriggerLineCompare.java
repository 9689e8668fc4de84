/*
 * A comparison that checks whether a live trigger lies across a given segment. Base matching in
 * TriggerCompare runs first, then the trigger's own matchesLine test. The indicator's compare2D
 * flag is passed as matchesLine's rotationSensitive argument.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;

public class TriggerLineCompare extends TriggerCompare
{
	private boolean compare2D;
	private Point3f startPoint;
	private Point3f endPoint;
	private TriggerUser requestingEntity;

	public TriggerLineCompare(String triggerID, Float rotation, TriggerUser requestingEntity, Point3f startPoint, Point3f endPoint, boolean compare2D)
	{
		super(triggerID, rotation, requestingEntity);
		this.requestingEntity = requestingEntity;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.compare2D = compare2D;
	}

	@Override
	boolean matchesTrigger(TriggerInterface entry)
	{
		return (super.matchesTrigger(entry) && entry.matchesLine(startPoint, endPoint, compare2D, requestingEntity));
	}

	@Override
	public String getTriggerFailureReason(boolean expectingTriggerMatch)
	{
		// When a match is expected this gives "Trigger T was found with line from: ..." followed
		// by the base class's reason.
		return "Trigger " + triggerID + (expectingTriggerMatch ? " was " : " could not be ") + "found with line from: " + startPoint + " to " + endPoint + super.getTriggerFailureReason(expectingTriggerMatch);
	}
}
