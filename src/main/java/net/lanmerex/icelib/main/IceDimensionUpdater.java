/*
 * Reconciles a set of keyed dimensions across a rebuild. The constructor moves the caller's
 * current dimensions into oldDimensions and empties the caller's map, which then serves as
 * newDimensions. Each addDimension or addAngularDimension call takes the entry with the same key
 * out of oldDimensions, reuses it when its kind matches or builds a fresh one, and records the
 * result in newDimensions. After the adds, destroyUnusedDimensions destroys whatever was not
 * claimed, removeAndDestroyDuplicates can prune equal entries from the live map, and
 * destroyAllDimensions tears down both maps.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class IceDimensionUpdater {
  /**
   * Entries are removed as they are reclaimed, so whatever remains after the adds is unused.
   */
  private Map<Object, IceDimensionInterface> oldDimensions;
  /**
   * The caller's own map object rather than a copy, so every put here is visible to the caller.
   */
  private Map<Object, IceDimensionInterface> newDimensions;
  private IceEntity dimensionHost;

  public IceDimensionUpdater(Map<Object, IceDimensionInterface> dimensions) {
    // The copy has to be taken before the clear, or the old entries would be lost.
    oldDimensions = clone(dimensions);
    newDimensions = dimensions;
    newDimensions.clear();
  }
  
  public IceDimensionUpdater(Map<Object, IceDimensionInterface> dimensions, IceEntity entity) {
    this(dimensions);
    dimensionHost = entity;
  }

  private static Map<Object, IceDimensionInterface> clone(Map<Object, IceDimensionInterface> original) {
    Map<Object, IceDimensionInterface> copy = new HashMap<Object, IceDimensionInterface>();
    for (Object key : original.keySet()) {
      copy.put(key, original.get(key));
    }
    return copy;
  }

  public void destroyUnusedDimensions() {
    destroyDimensions(oldDimensions.values());
  }

  private static void destroyDimensions(Collection<IceDimensionInterface> dimensions) {
    for (IceDimensionInterface dimension : dimensions) {
      // Only these two concrete kinds get destroy called; other implementations of the interface
      // are passed over.
      if (dimension instanceof IceDimension) {
        ((IceDimension)dimension).destroy();
      }
      else if (dimension instanceof IceAngularDimension) {
        ((IceAngularDimension)dimension).destroy();
      }
    }
  }
  
  /**
   * Removes duplicate dimensions from the given map and returns them in a new map.
   */
  private static Map<Object, IceDimensionInterface> removeDuplicates(Map<Object, IceDimensionInterface> dimensions) {
    Map<Object, IceDimensionInterface> duplicates = new HashMap<Object, IceDimensionInterface>();

    // The TreeSet uses the dimensions' natural ordering, so two entries count as duplicates when
    // they compare equal. Which of them stays depends on the map's iteration order.
    TreeSet<IceDimensionInterface> uniqueDimensions = new TreeSet<IceDimensionInterface>();
    for (Object key : dimensions.keySet()) {
      IceDimensionInterface dimension = dimensions.get(key);
      if (uniqueDimensions.contains(dimension)) {
        duplicates.put(key, dimension);
      }
      else {
        uniqueDimensions.add(dimension);
      }
    }
    for (Object key : duplicates.keySet()) {
      dimensions.remove(key);
    }

    return duplicates;
  }

  public IceDimension addDimension(Object key, TransformableEntity entity, Point3f extLine1Point, Point3f extLine2Point, Point3f clickedPoint, float distance) {
    // -1 marks that no direction was given, which selects the IceDimension constructor without a
    // direction argument.
    return addDimension(key, entity, extLine1Point, extLine2Point, clickedPoint, distance, -1);
  }
  
  public IceDimension addDimension(Object key, TransformableEntity entity, Point3f extLine1Point, Point3f extLine2Point, Point3f clickedPoint, float distance, int direction) {
    IceDimension dimension;
    // Taking the entry out here is what keeps a reclaimed dimension from being destroyed by
    // destroyUnusedDimensions.
    IceDimensionInterface dim = oldDimensions.remove(key);
    
    // If we have an old dimension with the same key, update it.
    if (dim != null && !(dim instanceof IceAngularDimension)) {
      dimension = (IceDimension)dim;
      dimension.setEntity(entity);
      dimension.setExtLine1Point(extLine1Point);
      dimension.setExtLine2Point(extLine2Point);
      dimension.setClickedPoint(clickedPoint);
      
      // On this reuse path the direction argument plays no part, and the offset is refreshed from
      // the entity's label distance.
      dimension.setOffset(entity.getDimLabelDistance());
      dimension.setDimension(distance);
    }
    else {
      // Otherwise, create a new dimension.
      if (direction == -1) {
        dimension = new IceDimension(entity, extLine1Point, extLine2Point, clickedPoint, distance);
      }
      else {
        dimension = new IceDimension(entity, extLine1Point, extLine2Point, clickedPoint, distance, direction);
      }
      
    }

    // Track current dimension
    if (newDimensions.containsKey(key)) {
      System.err.println("Two dimensions are sharing the same key! : " + key);
      Thread.dumpStack();
    }
    else {
      newDimensions.put(key, dimension);
    }

    return dimension;
  }

  public IceAngularDimension addAngularDimension(Object key, TransformableEntity entity, Point3f point1, Point3f point2, Point3f point3, Point3f point4, Point3f clickedPoint) {
    IceAngularDimension dimension;
    IceDimensionInterface dim = oldDimensions.remove(key);
    
    // If we have an old dimension with the same key, update it.
    if (dim != null && !(dim instanceof IceDimension)) {
      // The angle is computed only on the reuse path; a new dimension's constructor receives just
      // the four points and the clicked point.
      float angle = MathUtilities.calculateAngleForAngularDimensions(point1, point2, point3, point4);
      dimension = (IceAngularDimension)dim;
      dimension.setEntity(entity);
      dimension.setPoint1(point1);
      dimension.setPoint2(point2);
      dimension.setPoint3(point3);
      dimension.setPoint4(point4);
      dimension.setClickedPoint(clickedPoint);
      
      dimension.setDimension(angle);
    }
    else {
      // Otherwise, create a new dimension.
      dimension = new IceAngularDimension(entity, point1, point2, point3, point4, clickedPoint);
    }

    // Track current dimension
    if (newDimensions.containsKey(key)) {
      System.err.println("Two dimensions are sharing the same key! : " + key);
      Thread.dumpStack();
    }
    else {
      newDimensions.put(key, dimension);
    }

    return dimension;
  }

  public void removeAndDestroyDuplicates() {
    Map<Object, IceDimensionInterface> duplicateDimensions = removeDuplicates(newDimensions);
    destroyDimensions(duplicateDimensions.values());
  }
  
  public void destroyAllDimensions() {
    // Both maps are destroyed and then cleared. Since newDimensions is the caller's map, that map
    // ends empty too.
    destroyDimensions(oldDimensions.values());
    destroyDimensions(newDimensions.values());

    oldDimensions.clear();
    newDimensions.clear();
  }
}
