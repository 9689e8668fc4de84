/*
 * Resolves coordinate spaces for entities in the node tree. Space queries use the entity's own
 * IceSpaceProvisoryAspect or climb to the nearest ancestor that has one, while world-space
 * recalculation descends until it meets such an aspect and leaves the rest of that branch to it.
 * Rotation, point transforms and relative space are built on these lookups, and the geometric
 * center comes from a named point.
 */
package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNamedDataProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceSpaceProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;

public class SpaceAspectUtilities {
  /**
   * Descent stops at the first entity on each branch that has a space aspect; that entity's
   * children are not visited from here. A null entity throws IllegalArgumentException.
   */
  public static void calculateWorldSpace(IceEntity entity) {
    // check for null
    if (entity==null) {
      throw new IllegalArgumentException("SpaceAspectUtilities::calculateWorldSpace entity should not be null.");
    }
    // search for local calculator
    IceSpaceProvisoryAspect calculator=entity.findAspect(IceSpaceProvisoryAspect.class);
    if (calculator!=null) {
      // compute world space
      calculator.calculateWorldSpace();
    } else {
      // otherwise search children
      calculateWorldSpaceChildren(entity);
    }
  }
  
  /**
   * Mutually recursive with calculateWorldSpace, which sends entities without a space aspect back
   * here.
   */
  public static void calculateWorldSpaceChildren(IceEntity entity) {
    IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
    for (IceEntity childEntity:nodeAspect.getChildren()) {
      calculateWorldSpace(childEntity);
    }
  }
  
  /**
   * Transforming the origin yields the matrix's translation part; a matrix translating by (2,3,4)
   * gives the point (2,3,4).
   */
  public static Point3d getCenterPointOfSpace(Matrix4d space) {
    Point3d toReturn=new Point3d(0.0,0.0,0.0);
    space.transform(toReturn);
    return toReturn;
  }
  
  /**
   * Returns a new double copy of the named point, or the origin when the aspect or the point is
   * missing.
   */
  public static Point3d getGeometricCenterPoint(IceEntity entity) {
    IceNamedDataProvisoryAspect namedDataAspect=entity.findAspect(IceNamedDataProvisoryAspect.class);
    if (namedDataAspect!=null) {
      Point3f point=namedDataAspect.getNamedPoint("geometricCenterPoint");
      if (point!=null) {
        return new Point3d(point);
      }
    }
    return new Point3d();
  }
  
  /**
   * Unlike the double version, returns the object getNamedPoint gave back as is, without building
   * a new point; the origin is returned only when nothing is found.
   */
  public static Point3f getGeometricCenterPointFloat(IceEntity entity) {
    IceNamedDataProvisoryAspect namedDataAspect=entity.findAspect(IceNamedDataProvisoryAspect.class);
    if (namedDataAspect!=null) {
      Point3f point=namedDataAspect.getNamedPoint("geometricCenterPoint");
      if (point!=null) {
        return point;
      }
    }
    return new Point3f();
  }
  
  /**
   * Climbs parents until an entity with a space aspect is found and returns that aspect's matrix;
   * reaching a root without one throws IllegalStateException.
   */
  public static Matrix4d getWorldSpace(IceEntity entity) {
    // null check
    if (entity==null) {
      throw new IllegalArgumentException("SpaceAspectUtilities::getWorldSpace requires an entity.");
    }
    // try to find local space
    IceSpaceProvisoryAspect aspect=entity.findAspect(IceSpaceProvisoryAspect.class);
    if (aspect!=null) {
      return aspect.getWorldSpace();
    } else {
      // search parent
      IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
      if (nodeAspect.getParent()!=null) {
        return getWorldSpace(nodeAspect.getParent());
      } else {
        throw new IllegalStateException("SpaceAspectUtilities::getWorldSpace cannot find a space to return.");
      }
    }
  }
  
  /**
   * Same climb as getWorldSpace, but returns the aspect's float matrix.
   */
  public static Matrix4f getWorldSpaceFloat(IceEntity entity) {
    // null check
    if (entity==null) {
      throw new IllegalArgumentException("SpaceAspectUtilities::getWorldSpaceFloat requires an entity.");
    }
    // try to find local space
    IceSpaceProvisoryAspect aspect=entity.findAspect(IceSpaceProvisoryAspect.class);
    if (aspect!=null) {
      return aspect.getWorldSpaceFloat();
    } else {
      // search parent
      IceNodeAspect nodeAspect=entity.getAspect(IceNodeAspect.class);
      if (nodeAspect.getParent()!=null) {
        return getWorldSpaceFloat(nodeAspect.getParent());
      } else {
        throw new IllegalStateException("SpaceAspectUtilities::getWorldSpaceFloat cannot find a space to return.");
      }
    }
  }
  
  /**
   * For other entities the origin and the unit x point are mapped into world space and the
   * rotation is taken from the segment between them; a pure 90 degree turn about z sends (1,0,0)
   * to (0,1,0), so the segment points along y. The world space is looked up twice, each time
   * climbing the tree.
   */
  public static double getRotationWorldSpace(IceEntity entity) {
    if (entity instanceof EntityObject) {
      return ((EntityObject)entity).getRotationWorldSpace();
    } else {
      Point3d first=new Point3d(0.0,0.0,0.0);
      Point3d second=new Point3d(1.0,0.0,0.0);
      getWorldSpace(entity).transform(first);
      getWorldSpace(entity).transform(second);
      return MathUtilities.normalizeRotation(MathUtilities.calculateRotation(first, second));
    }
  }
  
  /**
   * The EntityObject result is returned into a float without a cast, so that method returns float
   * or a narrower type.
   */
  public static float getRotationWorldSpaceFloat(IceEntity entity) {
    if (entity instanceof EntityObject) {
      return ((EntityObject)entity).getRotationWorldSpace();
    } else {
      Point3f first=new Point3f(0.0f,0.0f,0.0f);
      Point3f second=new Point3f(1.0f,0.0f,0.0f);
      getWorldSpaceFloat(entity).transform(first);
      getWorldSpaceFloat(entity).transform(second);
      return MathUtilities.normalizeRotation(MathUtilities.calculateRotation(first, second));
    }
  }
  
  /**
   * Cloning leaves the caller's point unchanged; a point is transformed with the matrix's
   * translation applied.
   */
  public static Point3f localToWorld(IceEntity entity, Point3f point) {
    // clone point
    Point3f toTransform=(Point3f)point.clone();
    // apply transformation
    getWorldSpace(entity).transform(toTransform);
    return toTransform;
  }
  
  /**
   * A vector is transformed by the rotation and scale part only, so a translation-only space
   * returns a copy equal to the input.
   */
  public static Vector3f localToWorld(IceEntity entity, Vector3f vector) {
    // clone vector
    Vector3f toTransform=(Vector3f)vector.clone();
    // apply transformation
    getWorldSpace(entity).transform(toTransform);
    return toTransform;
  }

  /**
   * Climbs from the entity, collecting the space aspects of entities that fail the filter, up to
   * the first one that passes; that entity's own space is not included. Example: entity E with
   * relative space RE under P with RP under the matching M gives identity times RP times RE. If
   * the entity itself passes, the identity is returned; if no ancestor passes,
   * IllegalArgumentException is thrown.
   */
  public static Matrix4d getRelativeSpaceToParent(IceEntity entity, IceEntityFilter<? extends IceEntity> parentSearchFilter) {
    Matrix4d relativeSpace=new Matrix4d();
    relativeSpace.setIdentity();
    // traverse parents until you find one that matches the filter
    List<IceSpaceProvisoryAspect> visitedAspects=new ArrayList<IceSpaceProvisoryAspect>();
    IceEntity currentEntity=entity;
    while (currentEntity!=null && !parentSearchFilter.passes(currentEntity)) {
      // accumulate the relative space
      IceSpaceProvisoryAspect aspectToAdd=currentEntity.findAspect(IceSpaceProvisoryAspect.class);
      // if no aspect is found, don't worry about it
      if (aspectToAdd!=null) {
        visitedAspects.add(aspectToAdd);
      }
      currentEntity=NodeAspectUtilities.getParent(currentEntity);
    }
    if (currentEntity==null) {
      throw new IllegalArgumentException(String.format("%s::getRelativeSpaceToParent could not find a parent that matched the filter.",SpaceAspectUtilities.class.getName()));
    }
    // go through visited aspects backwards to create the relative space
    for (int i=visitedAspects.size()-1; i>=0; --i) {
      IceSpaceProvisoryAspect aspect=visitedAspects.get(i);
      // Multiplying from the entry nearest the parent down to the entity's own entry composes
      // outer space first.
      relativeSpace.mul(aspect.getRelativeSpace());
    }
    return relativeSpace;
  }
}
