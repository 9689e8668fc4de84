/*
 * Source of a plan tag's position that is told about drag offset changes.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

public interface PlanTagDrawer
{
	Point3f getTagPosition();

	void offsetChanged(Point3f dragOffsetVector);
}
