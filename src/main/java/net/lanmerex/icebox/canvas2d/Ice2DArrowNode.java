/*
 * Draws an arrow in the 2D scene. The arrow starts at the node origin, points along angle 0 and
 * has the set length, colour and stroke. paint first builds the matrix from the view, the parent
 * and the world-space matrix. getArrowShape returns the same arrow as a shape in local
 * coordinates.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/**Used for painting in 2D only
 * 
 */
public class Ice2DArrowNode extends Ice2DPaintableNode
{
    private float arrowLength;
    private float strokeWidth;
    private Color color;
    
    public Ice2DArrowNode(String id, TransformableEntity entity, Matrix4f depthMatrix, float arrowLength, Color color, float strokeWidth)
    {
        super(id, entity, depthMatrix);
        setArrowLength(arrowLength);
        setStrokeWidth(strokeWidth);
        setColor(color);
    }
    
    public void setColor(Color color)
    {
        this.color = color;
    }
    
    public void setArrowLength(float arrowLength)
    {
        this.arrowLength = arrowLength;
    }
    
    public void setStrokeWidth(float strokeWidth)
    {
        this.strokeWidth = strokeWidth;
    }
    
    protected void paint(Graphics2D g, Transform3D matrix3d, Matrix4f pseudoMatrix, byte opacityHack)
    {
        // Nothing is drawn while the node is hidden.
        if (visible)
        {
            // Unlike the clipped image node, only the view, parent and world-space matrices are
            // combined here.
            matrix3d.get(paintMatrix);
            paintMatrix.mul(pseudoMatrix); //parent's transformation matrix
            paintMatrix.mul(worldSpaceMatrix);
            MathUtilities.setAffineTransform(transform, paintMatrix);

            // The arrow is passed in local terms, start at the origin and angle 0, and drawArrow
            // is given paintMatrix to place it.
            Ice2DUtilities.drawArrow(g, paintMatrix, new Point3f(0,0,0), 0, arrowLength, color, strokeWidth);
        }
    }
    
    /**
     * Returns the arrow shape at the origin with zero angle.
     */
    public Shape getArrowShape()
    {
        // Untransformed: origin and angle 0 in node space, with the current arrowLength.
        return Ice2DUtilities.createArrowShape(new Point3f(0,0,0), 0, arrowLength);
    }
}
