/*
 * Keeps per-side SuperShapeInfo entries in a lazily created map keyed by side number, and trims
 * the host's 3D scene graph once shapes are built. The map stays null until the first set, so
 * hasSuperShapes is true after any set since the last clear, even one that stored a null value.
 * Clearing both empties the map and drops it.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;

import net.lanmerex.icebox.ice3dviewer.SuperShapeInfo;
import net.lanmerex.icelib.main.TransformableEntity;

public class IceSuperShapesAspect extends BasicAspect {

  /**
   * Null means no super shapes; setSuperShapeInfo creates the map and clearSuperShapeInfo returns
   * it to null.
   */
  private HashMap< Integer, SuperShapeInfo > superShapeInfoMap = null;

  public boolean hasSuperShapes() {
    return superShapeInfoMap != null;
  }

  public void setSuperShapeInfo(int side, SuperShapeInfo superShapeInfo) {
    if (superShapeInfoMap == null) {
      superShapeInfoMap = new HashMap<>();
    }
    // A second call for the same side replaces the earlier info: setting side 2 twice leaves one
    // entry.
    superShapeInfoMap.put(side, superShapeInfo);
  }

  /**
   * Requires hasSuperShapes to be true, because the map is read with no null check; the returned
   * collection is the map's live values view.
   */
  public Iterable< SuperShapeInfo > getSuperShapeInfos() {
    return superShapeInfoMap.values();
  }

  /**
   * Returns null both when no map exists and when the side has no entry.
   */
  public SuperShapeInfo getSuperShapeInfo(int side) {
    if (superShapeInfoMap == null) {
      return null;
    }
    return superShapeInfoMap.get(side);
  }

  public void clearSuperShapeInfo() {
    if (superShapeInfoMap != null) {
      superShapeInfoMap.clear();
      superShapeInfoMap = null;
    }
  }

  /**
   * Only a TransformableEntity host gets trim3D and an early return; any other host, including
   * null, reaches the exception.
   */
  public void cleanSceneGraphAfterSuperShapeCreation() {
    IceEntity hostEntity = getHostEntity();
    if (hostEntity instanceof TransformableEntity) {
      TransformableEntity transformableEntity = (TransformableEntity) hostEntity;
      transformableEntity.trim3D();
      return;
    }

    // Only transformable hosts support trimming the 3D scene graph
    throw new IllegalStateException(
      "This feature not implemented yet for pure IceEntities.  Looks like we should do this now.");
  }

}
