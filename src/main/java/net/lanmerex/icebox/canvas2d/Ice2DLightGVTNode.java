package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutPutUtilities;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.utils.IceGVTStamp;
import net.lanmerex.icelib.utils.IceGVTTextObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/**
 * Implementation of an <code>Ice2DNode</code> that draws a gvt
 * 
 * 
 */

public class Ice2DLightGVTNode extends Ice2DLightNode {

  private static final long serialVersionUID = 1700005902081744143L;

  /** The iceGVTObject */
  private IceGVTObject gvt;

  /**
   * Constructor
   * 
   * @param gvt
   *          The <code>IceGVTObject</code>
   * @param paintable
   *          The <code>Paintable</code>
   * @param name
   *          The name of the node
   */
  public Ice2DLightGVTNode(IceGVTObject gvt, Paintable paintable, String name) {
    super(paintable, name);
    // A null gvt is rejected here, so later code can dereference gvt without checks.
    if (gvt == null)
      throw new NullPointerException("Cannot paint null GVT");
    this.gvt = gvt;
  }

  public void paint(Graphics2D g2d, final Transform3D parentGVTWorldTransform,
      final Matrix4f worldTransform, byte popUpPresences) {
    if (!isVisible())
      return;
    if (IceOutputModel.forPlotAndExcluded(g2d, this))
      return;
    super.paint(g2d, parentGVTWorldTransform, worldTransform, popUpPresences);
    // With no stamp yet, nothing is drawn this pass; the gvt is registered and asked to re-render
    // so a stamp can exist later.
    IceGVTStamp stamp = rootNode.getStamp(gvt);
    if (stamp != null) {
      try {
        PAINT_LOCK.lock();
        parentGVTWorldTransform.get(PAINT_MATRIX);
        calculatePaintMatrix(worldTransform);
        Shape boundingShape = createBoundingRectangle(stamp);
        Rectangle bounds = boundingShape.getBounds();
        // Skipped when the stamp's bounds are 3 or less wide or tall.
        if (Math.min(bounds.width, bounds.height) > 3)
          if (boundingShape.intersects(g2d.getClipBounds(CLIP_RECTANGLE))) {
            // Image first, then text, then the selection outline on top.
            paintGVT(g2d, stamp);
            paintText(g2d, stamp);
            if (paintable.isSelected()
                && !IceOutputModel.isPlotGraphics(g2d))
              paintSelection(g2d, stamp);
          }
      }
      finally {
        PAINT_LOCK.unlock();
      }
    }
    else if (rootNode.currentRenderer != null) {
      rootNode.addGVTObjectForListening(gvt);
      Transform3D rt = new Transform3D();
      rt.setIdentity();
      gvt.reRender(rt, rootNode.currentRenderer.getStampRenderTransform());
    }

  }

  protected void paintSelection(Graphics2D g2d, IceGVTStamp stamp) {
    paintMovingDashShape(g2d, createBoundingShape(), Color.black, Color.RED);
  }

  private final void paintGVT(Graphics2D g2d, IceGVTStamp stamp) {
    // Image transform is PAINT_MATRIX times the stamp's render matrix.
    WORK_MATRIX.set(PAINT_MATRIX);
    WORK_MATRIX.mul(stamp.getRenderMatrix());
    MathUtilities.setAffineTransform(TRANSFORM, WORK_MATRIX);
    // Handle the renderHint here.
    Object oldHint = g2d
        .getRenderingHint(RenderingHints.KEY_INTERPOLATION);
    if (rootNode.currentRenderer != null)
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          rootNode.currentRenderer.getCurrentRenderQuality());
    
    // Plot output draws the gvt outline instead of the rendered image.
    if (!IceOutputModel.isPlotGraphics(g2d))
      stamp.drawImage(g2d, TRANSFORM);
    else
       IceOutPutUtilities.createAndPaintGVTObjectOutLine(g2d,PAINT_MATRIX,gvt,true);
    
    if (oldHint != null)
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);

  }

  private final void paintText(Graphics2D g2d, IceGVTStamp stamp) {
    // If the gvt has tectObjects paint them in a straightforward
    // manner.
    if (gvt.getTextObjects() != null) {
      // Change to a straightforward rule for drawing text objects.
      // Save off the old values
      Color oldColor = g2d.getColor();
      Font oldFont = g2d.getFont();
      for (IceGVTTextObject textObject : gvt.getTextObjects()) {

        Ice2DLayerNode layerNode = rootNode.getLayerNode(textObject.getLayer());
        // Text on a missing or hidden layer is skipped.
        if (layerNode == null || layerNode.isVisible() == false) {
          continue;
        }

        // PaintMatrix is the viewing matrix which includes the modelView
        // but it is still in the icelib space. So it must be inverted to be
        // applied to the glyphs
        // WORK_MATRIX set to GVT insertion transform
        TEXT_MATRIX.set(PAINT_MATRIX);
        WORK_MATRIX.set(gvt.getInsertionTransform());
        // WORK_MATRIX inverted
        WORK_MATRIX.invert();
        // TEXT_MATRIX = TEXT_MATRIX * WORK_MATRIX
        TEXT_MATRIX.mul(WORK_MATRIX);
        // Set the transform, but save the old one off
        AffineTransform oldTransform = g2d.getTransform();
        MathUtilities.setAffineTransform(TRANSFORM, TEXT_MATRIX);
        // We need to give it a Y flip
        TRANSFORM.scale(1, -1);
        // After the Y flip, translating by (x, -y) lands the text at (x, y). For example,
        // insertion point (10, 20) maps the origin to (10, 20) before the paint matrix applies.
        TRANSFORM.translate(textObject.getInsertionPoint().x,
            -textObject.getInsertionPoint().y);
        // This is because text paints with Y flipped

        TRANSFORM.scale(textObject.getScale() * 1.5, textObject.getScale() * 1.5);
        // Rotation is the opposite of what it should be
        TRANSFORM.rotate(-textObject.getRotation());

        // And apply it
        g2d.transform(TRANSFORM);
        g2d.setFont(textObject.getFont());
        // Now paint it
        g2d.setColor(textObject.getColor());
        g2d.drawString(textObject.getText(), 0, 0);
        // Restore the old transform
        g2d.setTransform(oldTransform);
      }
      // Color and font are restored once, after all text objects.
      g2d.setColor(oldColor);
      g2d.setFont(oldFont);
    }
  }

  
  private final SelectionMethod getSelectionMethod() {
    // Catalog GVT and SVG objects select by stamp rectangle; all others select by outline.
    return (gvt.isCatalogGVT() || gvt.isCatalogSVG()) ? SelectionMethod.rectangle : SelectionMethod.shape;
  }
  
  /**
   * Only the outline needs the Y flip; the stamp rectangle is used unflipped.
   */
  private Shape createBoundingShape() {
    MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
    // We need to give it a Y flip
    TRANSFORM.scale(1, -1);
    return MathUtilities.getTransformedShape(TRANSFORM, gvt.getGVTOutline(), WORK_SHAPE);
  }
  
  private Shape createBoundingRectangle(IceGVTStamp stamp) {
    // Without a stamp this returns null, so getSelectionShape can return null for rectangle
    // selection.
    if (stamp == null) return null;
    
    MathUtilities.setAffineTransform(TRANSFORM, PAINT_MATRIX);
    return MathUtilities.getTransformedShape(TRANSFORM, stamp.getBounds(), WORK_SHAPE);
  }
  
  
  @Override
  public Shape getSelectionShape() {
    Shape shape = null;
    switch (getSelectionMethod()){
      case rectangle:
        shape = createBoundingRectangle(rootNode.getStamp(gvt));
        break;
      default:
        shape = createBoundingShape();
        break;
      
    }
    return shape;
  }

  @Override
  public void calculatePaintMatrix(Matrix4f worldTransform) {
    // TRANSFORM_CONTAINER is shared and is cleared after use so values don't carry into the next
    // call.
    PAINT_MATRIX.mul(worldTransform);

    TRANSFORM_CONTAINER.setDefaultTransform(paintable
        .getTransformMatrix(Paintable.PaintingTransform.svg));

    TRANSFORM_CONTAINER.setDefaultWorldSpace(paintable
        .getTransformMatrix(Paintable.PaintingTransform.gvtPlan));

    TRANSFORM_CONTAINER.setPseudoTranslate(getPseudoTranslate());
    TRANSFORM_CONTAINER.setPseudoRotate(getPseudoRotate());
    
    PAINT_MATRIX.mul(Ice2DUtilities.getGVTMatrix(gvt, paintable, WORK_MATRIX,
        TRANSFORM_CONTAINER));
    TRANSFORM_CONTAINER.clear();

    if (hasManipulationMatrix()) {
      PAINT_MATRIX.mul(getManiuplationMatrix());
    }
  }

  /**
   * Builds the same chain as calculatePaintMatrix but starts from identity instead of the parent
   * and world transforms. Returns null when there is no stamp yet.
   */
  public Point3f getOriginalBoundingCenter() {
    if (paintable == null || gvt == null)
      return null;
    Matrix4f worldMatrix = new Matrix4f();
    worldMatrix.setIdentity();

    VectorTransformContainer localTransformContainer = new VectorTransformContainer();

    localTransformContainer.setDefaultTransform(paintable
        .getTransformMatrix(Paintable.PaintingTransform.svg));

    localTransformContainer.setDefaultWorldSpace(paintable
        .getTransformMatrix(Paintable.PaintingTransform.gvtPlan));

    localTransformContainer.setPseudoTranslate(getPseudoTranslate());
    localTransformContainer.setPseudoRotate(getPseudoRotate());
    worldMatrix.mul(Ice2DUtilities.getGVTMatrix(gvt, paintable, WORK_MATRIX,
        localTransformContainer));
    localTransformContainer.clear();
    if (hasManipulationMatrix()) {
      worldMatrix.mul(getManiuplationMatrix());
    }
    if (rootNode != null && rootNode.getStamp(gvt) != null) {
      AffineTransform matrix = new AffineTransform();
      MathUtilities.setAffineTransform(matrix, worldMatrix);
      Rectangle2D bounds2D = MathUtilities.getTransformedShape(matrix, rootNode.getStamp(gvt).getBounds()).getBounds2D();
      // Y is the bounds' max edge, not the center: y from 0 to 10 gives 5 + 5 = 10.
      return new Point3f((float) bounds2D.getCenterX(), (float) (bounds2D.getCenterY() + bounds2D.getHeight()/2), 0);
    }
    return null;
  }

  /**
   * Get the IceGVT being drawn
   * 
   * @return The IceGVT
   */
  public IceGVTObject getGVT() {
    return gvt;
  }

  /**
   * Set a new IceGVT to be drawn
   * 
   * @param gvt
   *          The new gvt, this cannot be null
   */
  public void setGVT(IceGVTObject gvt) {
    if (gvt == null)
      throw new NullPointerException("Cannot draw a null gvt");
    this.gvt = gvt;
  }

  @Override
  public void addToParent(Ice2DNode parent) {
    super.addToParent(parent);
    // Send any needed information to the rootNode.
    @SuppressWarnings("rawtypes")
	Vector textObjects = gvt.getTextObjects();
    // Each text object's layer is passed to the root node through addFakeLayer.
    if (textObjects != null) {
      for (@SuppressWarnings("unchecked") Iterator<IceGVTTextObject> iterator = textObjects.iterator(); iterator.hasNext();) {
        IceGVTTextObject textObject = iterator.next();
        rootNode.addFakeLayer(textObject.getLayer());
      }
    }
  }
}
