package net.dalmedex.icecore.basemodule.baseclasses.grips;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * <p>A Point to Point snapping grip, employing relative grips.</p>
 *
 */
public class SnapGrip extends RelativeAttributeGrip {
  
  /**
   * Point to Snap to.  
   */
  Point3f linkedPoint = null;

  /**
  * @param entity .
  * @param gripIndex .
  * @param offset .
  * @param linkedPoint The point to attempt to snap to.
  * @param isLinear Boolean flag.
  */
  public SnapGrip(TransformableEntity entity, int gripIndex, int offset,
                  Point3f linkedPoint, boolean isLinear) {
    // linkedPoint is stored as the given reference, not a copy. Later changes to the caller's
    // point therefore move the snap target.
    super(entity, gripIndex, offset, isLinear);
    this.linkedPoint = linkedPoint;
  }

  /**
   * @return linkedPoint
   */
  public Point3f getLinkedPoint() {
    return linkedPoint;
  }

  /**
   * @param newLinkedPoint new linked point.
   */
  public void setLinkedPoint(Point3f newLinkedPoint) {
    this.linkedPoint = newLinkedPoint;
  }
}
