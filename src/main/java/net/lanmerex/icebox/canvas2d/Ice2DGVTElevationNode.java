/*
 * Elevation variant of the GVT node that changes only getEntitySVGTransformMatrix, which returns
 * the entity's SVG elevation transform matrix.
 */
package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;

public class Ice2DGVTElevationNode extends Ice2DGVTNode {
  /**
   * constructor for a node.
   */
  public Ice2DGVTElevationNode(final String nameIn, final TransformableEntity entityIn, final Matrix4f matrixIn,
      final IceGVTObject gvtDocIn) {
    super(nameIn, entityIn, matrixIn, gvtDocIn);
  }

  /**
   * {@inheritDoc}
   */
  protected Matrix4f getEntitySVGTransformMatrix() {
    return this.entity.getEntitySVGElevationTransformMatrix();
  }
}
