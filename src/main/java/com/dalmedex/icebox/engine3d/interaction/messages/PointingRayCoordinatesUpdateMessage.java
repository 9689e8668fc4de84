/*
 * Carries a pointing ray's origin and direction for coordinate updates, matching
 * PointingRayClickMessage field for field and likewise keeping the caller's objects without
 * copying.
 */
package com.dalmedex.icebox.engine3d.interaction.messages;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class PointingRayCoordinatesUpdateMessage 
{
	private final Point3d rayOrigin;
	private final Vector3d rayDirection;
	
	public PointingRayCoordinatesUpdateMessage(Point3d rayOrigin, Vector3d rayDirection)
	{
		this.rayOrigin = rayOrigin;
		this.rayDirection = rayDirection;
	}

	public Vector3d getRayDirection() 
	{
		return rayDirection;
	}

	public Point3d getRayOrigin()
	{
		return rayOrigin;
	}
}
