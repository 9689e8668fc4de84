/*
 * Draws a bitmap clipped to a shape, inside the 2D scene, and outlines that shape. paint builds
 * one matrix from the view, the parent, this node's pseudo translate and rotate, its world-space
 * matrix, the entity's elevation and a fixed image scale. It draws with that matrix and then
 * restores the graphics state it changed. On plotter output only the outline is drawn.
 * calcWorldShape separately works out the world bounding shape from the parent and world-space
 * matrices only.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.RenderUtility;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * Paints the clipped image in the 2D world, outlined by the clip shape.
 *<p>For plot output only the clip outline is drawn.
 */
public class ClippedImageNode extends Ice2DPaintableNode
{
    private BufferedImage image;
    private Matrix4f imageScale;
    private Shape clip;
    private AffineTransform xForm;
    /**
     * Outline width for screen drawing; setOutlineStrokeWidth can change it, and the plotter path
     * ignores it.
     */
    private float strokeWidth = 15f;
    
    
    public ClippedImageNode(String id, TransformableEntity entity, Matrix4f depthMatrix, 
            BufferedImage image, Shape clip, float width, float height, AffineTransform xForm)
    {
        super(id, entity, depthMatrix);
        this.clip = clip;
        this.image = image;
        this.xForm = xForm;
        
        imageScale = new Matrix4f();
        // Runs once at construction, so the scale is fixed by the given width and height against
        // the image's pixel size.
        setupMatrixForImageScale(width, height);
    }

    @Override
    public void paint(Graphics2D g, Transform3D matrix3d, Matrix4f pseudoMatrix, byte opacityHack)
    {
        // Refreshes worldBoundingShape from the parent matrix on every paint, before drawing.
        calcWorldShape(pseudoMatrix);
        
        matrix3d.get(paintMatrix);
        paintMatrix.mul(pseudoMatrix); //parent's transformation matrix
        paintMatrix.mul(pseudoTranslateMatrix);
        paintMatrix.mul(pseudoRotateMatrix); 
        paintMatrix.mul(worldSpaceMatrix);
        paintMatrix.mul(entity.getEntitySVGElevationTransformMatrix());
        // Matrices multiply on the right, so imageScale is applied to points first and the parent
        // matrix last.
        paintMatrix.mul(imageScale);
        
        MathUtilities.setAffineTransform(transform, paintMatrix);
        
        // Transform, clip, colour and stroke are saved here and put back at the end, so later
        // nodes paint with the caller's settings.
        AffineTransform oldTransform = (AffineTransform) g.getTransform().clone();
        Shape oldClip = g.getClip();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        
        g.transform(transform);
        
        if (!IceOutputModel.isPlotGraphics(g)) //drawing 2D screen
        {
            g.setStroke(new BasicStroke(strokeWidth));
            // setClip replaces the clip instead of narrowing it; the clip shape is given in the
            // node's transformed coordinates.
            g.setClip(clip);
            g.drawImage(image, xForm, null);    
            // The outline colour comes from the entity on each paint.
            g.setColor(entity.getClippedImageColor());
            g.draw(clip);
        }
        else //drawing for plotter
        {
            g.setColor(Color.black);
            g.setStroke(RenderUtility.DEFAULT_STROKE);
            g.draw(clip);
        }
        
        g.setTransform(oldTransform);
        g.setColor(oldColor);
        g.setStroke(oldStroke);
        g.setClip(oldClip);
    }
    
    /**
     * The scale maps image pixels to the requested size: width 200 for a 400-pixel-wide image
     * gives an x scale of 0.5. The division is in float because width is float.
     */
    private void setupMatrixForImageScale(float width, float height)
    {
        imageScale.setIdentity();
        Vector3d vector = new Vector3d(
                width/image.getWidth(null),
                height/image.getHeight(null),
                1);
        Transform3D scale = new Transform3D();
        scale.setIdentity();
        scale.setScale(vector);
        scale.get(imageScale);
    }
    
    @Override
    protected void calcWorldShape(Matrix4f parentTransform)
    {
        // Uses only the parent and world-space matrices, without pseudo translate, rotate,
        // elevation or image scale, to map the local bounds into worldBoundingShape.
        worldShapeMatrix.setIdentity();
        worldShapeMatrix.mul(parentTransform);
        worldShapeMatrix.mul(worldSpaceMatrix);
        MathUtilities.setAffineTransform(worldShapeTransform, worldShapeMatrix);
        worldBoundingShape = MathUtilities.getTransformedShape(worldShapeTransform, bounds);
    }
    
    public void setOutlineStrokeWidth(float width)
    {
        strokeWidth = width;
    }
}
