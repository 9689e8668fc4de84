/*
 * Holds a plane snap target as one world-space point with an optional angle and a creator, all set
 * only through the constructor. SimpleSnapTargetCollection adds one per addWorldSpaceSnapPlane
 * call and uses its point when computing the group's bounds and center.
 */
package net.lanmerex.icelib.main.snapping.simple;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnapTarget;

public class SimpleSnapTargetPlane extends SimpleSnapTarget
{		
	private Point3f worldSpacePoint;
	private Float worldRotation;
	private Vector3f worldRotationVector;

	public SimpleSnapTargetPlane(Point3f worldSpacePoint, Float worldRotation, EntityObject creator)
	{
		this.worldSpacePoint = worldSpacePoint;
		this.worldRotation = worldRotation;
		this.setCreator(creator);
	}

	public Point3f getWorldSpaceSnapPoint()
	{
        return worldSpacePoint;
    }

    public Float getWorldSpaceSnapRotation()
	{
        return worldRotation;
    }


    public Vector3f getWorldSpaceSnapRotationVector()
	{
    	return worldRotationVector;
    }

}
