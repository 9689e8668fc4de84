/*
 * Draws a translucent gradient-filled rectangle for a fixed height area in the 2D view, or a black
 * outline when plotting. The constructor builds a scale by the entity's X and Y dimensions and a
 * translation by minus half of each. paint and calcWorldShape both append these two matrices last,
 * so the stored rectangle is sized to the entity and centred on its origin. paint saves and
 * restores the graphics paint, stroke and composite, and refreshes the world-space shape on each
 * call.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * a node for rendering transparent fixed height areas in the 2D view.
 */
public class Ice2DFixedHeightAreaNode extends Ice2DPaintableNode {
  /**
   * Stored by reference from the constructor or setter; the getter hands back the same object, and
   * changes show up on the next paint.
   */
  protected Rectangle2D.Float rectangle = null; // in model coordinates
  private AlphaComposite composite = null;
  private GradientPaint gradient = null;
  private Stroke stroke = null;
  private Matrix4f paintMatrix = new Matrix4f();
  private Matrix4f iSquareSizeMatrix = new Matrix4f();
  private Transform3D iSquareScaleTransform = new Transform3D();
  private Matrix4f iSquarePaintOffsetMatrix = new Matrix4f();
  private AffineTransform originalTransform;
  private Composite originalComposite;
  private Paint originalPaint;
  private Stroke originalStroke;

  /**
   * constructor for a node.
   */
  public Ice2DFixedHeightAreaNode(final String nameIn, final TransformableEntity entityIn,
      final Matrix4f matrixIn, final Rectangle2D.Float rec) {
    super(nameIn, entityIn, matrixIn);
    // Source-over at 10% opacity, so the gradient fill lets underlying drawing show through.
    composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.10f);
    // Cyclic gradient that repeats every 100 units along the diagonal in the graphics' user space.
    gradient = new GradientPaint(0, 0, Color.BLUE, 100, 100, Color.RED, true);
    stroke = new BasicStroke(1.0f);
    rectangle = rec;
    iSquareScaleTransform
        .setScale(new Vector3d(entityIn.getXDimension(), entityIn.getYDimension(), 1.0));
    iSquareSizeMatrix.setIdentity();
    iSquareScaleTransform.get(iSquareSizeMatrix);
    iSquarePaintOffsetMatrix.setIdentity();
    // The translation runs after the scale, so with dimensions 4 by 2 the unit rectangle corners
    // (0,0) and (1,1) become (-2,-1) and (2,1).
    iSquarePaintOffsetMatrix.setTranslation(new Vector3f(-entityIn.getXDimension() / 2.0f,
        -entityIn.getYDimension() / 2.0f, 0.0f));
  }

  /**
   * {@inheritDoc}
   */
  public void paint(final Graphics2D graphics2DIn, final Transform3D vworldToImageTransformIn,
      final Matrix4f parentMatrixIn, final byte rendererType) {
    // calculate the accumulated transform matrix of the parent
    // (ie modelToImage matrix)
    vworldToImageTransformIn.get(paintMatrix);
    paintMatrix.mul(parentMatrixIn);
    paintMatrix.mul(pseudoTranslateMatrix);
    paintMatrix.mul(worldSpaceMatrix);
    // Here the pseudo rotation follows the world-space matrix, and the offset and size matrices
    // close the chain so the rectangle is scaled before being centred.
    paintMatrix.mul(pseudoRotateMatrix);
    paintMatrix.mul(iSquarePaintOffsetMatrix);
    paintMatrix.mul(iSquareSizeMatrix);
    // create affine transform that maps world coords to image coords
    MathUtilities.setAffineTransform(transform, paintMatrix);
    originalPaint = graphics2DIn.getPaint();
    originalStroke = graphics2DIn.getStroke();
    originalComposite = graphics2DIn.getComposite();
    // figure out the bounds of the fixed area
    transformedBoundingShape = MathUtilities.getTransformedShape(transform, rectangle);
    // calc world coords shape
    calcWorldShape(parentMatrixIn);
    // if not plotting draw the area
    if (!IceOutputModel.isPlotGraphics(graphics2DIn)) {
      // The red selection outline uses the caller's composite and stroke and is drawn before the
      // translucent fill is laid over it.
      if (entity.isSelected()) {
        graphics2DIn.setColor(Color.RED);
        graphics2DIn.draw(transformedBoundingShape);
      }
      graphics2DIn.setPaint(gradient);
      graphics2DIn.setStroke(stroke);
      graphics2DIn.setComposite(composite);
      graphics2DIn.fill(transformedBoundingShape);
      // restore graphics state
      graphics2DIn.setPaint(originalPaint);
      graphics2DIn.setStroke(originalStroke);
      graphics2DIn.setComposite(originalComposite);
    }
    else {
      // draw rectangle border
      final Color c = graphics2DIn.getColor();
      graphics2DIn.setColor(Color.BLACK);
      graphics2DIn.draw(transformedBoundingShape);
      graphics2DIn.setColor(c);
    }
  }

  /**
   * @return Returns the rectangle.
   */
  public Rectangle2D.Float getRectangle() {
    return rectangle;
  }

  /**
   * @param rectangleIn The rectangle to set.
   */
  public void setRectangle(final Rectangle2D.Float rectangleIn) {
    this.rectangle = rectangleIn;
  }

  /**
   * {@inheritDoc}
   */
  public String toString() {
    return "Fixed area Node... " + super.toString();
  }

  /**
   * Builds the world-space shape from the parent, world-space, offset and size matrices, leaving
   * out the view and pseudo translate and rotate matrices so the result stays in world
   * coordinates.
   */
  protected void calcWorldShape(final Matrix4f parentWorldSpaceTransformIn) {
    // calc world coords shape using the parent accummulated matrix
    worldShapeMatrix.setIdentity();
    worldShapeMatrix.mul(parentWorldSpaceTransformIn);
    worldShapeMatrix.mul(worldSpaceMatrix);
    worldShapeMatrix.mul(iSquarePaintOffsetMatrix);
    worldShapeMatrix.mul(iSquareSizeMatrix);
    MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
    worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, rectangle);
  }
}
