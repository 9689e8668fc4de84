/*
 * Draws a highlight outline around a shape node's entity when the entity asks for one, optionally
 * with a soft drop shade and with a rotated debug copy. paint saves the Graphics2D colour, stroke,
 * composite and paint, builds the screen shape and refreshes the inherited bounds and world shape,
 * then draws shade, debug copy and border in that order so the border lands on top, and finally
 * restores the saved settings. The four-argument getTransformedShape writes into the inherited
 * paintMatrix and transform fields, which paint also reads, so the order of those steps matters.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DHighlighterNode extends Ice2DShapeNode {
    
    /**
     * Colour of all three shade passes; the border uses the entity's primary highlighter colour
     * instead.
     */
    private Color              shadeColor                 = Color.BLACK;
    
    /**
     * Shade opacities rise 0.1, 0.3, 0.4 as the strokes narrow 10, 5, 2, so the overlapping
     * SRC_OVER passes make the shade darkest along the outline and faint at its outer edge.
     */
    private Composite          shadeAlphaCompositeOne     = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
    
    private Composite          shadeAlphaCompositeTwo     = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
    
    private Composite          shadeAlphaCompositeThree   = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
    
    /**
     * Public and mutable; paint reads them on every call, so a replaced stroke takes effect on the
     * next repaint.
     */
    public Stroke              shadeStrokeOne             = new BasicStroke(10);
    
    public Stroke              shadeStrokeTwo             = new BasicStroke(5);
    
    public Stroke              shadeStrokeThree           = new BasicStroke(2);
    
    public boolean             isShadeVisible             = false;
    
    /**
     * When true, paint also draws a copy of the shape turned a quarter turn about X, in the
     * primary highlighter colour.
     */
    public boolean             isShapeDebug               = false;
    
    public Ice2DHighlighterNode(final String name, final TransformableEntity entity, final Matrix4f localMatrix, final Shape shape, final boolean shadeVisible) {
        super(name, entity, localMatrix, shape);
        // Shape debug stays false with this constructor.
        isShadeVisible = shadeVisible;
    }
    
    public Ice2DHighlighterNode(final String name, final TransformableEntity entity, final Matrix4f localMatrix, final Shape shape, final boolean shadeVisible,
            final boolean shapeDebug) {
        super(name, entity, localMatrix, shape);
        isShadeVisible = shadeVisible;
        isShapeDebug = shapeDebug;
    }
    
    @Override
    public void paint(final Graphics2D graphics2d, final Transform3D viewTransform, final Matrix4f parentMatrix, final byte visibility) {
        // Nothing is drawn and bounds are not refreshed when the highlighter is hidden or the node
        // is excluded from plot output.
        if (entity.isHighlighterVisible() && !IceOutputModel.forPlotAndExcluded(graphics2d, this)) {
            
            // Saved so the drawing below leaves the caller's Graphics2D settings as they were.
            final Color savedColor = graphics2d.getColor();
            final Stroke savedStroke = graphics2d.getStroke();
            final Composite savedAlphaComposite = graphics2d.getComposite();
            final Paint savedPaint = graphics2d.getPaint();
            
            // Calculate this entity's matrix stack and combine it with the parent's:
            final Shape transformedShape = getTransformedShape(viewTransform, parentMatrix);
            // Bounds are mapped through the transform left by getTransformedShape, before the
            // debug branch overwrites that transform.
            calcBounds();
            transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
            calcWorldShape(parentMatrix);
            
            if (isShadeVisible) {
                final Shape localSpaceShape = getTransformedShape(viewTransform, parentMatrix, shape);
                // The translation is applied after the shape is already in screen space, so the
                // shade sits 4 units right and down of the outline at any zoom.
                final int offset = 4;
                final Shape offsetShape = MathUtilities.getTransformedShape(AffineTransform.getTranslateInstance(offset, offset), localSpaceShape);
                
                // Widest, faintest pass first; each later pass is narrower and more opaque.
                drawShape(graphics2d, offsetShape, shadeColor, shadeStrokeOne, shadeAlphaCompositeOne);
                drawShape(graphics2d, offsetShape, shadeColor, shadeStrokeTwo, shadeAlphaCompositeTwo);
                drawShape(graphics2d, offsetShape, shadeColor, shadeStrokeThree, shadeAlphaCompositeThree);
                
            }
            if (isShapeDebug) {
                final Transform3D temp3D = new Transform3D();
                temp3D.setIdentity();
                // Quarter turn about X, built as a Transform3D and copied out as a Matrix4f for
                // the orientation slot of getTransformedShape.
                temp3D.rotX((float) Math.PI / 2.0f);
                final Matrix4f debugMatrix = new Matrix4f();
                debugMatrix.setIdentity();
                temp3D.get(debugMatrix);
                
                drawShape(graphics2d, getTransformedShape(viewTransform, parentMatrix, shape, debugMatrix), entity.getPrimaryHighlighterColor(), stroke, alphaComposite);
            }
            //Draw border on it
            graphics2d.setColor(entity.getPrimaryHighlighterColor());
            // The border uses the inherited stroke and composite, not the shade ones.
            graphics2d.setStroke(stroke);
            graphics2d.setComposite(alphaComposite);
            graphics2d.draw(transformedShape);
            
            graphics2d.setPaint(savedPaint);
            graphics2d.setStroke(savedStroke);
            graphics2d.setColor(savedColor);
            graphics2d.setComposite(savedAlphaComposite);
        }
    }
    
    /**
     * This is a debug method.
     *
     * @param transform32
     * @param parentMatrix
     * @param shapeToTransform
     * @param orientMatrix
     */
    protected Shape getTransformedShape(final Transform3D transform32, final Matrix4f parentMatrix, final Shape shapeToTransform, final Matrix4f orientMatrix) {
        // Builds view × parent × pseudo-translate (pseudo-moveable nodes only) × world × orient ×
        // pseudo-rotate, so points meet pseudo-rotate first, then the orient matrix, then the
        // world matrix. Overwrites the shared paintMatrix and transform, discarding whatever
        // earlier steps left there.
        transform32.get(paintMatrix);
        paintMatrix.mul(parentMatrix);
        
        if (isPseudoMoveable()) {
            paintMatrix.mul(pseudoTranslateMatrix);
        }
        
        paintMatrix.mul(worldSpaceMatrix);
        paintMatrix.mul(orientMatrix);
        paintMatrix.mul(pseudoRotateMatrix);
        
        MathUtilities.setAffineTransform(transform, paintMatrix);
        return MathUtilities.getTransformedShape(transform, shapeToTransform);
    }
    
    //
    // Accessors...
    //
    
    public Color getShadeColor() {
        return shadeColor;
    }
    
    public void setShadeColor(final Color color) {
        shadeColor = color;
    }
    
    public boolean isShadeVisible() {
        return isShadeVisible;
    }
    
    public void setShadeVisible(final boolean shadeVisible) {
        isShadeVisible = shadeVisible;
    }
    
    /**
     * Leaves the given colour, stroke and composite set on the Graphics2D; paint restores the
     * caller's settings at its end.
     */
    private void drawShape(final Graphics2D graphics2d, final Shape transformedShape, final Color color2, final Stroke stroke2, final Composite alphaComposite2) {
        graphics2d.setColor(color2);
        graphics2d.setStroke(stroke2);
        graphics2d.setComposite(alphaComposite2);
        graphics2d.draw(transformedShape);
    }
    
}
