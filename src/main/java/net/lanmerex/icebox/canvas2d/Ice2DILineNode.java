/*
 * Paints a line entity as one segment between two local points, with rectangular grips at each end
 * while the entity is selected. paint first decides whether the line may be drawn at all, picks
 * colour, stroke and composite from selection, snapping and plot state, then maps the start and
 * end points through per-end paint matrices built from the view transform, the parent matrix and
 * the entity's snap-adjusted world matrix. After drawing it rebuilds the inherited transform from
 * the view and world matrices alone and uses it for the bounding shape and world shape. Grip hover
 * flags and force-visibility are set from outside and only read during paint.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DILineNode extends Ice2DPaintableNode {
    
    /**
     * Line ends in the entity's local space; only x and y are written by the setters and used for
     * drawing.
     */
    private Point3f            startPoint             = new Point3f();
    
    private Point3f            endPoint               = new Point3f();
    
    /**
     * Grip size in local units, so grips scale with the view just as the line does.
     */
    private static final double GRIP_WIDTH             = 3;
    
    private static final double GRIP_HEIGHT            = 4;
    
    private Color              color                  = Color.black;
    
    private Stroke             stroke                 = new BasicStroke();
    
    /**
     * Used instead of the normal stroke while the entity is snapping and not selected.
     */
    private Stroke             snapPreviewStroke      = new BasicStroke(1.5f);
    
    private Composite          alphaComposite         = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    
    private Color              selectedColor          = Color.red;
    
    private Stroke             selectedStroke         = new BasicStroke();
    
    private Composite          selectedAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
    
    /**
     * When true the line and grips are drawn even if the entity belongs to the renderer's
     * snappable solution.
     */
    private boolean            forceVisible           = false;
    
    /**
     * Hover flags turn the matching grip fill yellow instead of blue.
     */
    private boolean            mouseOverStartGrip     = false;
    
    private boolean            mouseOverEndGrip       = false;
    
    private boolean            drawGrips              = true;
    
    /**
     * Scratch objects overwritten on each paint; they hold the results of the last paint call.
     */
    private Line2D.Float       line                   = new Line2D.Float();
    
    private Point3f            lineStartPoint         = new Point3f();
    
    private Point3f            lineEndPoint           = new Point3f();
    
    /**
     * Both matrices are built from the same factors in paint, so the start and end transforms
     * always match.
     */
    private Matrix4f           startPaintMatrix       = new Matrix4f();
    
    private Matrix4f           endPaintMatrix         = new Matrix4f();
    
    private AffineTransform    startTransform         = new AffineTransform();
    
    private AffineTransform    endTransform           = new AffineTransform();
    
    /**
     * Grip rectangles in local space, set from the end points and then mapped through the start
     * and end transforms.
     */
    private Rectangle2D.Float  startAnchor            = new Rectangle2D.Float();
    
    private Rectangle2D.Float  endAnchor              = new Rectangle2D.Float();
    
    public Ice2DILineNode(final String name, final ILinePaintable entity, final Matrix4f localMatrix) {
        this(name, entity, localMatrix, true);
    }
    
    public Ice2DILineNode(final String name, final ILinePaintable entity, final Matrix4f localMatrix, final boolean drawGrips) {
        // The entity must also be a TransformableEntity, or this cast throws ClassCastException.
        super(name, (TransformableEntity) entity, localMatrix);
        this.drawGrips = drawGrips;
    }
    
    private boolean isEntitySnapping(final TransformableEntity entity) {
        // Tests for a snap transform, which is a different check from the isSnapping() used
        // elsewhere in paint.
        return entity.getSnapTrans() != null;
    }
    
    @Override
    public void paint(final Graphics2D graphics2d, final Transform3D transform32, final Matrix4f parentMatrix, final byte visibility) {
        
        // The line and its grips are not drawn when the entity belongs to the current renderer's
        // snappable solution, unless it is snapping or forced visible.
        boolean alterable = true;
        final Ice2DRootNode rootNode = getRootNode();
        // Each link of this chain is null-checked, so alterable stays true when there is no
        // solution, root node, renderer or snappable solution.
        if (entity.getSolution() != null && rootNode != null && rootNode.getCurrentRenderer() != null && rootNode.getCurrentRenderer().getSnappableSolution() != null) {
            if (entity.getSolution() == rootNode.getCurrentRenderer().getSnappableSolution() && !entity.isSnapping() && !forceVisible) {
                alterable = false;
            }
        }
        
        // Off-screen, too small or plot-excluded lines are not drawn, and their bounds and world
        // shape are not refreshed.
        if (entity.isInView(Render2D.viewRect) && !entity.isTooSmall(transform32) && !IceOutputModel.forPlotAndExcluded(graphics2d, this)) {
            if (isEntitySnapping(entity)) {
                buildSnappingMatrixStack(parentMatrix);
            } else {
                buildNonSnappingMatrixStack(parentMatrix);
            }
            
            // Store previous graphics2d settings:
            final Color savedColor = graphics2d.getColor();
            final Stroke savedStroke = graphics2d.getStroke();
            final Composite savedAlphaComposite = graphics2d.getComposite();
            final boolean isPlotGraphics = IceOutputModel.isPlotGraphics(graphics2d);
            
            // Selected styling never reaches plot output; a selected line is plotted with its
            // normal styling.
            if (entity.isSelected() && !isPlotGraphics) {
                graphics2d.setColor(selectedColor);
                graphics2d.setStroke(selectedStroke);
                graphics2d.setComposite(selectedAlphaComposite);
            } else {
                graphics2d.setColor(color);
                if (entity.isSnapping()) {
                    graphics2d.setStroke(snapPreviewStroke);
                } else {
                    graphics2d.setStroke(stroke);
                }
                graphics2d.setComposite(alphaComposite);
            }
            
            // Build the start and end paint matrices from the view transform, the parent matrix
            // (unless snapping) and this entity's snap-adjusted world space matrix:
            transform32.get(startPaintMatrix);
            // While snapping the parent matrix is left out, so the line is placed only by the
            // view, pseudo-translate and its own snap-adjusted world matrix.
            if (!entity.isSnapping()) {
                startPaintMatrix.mul(parentMatrix);
            }
            startPaintMatrix.mul(pseudoTranslateMatrix);
            // A fresh copy of the entity's world matrix is handed to applySnapTransform, so the
            // entity's own matrix object is not passed in.
            startPaintMatrix.mul(Ice2DUtilities.applySnapTransform(new Matrix4f(entity.getEntWorldSpaceMatrix()), entity));
            startPaintMatrix.mul(pseudoRotateMatrix);
            
            transform32.get(endPaintMatrix);
            if (!entity.isSnapping()) {
                endPaintMatrix.mul(parentMatrix);
            }
            endPaintMatrix.mul(pseudoTranslateMatrix);
            endPaintMatrix.mul(Ice2DUtilities.applySnapTransform(new Matrix4f(entity.getEntWorldSpaceMatrix()), entity));
            endPaintMatrix.mul(pseudoRotateMatrix);
            
            MathUtilities.setAffineTransform(startTransform, startPaintMatrix);
            MathUtilities.setAffineTransform(endTransform, endPaintMatrix);
            
            // Transform the local space line end points:
            startPaintMatrix.transform(startPoint, lineStartPoint);
            endPaintMatrix.transform(endPoint, lineEndPoint);
            line.setLine(lineStartPoint.x, lineStartPoint.y, lineEndPoint.x, lineEndPoint.y);
            
            // When not alterable the line and grips are skipped, but the transform, bounds and
            // world shape below are still updated.
            if (alterable) {
                // If this is the plot graphics handler, then make the line black.
                Color prevColor = null;
                // Plot output always gets a black line; the previous colour is put back afterwards
                // so later steps start from the chosen colour.
                if (isPlotGraphics) {
                    prevColor = graphics2d.getColor();
                    graphics2d.setColor(Color.BLACK);
                }
                graphics2d.draw(line);
                if (isPlotGraphics) {
                    graphics2d.setColor(prevColor);
                }
            }
            // Offset is about 2.236 − 1.5 = 0.736 local units; the start grip shifts by +offset in
            // x and the end grip by −offset. With GRIP 3 × 4, a start point at (0,0) gives a
            // rectangle from x −0.764 to 2.236 and y −2 to 2.
            float offset = (float) Math.sqrt(5) - 1.5f;
            if (entity.isSelected() && drawGrips && !isPlotGraphics) {
                // Grips use the normal stroke even when the line was drawn with the selected
                // stroke.
                graphics2d.setStroke(stroke);
                // Start grips:
                startAnchor.setRect(startPoint.x + offset - GRIP_WIDTH / 2, startPoint.y - GRIP_HEIGHT / 2, GRIP_WIDTH, GRIP_HEIGHT);
                graphics2d.setColor(IceBoxConstants.FOREVER_BLUE);
                if (mouseOverStartGrip) {
                    graphics2d.setColor(Color.YELLOW);
                }
                if (alterable) {
                    graphics2d.fill(startTransform.createTransformedShape(startAnchor));
                }
                // Black outline drawn over the fill.
                graphics2d.setColor(Color.BLACK);
                if (alterable) {
                    graphics2d.draw(startTransform.createTransformedShape(startAnchor));
                }
                
                // End grips!
                endAnchor.setRect(endPoint.x - offset - GRIP_WIDTH / 2, endPoint.y - GRIP_HEIGHT / 2, GRIP_WIDTH, GRIP_HEIGHT);
                graphics2d.setColor(IceBoxConstants.FOREVER_BLUE);
                if (mouseOverEndGrip) {
                    graphics2d.setColor(Color.YELLOW);
                }
                if (alterable) {
                    graphics2d.fill(endTransform.createTransformedShape(endAnchor));
                }
                graphics2d.setColor(Color.BLACK);
                if (alterable) {
                    graphics2d.draw(endTransform.createTransformedShape(endAnchor));
                }
            }
            
            // Rebuilds paintMatrix and the inherited transform as view × pseudo-translate × world
            // only, without parent, snap or pseudo-rotate; the bounding shape below is mapped
            // through this transform.
            transform32.get(paintMatrix);
            paintMatrix.mul(pseudoTranslateMatrix);
            paintMatrix.mul(worldSpaceMatrix);
            MathUtilities.setAffineTransform(transform, paintMatrix);
            
            // Restore previous Graphics2D settings.
            graphics2d.setStroke(savedStroke);
            // calcBounds reads the current start point, so the bounds follow the latest
            // setStartPoint call.
            calcBounds();
            transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
            calcWorldShape(parentMatrix);
            graphics2d.setColor(savedColor);
            graphics2d.setComposite(savedAlphaComposite);
            
        }
    }
    
    @Override
    protected void calcBounds() {
        // Bounds x and y are localBounds shifted by minus the start point; e.g. localBounds.x 10
        // and startPoint.x 4 give bounds.x 6. Width comes from the entity, height from
        // localBounds.
        if (startPoint != null) {
            bounds.x = localBounds.x - startPoint.x;
            bounds.y = localBounds.y - startPoint.y;
        } else {
            bounds.x = localBounds.x;
            bounds.y = localBounds.y;
        }
        bounds.width = getEntity().getWidth();
        bounds.height = localBounds.height;
    }
    
    @Override
    public String toString() {
        return "ILineNode... isVisible:" + isVisible() + super.toString() + " ILine Shape Bounds: " + bounds;
    }
    
    public void setColor(final Color newColor) {
        color = newColor;
    }
    
    public void setAlpha(final float alpha) {
        // AlphaComposite.getInstance throws IllegalArgumentException if alpha is outside 0 to 1.
        alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
    }
    
    public void setStroke(final float width, final float dash[], final float dash_phase) {
        // Round caps and joins with miter limit 10; a null dash gives a solid line.
        stroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash, dash_phase);
    }
    
    public void setSelectedAlphaComposite(final float alpha) {
        selectedAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
    }
    
    public void setSelectedColor(final Color newColor) {
        selectedColor = newColor;
    }
    
    public void setSelectedStroke(final float width, final float dash[], final float dash_phase) {
        selectedStroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, dash, dash_phase);
    }
    
    public void setStroke(final float width) {
        // Plain BasicStroke, so it has default square caps and miter joins, unlike the dashed
        // overload.
        stroke = new BasicStroke(width);
    }
    
    public void setSelectedStroke(final float width) {
        selectedStroke = new BasicStroke(width);
    }
    
    public void setEndPoint(final Point3f endPoint2) {
        // Copies x and y only; the stored z is left unchanged and the caller's point is not kept.
        endPoint.x = endPoint2.x;
        endPoint.y = endPoint2.y;
    }
    
    public void setStartPoint(final Point3f startPoint2) {
        startPoint.x = startPoint2.x;
        startPoint.y = startPoint2.y;
    }
    
    public void setEndPoint(final float endX, final float endY) {
        endPoint.x = endX;
        endPoint.y = endY;
    }
    
    public void setStartPoint(final float startX, final float startY) {
        startPoint.x = startX;
        startPoint.y = startY;
    }
    
    public Point3f getStartPoint() {
        // Returns the live field, so changing the returned point moves the line on the next paint.
        return startPoint;
    }
    
    public Point3f getEndPoint() {
        return endPoint;
    }
    
    public boolean isForceVisible() {
        return forceVisible;
    }
    
    public void setForceVisible(final boolean forceVisible) {
        this.forceVisible = forceVisible;
    }
    
    private void buildNonSnappingMatrixStack(final Matrix4f parentMatrix) {
        // Used when the entity has no snap transform; unlike the snapping stack it includes
        // pseudo-translate and pseudo-rotate.
        paintMatrix.mul(parentMatrix);
        paintMatrix.mul(pseudoTranslateMatrix);
        paintMatrix.mul(Ice2DUtilities.applySnapTransform(new Matrix4f(worldSpaceMatrix), entity));
        paintMatrix.mul(pseudoRotateMatrix);
    }
    
    private void buildSnappingMatrixStack(final Matrix4f parentMatrix) {
        // Used when a snap transform is present; it leaves out the pseudo-translate and
        // pseudo-rotate factors.
        paintMatrix.mul(parentMatrix);
        paintMatrix.mul(Ice2DUtilities.applySnapTransform(new Matrix4f(worldSpaceMatrix), entity));
    }
    
    public void setStartGripMouseOver(final boolean mouseOverStartGrip) {
        // Only changes the start grip fill colour on the next paint of a selected line.
        this.mouseOverStartGrip = mouseOverStartGrip;
    }
    
    public void setEndGripMouseOver(final boolean mouseOverEndGrip) {
        this.mouseOverEndGrip = mouseOverEndGrip;
    }
    
    public boolean drawGrips() {
        return drawGrips;
    }
    
    public void setDrawGrips(final boolean drawGrips) {
        this.drawGrips = drawGrips;
    }
    
}
