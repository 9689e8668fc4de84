/*
 * Base behaviour for plan-detail aspects whose host is a single TransformableEntity, reached
 * through getTransformableHost, which subclasses can override to locate it elsewhere. Description,
 * marker content, marker positions, CAD placement and dimensions are delegated to that entity.
 * Annotations add nothing, and the paint matrix is the world matrix unchanged.
 * calculateDetailDimensions builds a bounding size from the pattern entities that subclasses mark
 * through entityContributesWidthToDetail.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.IceAnnotation;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public abstract class SnapSetEntityPlanDetailAspect extends BaseIcePlanDetailAspect {

  protected TransformableEntity getTransformableHost() {
    return (TransformableEntity) getHostEntity();
  }

  @Override
  public void populateAnnotations(Map<Object, IceAnnotation> annotationsToPopulate, Map<Object, IceAnnotation> markerAnnotations) {
  }

  @Override
  public IceAnnotation populateMarkerForPlanDetail(IceAnnotation newAnnotation) {
    return getTransformableHost().populateMarkerForPlanDetail(newAnnotation);
  }

  @Override
  public String getPlanDetailDescription() {
    return getTransformableHost().getPlanDetailDescription();
  }

  @Override
  public Matrix4f calculate2DPaintMatrix(PlanDetailEntity detailHost, Matrix4f worldMatrix) {
    return worldMatrix;
  }

  @Override
  public Point3f calculateMarkerArrowPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail) {
    // Converts the point from the transformable host's space into the parent detail's space; the
    // label position uses the same mapping.
    return MathUtilities.convertSpacesGeneral(typicalMarkerXYPoint, getTransformableHost(), parentDetail);

  }

  @Override
  public Point3f calculateMarkerLabelPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail) {
    return MathUtilities.convertSpacesGeneral(typicalMarkerXYPoint, getTransformableHost(), parentDetail);
  }

  @Override
  public Matrix4f getHostWorldSpaceForCad() {
    return getTransformableHost().getEntWorldSpaceMatrix();
  }

  @Override
  public float getHostRotationWorldSpaceForCad() {
    return getTransformableHost().getRotationWorldSpace();
  }

  @Override
  public Float[] calculateDetailDimensions(Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities) {
    // No grouping entities or an empty pattern yields null instead of a size.
    if (groupingEntities == null || patternEntities.size() <= 0) {
      return null;
    }
    // Starting at 1 makes 1 the floor for Y and Z and adds 1 to the summed width; for example,
    // contributing entities sized (3,2,0.5) and (4,5,0.2) give [8, 5, 1].
    Float[] dimensions = new Float[]{1f, 1f, 1f};
    for (IceEntity e : patternEntities) {
      if (entityContributesWidthToDetail(e)) {
        // Entities without a size aspect are skipped and leave the result unchanged.
        IceSizeProvisoryAspect siz = e.findAspect(IceSizeProvisoryAspect.class);
        if (siz != null) {
          dimensions[0] += siz.getXDimension();
          float yDim = siz.getYDimension();
          float zDim = siz.getZDimension();
          dimensions[1] = yDim > dimensions[1] ? yDim : dimensions[1];
          dimensions[2] = zDim > dimensions[2] ? zDim : dimensions[2];
        }
      }
    }
    return dimensions;
  }

  public boolean entityContributesWidthToDetail(IceEntity entity) {
    // By default no entity contributes, so calculateDetailDimensions returns {1, 1, 1} for any
    // non-empty pattern unless a subclass overrides this.
    return false;
  }

  @Override
  public Point3f getClipBoundsStart(PlanDetailEntity planDetailHost, Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities) {
    float boundExtension = planDetailHost.getBoundExtension();
    return new Point3f(-boundExtension, -boundExtension, 0);
  }

  @Override
  public void gatherDimensions(PlanDetailEntity host, IceDimensionUpdater updater, Map<Object, IceDimensionInterface> mapToPopulate,
          Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities) {
    TransformableEntity transformable = getTransformableHost();
    // Only hosts that implement AutoDimensionable add dimensions, which they do through the
    // updater; mapToPopulate is never written.
    if (transformable instanceof AutoDimensionable) {
      AutoDimensionable ad = (AutoDimensionable) transformable;
      ad.populateDimensionForPlanDetail(host, updater);
    }
  }
}
