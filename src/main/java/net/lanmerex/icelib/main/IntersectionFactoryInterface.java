package net.lanmerex.icelib.main;

import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * Interface for objects that either add or maintain {@link IntersectionInterface} objects for generic entities.
 */
public interface IntersectionFactoryInterface {
  /**
   * Raw Vector, so callers must cast the elements themselves.
   */
  public Vector getIntersectionsForEntity(EntityObject ent); 
  public IntersectionInterface getIntersectionAt(Point3f pt);
}
