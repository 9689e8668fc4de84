package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceAnnotation;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailEntity;

/**
 * Contract for aspects that build the plan detail view of their host entity: what to draw,
 * annotations, placement matrices, clip bounds and dimensions.
 */
public interface IcePlanDetailAspect extends IceAspect, IceAspectInitialization {

  /*
   * * @param patternEntities - entities in the detail pattern,
   * selected entities in plan
   * @return list of entities to create for detail
   * entities
   *
   */
  public Collection<IceEntity>
          getEntitiesToDraw(float scaleFactor, Collection<IceEntity> patternEntities);

  public void populateAnnotations(Map<Object, IceAnnotation> mapToPopulate,
          Map<Object, IceAnnotation> annotationMarkers);

  /**
   * Returns the annotation to use as the detail marker; implementations may return the argument
   * unchanged.
   */
  public IceAnnotation populateMarkerForPlanDetail(IceAnnotation annotation);

  public String getPlanDetailDescription();

  /**
   * Returns the matrix used for 2D painting; it may be worldMatrix itself.
   */
  public Matrix4f
          calculate2DPaintMatrix(PlanDetailEntity detailHost, Matrix4f worldMatrix);

  /*
   * we pass in the pattern entities and the groupingEntities(which is basically an object
   * that has getEntities() method, which contains all the relevant detail_plan entities..
   * We need both
   */
  public Float[] calculateDetailDimensions(Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities);

  /**
   * Maps a point from the host's typical marker space into the parent detail's space.
   */
  public Point3f calculateMarkerArrowPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail);

  public Point3f calculateMarkerLabelPosition(Point3f typicalMarkerXYPoint, PlanDetailEntity parentDetail);

  /**
   * Read together with getHostRotationWorldSpaceForCad; a matrix that already removes the host
   * rotation pairs with a rotation of 0.
   */
  public Matrix4f getHostWorldSpaceForCad();

  public float getHostRotationWorldSpaceForCad();

  /**
   * Lower-left start of the clip region in detail space.
   */
  public Point3f getClipBoundsStart(PlanDetailEntity planDetailHost, Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities);

  public void gatherDimensions(PlanDetailEntity host, IceDimensionUpdater updater, Map<Object, IceDimensionInterface> mapToPopulate,
          Collection<IceEntity> patternEntities, Collection<IceEntity> groupingEntities);

}
