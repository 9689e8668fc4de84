/*
 * Supplies plan-detail behaviour for a host entity that is a DroppableILineJunction, gathering
 * what to draw, annotate and dimension from the AbstractIntersection objects held by its connected
 * arms. Each method re-casts getHostEntity() to the junction, so the host must be of that type or
 * a ClassCastException follows. The geometry methods share calculateNormalizedWorldSpaceMatrix,
 * which strips the junction's own rotation from a world matrix. As a result, paint, marker and CAD
 * placement all work in the same unrotated frame around the junction.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.junctions.DroppableILineJunction;
import com.dalmedex.icebox.icecore.junctions.DroppableJunctionArm;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.IceAnnotation;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractWallSet;

public class DroppableJunctionPlanDetailAspect extends BaseIcePlanDetailAspect {

  @Override
  public Collection<IceEntity>
          getEntitiesToDraw(float scaleFactor, Collection<IceEntity> patternEntities) {
    // A set is used so that a wall set reached through more than one intersection arm, or an
    // intersection linked by several junction arms, is returned only once.
    HashSet<IceEntity> ret = new HashSet<IceEntity>();
    DroppableILineJunction iline = (DroppableILineJunction) getHostEntity();
    ret.add(iline);
    //abs
    List<DroppableJunctionArm> arms = iline.getConnectedArms();
    if (arms != null) {
      for (DroppableJunctionArm a : arms) {
        Object armObject = a.getArmObject();
        // Arms whose object is null or not an AbstractIntersection add nothing; a null list of
        // arms leaves only the junction in the result.
        if (armObject != null && armObject instanceof AbstractIntersection) {
          AbstractIntersection abs = (AbstractIntersection) armObject;
          ret.add(abs);
          //abs arms wallset
          for (AbstractIntersectionArm aa : abs.getAbstractArmVector()) {
            AbstractWallSet ws = aa.getWallSet();
            if (ws != null) {
              ret.add(ws);
            }
          }
        }
      }
    }
    return ret;
  }

  @Override
  public void populateAnnotations(Map<Object, IceAnnotation> annotations,
          Map<Object, IceAnnotation> annotationMarkers) {
    DroppableILineJunction iline = (DroppableILineJunction) getHostEntity();
    List<DroppableJunctionArm> arms = iline.getConnectedArms();
    if (arms != null) {
      for (DroppableJunctionArm a : arms) {
        Object armObject = a.getArmObject();
        if (armObject != null && armObject instanceof AbstractIntersection) {
          AbstractIntersection abs = (AbstractIntersection) armObject;
          // Each intersection writes into the same two maps, with the junction passed along to it.
          abs.populateAnnotationsForPlanDetail(iline, annotations, annotationMarkers);
        }
      }
    }
  }

  @Override
  public IceAnnotation populateMarkerForPlanDetail(IceAnnotation newAnnotation) {
    DroppableILineJunction iline = (DroppableILineJunction) getHostEntity();
    List<DroppableJunctionArm> arms = iline.getConnectedArms();
    if (arms != null) {
      for (DroppableJunctionArm a : arms) {
        Object armObject = a.getArmObject();
        if (armObject != null && armObject instanceof AbstractIntersection) {
          AbstractIntersection abs = (AbstractIntersection) armObject;
          // Only the first intersection arm in list order shapes the marker; later ones are not
          // consulted, and with none the annotation comes back unchanged.
          return abs.populateMarkerForPlanDetail(newAnnotation);
        }
      }
    }
    return newAnnotation;
  }

  @Override
  public String getPlanDetailDescription() {
    return ((DroppableILineJunction) getHostEntity()).getCurrentOption().getDescription();
  }

  @Override
  public javax.vecmath.Matrix4f calculate2DPaintMatrix(PlanDetailEntity detailHost,
          javax.vecmath.Matrix4f worldMatrix) {
    DroppableILineJunction dj = (DroppableILineJunction) getHostEntity();
    // The paint matrix ignores detailHost and is the given world matrix with the junction's
    // rotation removed.
    return calculateNormalizedWorldSpaceMatrix(dj.getRotation(), worldMatrix);
  }

  @Override
  public Point3f calculateMarkerArrowPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail) {
    DroppableILineJunction dj = (DroppableILineJunction) getHostEntity();
    // Both marker positions map the typical point out of the junction's unrotated frame into the
    // parent detail's world space; the label position below uses the identical conversion.
    Matrix4f fromSpace = calculateNormalizedWorldSpaceMatrix(dj.getRotation(), dj.getEntWorldSpaceMatrix());
      
    Point3f worldPoint = MathUtilities.convertSpaces(typicalMarkerXYPoint, fromSpace, parentDetail.getEntWorldSpaceMatrix());    
    return worldPoint; 
  }

  @Override
  public Point3f calculateMarkerLabelPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail) {
    DroppableILineJunction dj = (DroppableILineJunction) getHostEntity();
    Matrix4f fromSpace = calculateNormalizedWorldSpaceMatrix(dj.getRotation(), dj.getEntWorldSpaceMatrix());
      
    Point3f worldPoint = MathUtilities.convertSpaces(typicalMarkerXYPoint, fromSpace, parentDetail.getEntWorldSpaceMatrix());    
    return worldPoint;  }

  //normalizes
  public Matrix4f calculateNormalizedWorldSpaceMatrix(float rotation, Matrix4f worldMatrix) {
    Matrix4f ret = new Matrix4f();
    ret.setIdentity();

    Matrix4f rotateZ = new Matrix4f();
    rotateZ.setIdentity();
    rotateZ.rotZ(-rotation);

    ret.mul(worldMatrix);
    ret.mul(rotateZ);

    return ret;
  }
  
  @Override
  public Matrix4f getHostWorldSpaceForCad() {
    DroppableILineJunction dj = (DroppableILineJunction) getHostEntity();    
    return calculateNormalizedWorldSpaceMatrix(dj.getRotation(), dj.getEntWorldSpaceMatrix());
  }

  @Override
  public float getHostRotationWorldSpaceForCad() {
    // Reported as zero, matching the matrix from getHostWorldSpaceForCad, which already has the
    // junction's rotation taken out.
    return 0;
  }

  @Override
  public Float[] calculateDetailDimensions(Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities) {
    return null;
  }

  @Override
  public Point3f getClipBoundsStart(PlanDetailEntity planDetailHost, Collection<IceEntity> patternEntities,
          Collection<IceEntity> groupingEntities) {
    float boundExtension = planDetailHost.getBoundExtension();
    // The clip region starts one bound extension below and to the left of the origin; for example,
    // an extension of 2 gives (-2, -2, 0).
    return new Point3f(-boundExtension, -boundExtension, 0);
  }

  @Override
  public void gatherDimensions(PlanDetailEntity host, IceDimensionUpdater updater, Map<Object, IceDimensionInterface> dimensions,
          Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities) {
    DroppableILineJunction iline = (DroppableILineJunction) getHostEntity();
    // Dimensions are added only when the junction also implements AutoDimensionable; the
    // dimensions map is left untouched either way.
    if (iline instanceof AutoDimensionable) {
      AutoDimensionable ad = (AutoDimensionable) iline;
      ad.populateDimensionForPlanDetail(host, updater);
    }
  }
}
