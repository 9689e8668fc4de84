package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

/**
 * An intersection end whose two arms may differ in length and height. The child ILine offsets are
 * in the child's local space, while the child start and end points are in world space.
 */
public interface Fat3DIntersectionEndPoint extends GeneralIntersectionInterface {
    /** Returns the horizontal distance between the two intersection arms. */
	public abstract float getLengthDifferenceBetweenArms();
	
    /** Returns the vertical distance between the two intersection arms. */
	public abstract float getHeightDifferenceBetweenArms();
	
	/** Returns the distance inset from the end of the ILine where the top ILine begins. */
    public abstract float getChildILineTopLengthOffset();
    
    /** Returns the distance inset from the end of the ILine where the bottom ILine begins. */
    public abstract float getChildILineBottomLengthOffset();
	
	/** Returns the offset between the two snapPoints in the local space of this child. */
	public abstract Point3f getChildILineStartPointOffset();
	
	/** Returns the offset between the two snapPoints in the local space of this child. */
	public abstract Point3f getChildILineEndPointOffset();
	
	/**
	 * Returns the start point of the bottom ILine, in world space.
	 */
	public abstract Point3f getChildILineStartPoint();

	/**
	 * Returns the end point of the bottom ILine, in world space.
	 */
	public abstract Point3f getChildILineEndPoint();
}
