/*
 * Declares what an entity provides to appear in six-sided elevation views: top, bottom, left,
 * right, front and rear. For each side there are string keys for an image path, an image file and
 * a transform, a method that draws into a 2D container, and a method that draws into a CAD block.
 * Geometry helpers convert world points to local space and give start and end points for cluster
 * rotation and elevation. A host TransformableEntity, an offset matrix and an enable flag complete
 * the contract.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public interface IceElevationSetAspect extends IceAspect {

  /** Keys */
  public static final String CLUSTER_ELEVATION_TOP_IMAGE_PATH = "ClusterElevation_Top_Image_Path";
  public static final String CLUSTER_ELEVATION_BOTTOM_IMAGE_PATH =
    "ClusterElevation_Bottom_Image_Path";
  public static final String CLUSTER_ELEVATION_LEFT_IMAGE_PATH = "ClusterElevation_Left_Image_Path";
  public static final String CLUSTER_ELEVATION_RIGHT_IMAGE_PATH =
    "ClusterElevation_Right_Image_Path";
  public static final String CLUSTER_ELEVATION_FRONT_IMAGE_PATH =
    "ClusterElevation_Front_Image_Path";
  public static final String CLUSTER_ELEVATION_REAR_IMAGE_PATH = "ClusterElevation_Rear_Image_Path";

  /**
   * File keys mirror the path keys side for side, differing only in the final word of the string.
   */
  public static final String CLUSTER_ELEVATION_TOP_IMAGE_FILE = "ClusterElevation_Top_Image_File";
  public static final String CLUSTER_ELEVATION_BOTTOM_IMAGE_FILE =
    "ClusterElevation_Bottom_Image_File";
  public static final String CLUSTER_ELEVATION_LEFT_IMAGE_FILE = "ClusterElevation_Left_Image_File";
  public static final String CLUSTER_ELEVATION_RIGHT_IMAGE_FILE =
    "ClusterElevation_Right_Image_File";
  public static final String CLUSTER_ELEVATION_FRONT_IMAGE_FILE =
    "ClusterElevation_Front_Image_File";
  public static final String CLUSTER_ELEVATION_REAR_IMAGE_FILE = "ClusterElevation_Rear_Image_File";

  /**
   * Transform keys complete the trio for each side, giving eighteen constants in all, which are
   * implicitly public static final because they are interface fields.
   */
  public static final String CLUSTER_ELEVATION_TOP_TRANSFORM = "ClusterElevation_Top_Transform";
  public static final String CLUSTER_ELEVATION_BOTTOM_TRANSFORM =
    "ClusterElevation_Bottom_Transform";
  public static final String CLUSTER_ELEVATION_LEFT_TRANSFORM = "ClusterElevation_Left_Transform";
  public static final String CLUSTER_ELEVATION_RIGHT_TRANSFORM = "ClusterElevation_Right_Transform";
  public static final String CLUSTER_ELEVATION_FRONT_TRANSFORM = "ClusterElevation_Front_Transform";
  public static final String CLUSTER_ELEVATION_REAR_TRANSFORM = "ClusterElevation_Rear_Transform";

  /**
   * The reference id is a boxed Long rather than a long, so null can reach implementations.
   */
  boolean hasReferenceElevation(Long referenceId);

  /**
   * Converts a world-space point into this aspect's local coordinates and returns a Point3f.
   */
  Point3f convertWorldPointToLocal(Point3f point);

  /**
   * Per-cluster filter that reports whether the host should be drawn in the given elevation
   * cluster.
   */
  boolean shouldDrawInClusterElevation(ElevationClusterEntity cluster);

  /**
   * All six screen drawing methods share one signature: a pass number, the 2D container and the
   * solution setting, the same arguments as draw on IceDraw2DProvisoryAspect.
   */
  void drawTopElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  void drawRightElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  void drawFrontElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  void drawBottomElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  void drawLeftElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  void drawRearElevationImage(int pass, Ice2DContainer grid, SolutionSetting solSetting);

  /**
   * The six CAD variants instead take the cluster plus a CAD node container and block, so their
   * output goes into a CAD tree rather than a 2D container.
   */
  void drawTopElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  void drawBottomElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  void drawLeftElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  void drawRightElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  void drawFrontElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  void drawRearElevationImageCAD(ElevationClusterEntity cluster,
    IceCadNodeContainer container, IceCadBlock block);

  /**
   * Supplies float-precision view data: a scalar tolerance here and a 4x4 offset matrix next.
   */
  float getViewTolerance();

  Matrix4f getElevationOffsetMatrix();

  /**
   * No-argument hook with no return value, so any transforms it prepares must be kept as
   * implementation state.
   */
  void initializePaintingTransforms();

  /**
   * Exposes the host typed as TransformableEntity rather than the IceEntity used elsewhere in this
   * package.
   */
  TransformableEntity getHostEntity();

  /**
   * Rotation and elevation each get a start and an end point computed per cluster, giving four
   * Point3f accessors that take the same ElevationClusterEntity argument.
   */
  Point3f getStartPointForClusterRotation(ElevationClusterEntity eec);

  Point3f getEndPointForClusterRotation(ElevationClusterEntity eec);

  Point3f getStartPointForClusterElevation(ElevationClusterEntity eec);

  Point3f getEndPointForClusterElevation(ElevationClusterEntity eec);

  /**
   * Enable flag for the whole elevation set, queried separately from the per-cluster filter
   * shouldDrawInClusterElevation.
   */
  boolean isElevationSetEnabled();

}
