/*
 * Draws a polygon elevation on the 2D canvas with a fill colour kept apart from the outline
 * colour. paint lets the parent node paint first. Then, under PAINT_LOCK, it builds the combined
 * paint matrix, takes the selection shape and decides whether the shape is a thin line and whether
 * it is big enough to draw. paintShape then fills, outlines and highlights that shape.
 */
package com.dalmedex.icebox.icecore.simplepolygon.util;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;

public class PolygonElevationShapeNode extends Ice2DLightShapeNode{

    /**
     * Set only through setFillColor, which keeps it here instead of passing it to the parent; the
     * constructor colour stays the outline colour that getColor returns.
     */
    private Color fillColor;

    public PolygonElevationShapeNode(String nodeName, TransformableEntity entity, Shape shape, Color color){
        super(nodeName, entity, shape, color);
    }


    @Override
    public void setFillColor(Color color){
        fillColor = color;
    }


    @Override
    protected void paint(final Graphics2D g2d, Transform3D transform3D, Matrix4f parentMatrix, byte visibilitybyte)
    {
        // Hidden nodes and nodes excluded from the current plot output paint nothing, not even the
        // parent's part.
        if (!isVisible() || IceOutputModel.forPlotAndExcluded(g2d, this))
        {
            return;
        }
        
        super.paint(g2d, transform3D, parentMatrix, visibilitybyte);
        
        try
        {
            // The lock is held while the inherited PAINT_MATRIX and CLIP_RECTANGLE buffers are
            // filled and read, and finally releases it even if painting throws.
            PAINT_LOCK.lock();
            transform3D.get(PAINT_MATRIX);
            //updating PAINT_MATRIX transforms the layered translations into one matrix
            calculatePaintMatrix(parentMatrix);
            //shapes of size 1 or under are treated as thin lines
            Shape paintShape;
            Shape base = getSelectionShape(Ice2DLightNode.SelectionMethod.shape);
            boolean thinLine = true;
            // Example with bounds 10 by 1: the smaller side is not above 1, so thinLine stays
            // true, and the larger side is above 2, so the shape is drawn. Bounds of 2 by 2 are
            // skipped, as is any shape outside the clip.
            Rectangle rect = base.getBounds();
            if (Math.min(rect.width, rect.height) > 1)
            {
                thinLine = false;
            }
            boolean drawShape = true;
            if (Math.max(rect.width, rect.height) <= 2)
            {
                drawShape = false;
            }
            if (drawShape && base.intersects(g2d.getClipBounds(CLIP_RECTANGLE)))
            {
                paintShape = base;
                paintShape(g2d, paintShape, thinLine, paintable.isSelected());
            }
        
        }
        finally{
            PAINT_LOCK.unlock();
        }
    }

    /**
     * Fill applies only on screen, using fillColor under the optional alpha composite, and only
     * unselected, non-thin shapes then get an outline in getColor. Plot output and unfilled shapes
     * get an outline only, and plots force it to black.
     */
    private final void paintShape(final Graphics2D g2d, final Shape paintShape, final boolean thinLine, final boolean selected)
{
    boolean forPlot = IceOutputModel.isPlotGraphics(g2d);
    Stroke oldStroke = g2d.getStroke();
    g2d.setColor(getColor());
    g2d.setStroke(getStroke());
    if (isFill() && (!forPlot))
    {
        //filled objects can be translucent
        final Composite compositeBackUp = g2d.getComposite();
        if (fillAlphaComposite != null)
        {
            g2d.setComposite(fillAlphaComposite);
        }
        g2d.setColor(fillColor);
        g2d.fill(paintShape);
        //outline only unselected shapes that are not thin lines
        if ((!selected) && (!thinLine))
        {
            g2d.setColor(getColor());
            g2d.draw(paintShape);
        }
        g2d.setComposite(compositeBackUp);
    }
    else
    {
        final Color oldColor = g2d.getColor();
        if (forPlot)
        {
            g2d.setColor(Color.BLACK);
        }
        g2d.draw(paintShape);
        if (forPlot)
        {
            g2d.setColor(oldColor);
        }
    }
    //paint the bright highlighting if selected
    if (selected && (!forPlot))
    {
        // A selected shape on screen gets a red outline with the selection stroke when one exists,
        // and otherwise a moving red dash.
        if (getSelectionStroke() != null)
        {
            g2d.setStroke(getSelectionStroke());
            g2d.setColor(java.awt.Color.red);
            g2d.draw(paintShape);
        }
        else
        {
            paintMovingDashShape(g2d, paintShape, null, Color.RED);
        }
    }
    // Restores the stroke saved on entry, which the fill, outline and highlight steps all change.
    g2d.setStroke(oldStroke);
}
}
