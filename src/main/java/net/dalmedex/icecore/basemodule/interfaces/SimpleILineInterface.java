/*
 * Declares a Flippable line with start and end points as Point3f. Each end can be set from three
 * floats or from a Point3f.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.util.Flippable;

public interface SimpleILineInterface extends Flippable {
	
	public Point3f getStartPoint3f();


	public Point3f getEndPoint3f();


	public void setStartPoint(float x, float y, float z);


	public void setEndPoint(float x, float y, float z);


	public void setStartPoint(Point3f startPoint);


	public void setEndPoint(Point3f endPoint);

	/**
	 * Declared next to the Flippable contract, so a flip can also reverse the remainder bias.
	 */
	public void reverseRemainderBias();
	
}
