/*
 * Draws one image, not tiled, scaled to width × height at offset (x, y) in the node's frame and
 * clipped to a rectangle. Nothing is drawn when the output model excludes the node for plotting,
 * and plot graphics get an outline rectangle instead of the image. The Graphics2D transform and
 * clip are restored afterwards so later nodes are unaffected.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DUntiledImageNode extends Ice2DPaintableNode
{
    private BufferedImage image;

    private float width;

    private float height;

    private float x;

    private float y;

    /**
     * A value of zero or less, like the default −1, means the clip uses the entity's width or
     * height.
     */
    private float clipWidth = -1;
    private float clipHeight = -1;

    public Ice2DUntiledImageNode(String name, TransformableEntity entity, Matrix4f mat, float width, float height,
            BufferedImage image)
    {
        // Uses a zero offset.
        this(name, entity, mat, width, height,0f,0f, image);
    }
    
    public Ice2DUntiledImageNode(String name, TransformableEntity entity, Matrix4f mat, float width, float height,float x, float y,
            BufferedImage image)
    {
        super(name, entity, mat);
        this.image = image;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    @Override
    protected void paint(Graphics2D g, Transform3D t3d, Matrix4f worldSpaceMatrix, byte cumulativeStyleFlags)
    {
        if(!IceOutputModel.forPlotAndExcluded(g,this))
        {
            Shape oldClip = g.getClip();
            AffineTransform origTransform = g.getTransform();
    
            // get the local transform of this node
    
            t3d.get( paintMatrix);
            // The order is t3d × passed world matrix × pseudo translation (only while
            // pseudo-transforming) × this node's world matrix × pseudo rotation.
            paintMatrix.mul(worldSpaceMatrix);
            if( isPseudoTransforming())
            {
                paintMatrix.mul(pseudoTranslateMatrix);
            }
            paintMatrix.mul( this.worldSpaceMatrix);
            paintMatrix.mul( pseudoRotateMatrix);
    
            MathUtilities.setAffineTransform( this.transform, paintMatrix);
            g.transform( this.transform);
            g.translate(x,y);
            // The clip is set after the translate, so its origin is at (x, y) in the node frame,
            // and it intersects any existing clip. Example: clipWidth −1 uses entity.getWidth().
            g.clip(new Rectangle2D.Float(0,0,clipWidth<=0?entity.getWidth():clipWidth,clipHeight<=0?entity.getHeight():clipHeight));
            if( !IceOutputModel.isPlotGraphics(g))
            {
                // Width and height are truncated to int, e.g. 10.9 draws 10 pixels wide.
                g.drawImage( image, 0,0,(int)width,(int)height, null);
            }
            else
            {
                g.drawRect(0,0,(int)width,(int)height);
            }
            g.setTransform( origTransform);
            g.setClip( oldClip);
        }
    }
    
    public void setClipSize(float clipWidth, float clipHeight)
    {
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }
}
