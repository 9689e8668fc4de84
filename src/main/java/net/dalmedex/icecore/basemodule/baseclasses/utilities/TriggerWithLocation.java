/*
 * A trigger that can also report its position as a 3D point.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.Trigger;

public interface TriggerWithLocation extends Trigger{
	public Point3f getLocation();
}
