/*
 * Contract for a live trigger shape owned by a TriggerUser. It covers geometry tests against a
 * point, a line or a bounding cube, each optionally rotation sensitive. It also covers rotation
 * matching, attribute access, listener registration, teardown and identity comparison through
 * equalsTrigger. Generators create implementations from TriggerSpace data.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.attributes.Attribute;

public interface TriggerInterface
{
	public String getID();
	
	public boolean matchesPoint(Point3f point, boolean rotationSensitive);

	public boolean matchesLine(Point3f linePoint1, Point3f linePoint2, boolean rotationSensitive, TriggerUser requestingEntity);
	
	public boolean matchesCube(BoundingCube boundingCube, boolean rotationSensitive);
	
	public boolean matchesRotation(Float rotation);
	
	public Attribute getAttributeObject(String id);
	
	public void addTriggerListener(TriggerListenerInterface listener);
	
	public void removeTriggerListener(TriggerListenerInterface listener);
	
	public void destroy();

	public void printDebugInfo(String prefix);

	public TriggerUser getEntity();

	public boolean equalsTrigger(TriggerInterface triggerInterface);

	public void triggerEntityModified();
}
