/*
 * Holds the context an elevation tag move needs: the owning elevation's matrix, the side, the
 * tagged entity and an offset point. Subclasses read these through getters when they build their
 * move command. The references are fixed at construction.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

public abstract class AbstractElevationTagListener {
  
  private final Matrix4f elevationOwnerMatrix;
  private final int side;
  private final TransformableEntity entity;
  private final Point3f offsetPoint;
  
  public AbstractElevationTagListener(Matrix4f elevationOwnerMatrix, int side, TransformableEntity entity, Point3f offsetPoint) {
    this.elevationOwnerMatrix = elevationOwnerMatrix;
    this.side = side;
    this.entity = entity;
    this.offsetPoint = offsetPoint;
  }
  
  public Matrix4f getElevationOwnerMatrix() {
    return elevationOwnerMatrix;
  }
  
  public int getSide() {
    return side;
  }
  
  public TransformableEntity getEntity() {
    return entity;
  }
  
  public Point3f getOffsetPoint() {
    return offsetPoint;
  }

}
