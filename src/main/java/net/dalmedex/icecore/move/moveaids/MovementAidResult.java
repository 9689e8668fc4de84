/*
 * Holds the outcome of a movement aid such as a snap: a translation delta, a rotation delta and
 * the world-space point the rotation turns about. The add methods build up the deltas in place.
 * They only have an effect when the matching vector was supplied to the full constructor, since
 * the no-argument constructor leaves all three fields null.
 */
package net.dalmedex.icecore.move.moveaids;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class MovementAidResult 
{
	private Vector3f translationDelta;
	private Vector3f rotationDelta;
	private Point3f rotationOriginWorldSpace;
	
	public MovementAidResult(Vector3f translationDelta, Vector3f rotationDelta, Point3f originWS)
	{
		this.translationDelta = translationDelta;
		this.rotationDelta = rotationDelta;
		this.rotationOriginWorldSpace = originWS;
	}
	
	public MovementAidResult()
	{
		
	}
	
	public Vector3f getTranslationDelta()
	{
		return translationDelta;
	}
	
	public Vector3f getRotationDelta()
	{
		return rotationDelta;
	}
	
	public Point3f getRotationOriginWorldSpace()
	{
		return rotationOriginWorldSpace;
	}
	
	/**
	 * Adds to the stored vector itself, so the vector passed to the constructor changes too. When
	 * no translation delta exists, the call does nothing.
	 */
	public void addTranslation(Vector3f tran)
	{
		if (translationDelta != null)
		{
			translationDelta.add(tran);
		}
	}
	
	public void addRotation(Vector3f rot)
	{
		if (rotationDelta != null)
		{
			rotationDelta.add(rot);
		}
	}
	
	public void setRotationOrigin(Point3f origin)
	{
		this.rotationOriginWorldSpace = origin;
	}
	
	@Override
	public String toString()
	{
		String str = "Translation: " + translationDelta + " " +
				     "Rotation: " + rotationDelta + " " +
				     "Rotation Origin World: " + rotationOriginWorldSpace;
		return str;
	}
}
