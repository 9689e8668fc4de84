/*
 * Holds a line snap target: a start and end point in world space, with an optional angle, rotation
 * vector, creator entity and light-weight type. SimpleSnapTargetCollection builds these through
 * its addWorldSpaceSnapLine methods with the five-argument constructor. When its ignoreCreator
 * flag is set it passes a null creator, and it feeds both endpoints into its bounding-cube
 * calculation.
 */
package net.lanmerex.icelib.main.snapping.simple;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnapTarget;

public class SimpleSnapTargetLine extends SimpleSnapTarget
{
	private LightWeightTypeObject lwType;

	private Point3f worldSpaceStartPoint;
	private Point3f worldSpaceEndPoint;
	private Float worldRotation;
	private Vector3f worldRotationVector;
	
	/**
	 * The other constructors chain to this one, so every line target starts as non-terminating.
	 */
	public SimpleSnapTargetLine(Point3f worldSpaceStartPoint, Point3f worldSpaceEndPoint, Float worldRotation, Vector3f worldRotationVector, EntityObject creator)
	{
		this.worldSpaceStartPoint = worldSpaceStartPoint;
		this.worldSpaceEndPoint = worldSpaceEndPoint;
		this.worldRotation = worldRotation;
		this.worldRotationVector = worldRotationVector;
		this.setCreator(creator);
		this.setTerminating(false);
	}

	/**
	 * Adds the light-weight type on top of the base constructor, so the returned line carries all
	 * six values.
	 */
	public SimpleSnapTargetLine(Point3f worldSpaceStartPoint, Point3f worldSpaceEndPoint, Float worldRotation, Vector3f worldRotationVector, EntityObject creator, LightWeightTypeObject lwType)
	{
		this(worldSpaceStartPoint, worldSpaceEndPoint, worldRotation, worldRotationVector, creator);
		this.lwType = lwType;
	}
	
	/**
	 * Leaves the rotation vector, creator and light-weight type null.
	 */
	public SimpleSnapTargetLine(Point3f worldSpaceStartPoint, Point3f worldSpaceEndPoint, Float worldRotation)
	{
		this(worldSpaceStartPoint, worldSpaceEndPoint, worldRotation, null, null);
	}
	
	public Point3f getWorldSpaceStartSnapPoint()
	{
        return worldSpaceStartPoint;
    }
	
	public Point3f getWorldSpaceEndSnapPoint()
	{
        return worldSpaceEndPoint;
    }
	
	public Float getWorldSpaceSnapRotation()
	{
        return worldRotation;
    }
    
    public Vector3f getWorldSpaceSnapRotationVector()
    {
	    return worldRotationVector;
    }
    
    public LightWeightTypeObject getLWType()
	{
		return lwType;
	}
}
