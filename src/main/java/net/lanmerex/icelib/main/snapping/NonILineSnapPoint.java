package net.lanmerex.icelib.main.snapping;

import javax.vecmath.Point3f;

/**
 * This snap point marks a non-iline item as a snapping item for an iline item
 */
public class NonILineSnapPoint extends ILineSnapPoint
{
	private float	localRotation	= 0;			// specifies how rotated the
													// snapping entity of this
													// snap point is, this is
													// for the snapping rule to
													// use, and rotate the
													// my/parent entity

	public float getLocalRotation()
	{
		return localRotation;
	}

	public void setLocalRotation(float localRotation)
	{
		this.localRotation = localRotation;
	}

	/**
	 * The parent of this item has to be a non-iline {@link Snappable}
	 * 
	 * @param snapKey
	 *            the key being used to register this snap point
	 * @param localPoint
	 *            point in terms of parent iline that this snap point support
	 * @param infoKey
	 *            the key of the snap info
	 * @param a_localRotation
	 *            local rotation in degrees
	 */
	public NonILineSnapPoint(String snapKey, Point3f localPoint, String infoKey,
			float a_localRotation)
	{
		super(snapKey, localPoint, infoKey);
		// snapInfo is rebuilt from infoKey and owned by this point.
		snapInfo = new SnapKey(infoKey);
		snapInfo.setOwner(this);
		localRotation = a_localRotation;
	}
	
	
    /**
     * @param a_iLineLocalPoint the x,y coord in local iline coordinates
     */
    public NonILineSnapPoint(Point3f a_iLineLocalPoint)
    {
        // localRotation stays 0, and no snapInfo is set here.
        super( a_iLineLocalPoint );
    }

  /**
   * Helper method
   * @return A clone of the point
   */
  @Override
  public Object clone() {
    // Starts from a copy of the local point. buildClone then copies localRotation.
    return buildClone(new NonILineSnapPoint(new Point3f(getLocalPoint())));
  }
  
  protected NonILineSnapPoint buildClone(NonILineSnapPoint newPoint) {
    super.buildClone(newPoint);
    
    // include cloning of line specific fields 
    newPoint.localRotation = this.localRotation;

    return newPoint;
  }
}
