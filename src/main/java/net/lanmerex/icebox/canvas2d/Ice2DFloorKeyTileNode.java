package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;

/**
 * a node for rendering transparent outlines.
 */
public class Ice2DFloorKeyTileNode extends Ice2DPaintableNode {
  /**
   * Paint reads the first four entries, so at least four are needed. pick tests the whole list.
   */
  private ArrayList<Point3f> corners = null;
  private ArrayList<Point3f> outline = null;
  private AlphaComposite composite = null;

  /**
   * constructor for a node.
   */
  public Ice2DFloorKeyTileNode(final String nameIn, final TransformableEntity entityIn,
      final Matrix4f matrixIn, final ArrayList<Point3f> outlineIn, final ArrayList<Point3f> cornersIn) {
    super(nameIn, entityIn, matrixIn);
    // Fill at 20% opacity.
    composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.20f);
    corners = cornersIn;
    outline = outlineIn;
  }

  /**
   * {@inheritDoc}
   */
  protected void paint(final Graphics2D g2dIn, final Transform3D vWorldSpaceToImageTransformIn,
      final Matrix4f parentXformMatrixIn, final byte rendererTypeIn) {
    // get a copy of my corner points before they are transformed
    final Point3f p1 = new Point3f(corners.get(0));
    final Point3f p2 = new Point3f(corners.get(1));
    final Point3f p3 = new Point3f(corners.get(2));
    final Point3f p4 = new Point3f(corners.get(3));
    // apply each transform matrix to the corners
    final Matrix4f invertedSceneMatrix = (Matrix4f)entity.getEntWorldSpaceMatrix().clone();
    // Corners are in world space. Taking them back to entity space makes the pseudo rotation turn
    // about the entity origin before the world transform is reapplied.
    invertedSceneMatrix.invert();
    // undo the world transform the entity has
    invertedSceneMatrix.transform(p1);
    invertedSceneMatrix.transform(p2);
    invertedSceneMatrix.transform(p3);
    invertedSceneMatrix.transform(p4);
    // then apply the pseudo rotate matrix
    pseudoRotateMatrix.transform(p1);
    pseudoRotateMatrix.transform(p2);
    pseudoRotateMatrix.transform(p3);
    pseudoRotateMatrix.transform(p4);
    // then apply the world transform the entity has
    entity.getEntWorldSpaceMatrix().transform(p1);
    entity.getEntWorldSpaceMatrix().transform(p2);
    entity.getEntWorldSpaceMatrix().transform(p3);
    entity.getEntWorldSpaceMatrix().transform(p4);
    // then apply the pseudo translate matrix
    pseudoTranslateMatrix.transform(p1);
    pseudoTranslateMatrix.transform(p2);
    pseudoTranslateMatrix.transform(p3);
    pseudoTranslateMatrix.transform(p4);
    // then apply the scene transform matrix
    vWorldSpaceToImageTransformIn.transform(p1);
    vWorldSpaceToImageTransformIn.transform(p2);
    vWorldSpaceToImageTransformIn.transform(p3);
    vWorldSpaceToImageTransformIn.transform(p4);
    // create a shape from the translated corners
    final GeneralPath myShape = new GeneralPath();
    // Appending with connect true joins the four edges into one path p1-p2-p3-p4, which fill
    // closes.
    myShape.append(new Line2D.Float(p1.x, p1.y, p2.x, p2.y), true);
    myShape.append(new Line2D.Float(p2.x, p2.y, p3.x, p3.y), true);
    myShape.append(new Line2D.Float(p3.x, p3.y, p4.x, p4.y), true);
    myShape.append(new Line2D.Float(p4.x, p4.y, p1.x, p1.y), true);
    final Composite originalComposite = g2dIn.getComposite();
    g2dIn.setComposite(composite);
    g2dIn.fill(myShape);
    // restore graphics state
    g2dIn.setComposite(originalComposite);
  }

  /**
   * {@inheritDoc}
   */
  public TransformableEntity pick(final Ray rayIn, final Point3f worldSpaceIntersectPointIn) {
    TransformableEntity entityOut = null;
    // Hit test uses the stored world-space corners, without the pseudo matrices applied when
    // painting.
    if (MathUtilities.shapeContainsPoint(corners, worldSpaceIntersectPointIn)) {
      entityOut = entity;
    }
    return entityOut;
  }
}
