/*
 * Wraps a list of points as a floor cutout shape; the constructor and setter keep the given list
 * itself, not a copy.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.util.LinkedList;

import javax.vecmath.Point3f;

public class LightWeightFloorCutout
{

	LinkedList<Point3f> shape = new LinkedList<Point3f>();
	
	public LightWeightFloorCutout(LinkedList<Point3f> shape)
	{
		this.shape = shape;
	}

	public LinkedList<Point3f> getShape()
	{
		return shape;
	}
	
	public void setShape(LinkedList<Point3f> shape)
	{
		this.shape = shape;
	}
	
	
}
