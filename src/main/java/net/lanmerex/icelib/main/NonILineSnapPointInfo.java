package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * used by the {@link NonILineEntitySnappable}
 * to house the point and rotation information for non-Iline entities
 *
 */
public class NonILineSnapPointInfo
{
	private Point3f point;
	private Vector3f rotationVector;
	private float iLineWidth;
	private float iLineHeight;
	/**
	 * Only the height constructor sets this to true. Calling setILineHeight alone leaves it false.
	 */
	private boolean checkHeight = false;
	private boolean distanceCheck3D = true;
	private String snapKey = "";
	
	
	/**
	 * The point and vector are kept by reference, so later changes the caller makes to them show
	 * up here. The setters work the same way.
	 */
	public NonILineSnapPointInfo(Point3f oPoint, Vector3f oVector, float width, boolean  bDistanceCheck3D, String sKey)
	{
		point = oPoint;
		rotationVector = oVector;
		iLineWidth = width;
		distanceCheck3D = bDistanceCheck3D;
		snapKey = sKey;
	}
	
	public NonILineSnapPointInfo(Point3f oPoint, Vector3f oVector, float width, float  height, boolean  bDistanceCheck3D, String sKey)
	{
		// Delegates first, then records the height and turns height checking on.
		this(oPoint, oVector, width, bDistanceCheck3D, sKey);
		iLineHeight = height;
		checkHeight = true;
	}
	
	/**
	 * @return the point
	 */
	public Point3f getPoint()
	{
		return point;
	}

	/**
	 * @param point the point to set
	 */
	public void setPoint(Point3f point)
	{
		this.point = point;
	}

	/**
	 * @return the rotationVector
	 */
	public Vector3f getRotationVector()
	{
		return rotationVector;
	}

	/**
	 * @param rotationVector the rotationVector to set
	 */
	public void setRotationVector(Vector3f rotationVector)
	{
		this.rotationVector = rotationVector;
	}

	/**
	 * @return the iLineWidth
	 */
	public float getILineWidth()
	{
		return iLineWidth;
	}

	/**
	 * @param lineWidth the iLineWidth to set
	 */
	public void setILineWidth(float lineWidth)
	{
		iLineWidth = lineWidth;
	}

	/**
	 * @return the iLineHeight
	 */
	public float getILineHeight()
	{
		return iLineHeight;
	}

	/**
	 * @param lineHeight the iLineHeight to set
	 */
	public void setILineHeight(float lineHeight)
	{
		iLineHeight = lineHeight;
	}
	
	/**
	 * @return whether the iLineHeight should be checked
	 */
	public boolean checkILineHeight()
	{
		return checkHeight;
	}

	/**
	 * @return the distanceCheck3D
	 */
	public boolean isDistanceCheck3D()
	{
		return distanceCheck3D;
	}
	
	public String getSnapKey()
	{
		return snapKey;
	}
}
