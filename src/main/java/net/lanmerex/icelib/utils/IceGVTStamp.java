package net.lanmerex.icelib.utils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;
import java.lang.ref.SoftReference;

import javax.vecmath.Matrix4f;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;

/**
 * Holds a rendered image together with the matrix used to place it.
 */
public class IceGVTStamp
{
    //The final image 
    private BufferedImage renderedImage;
    private VolatileImage volatileImage;
    private SoftReference<Image> thumbnail;
    private Matrix4f renderMatrix;
    private Rectangle2D rect;
    private Color rectColor;

    /**
     * rImage must not be null: its width and height are read before the try block. rect holds the
     * axis-aligned bounds of the image after the render matrix is applied, so getWidth, getHeight
     * and getBounds report placed size, not pixel size.
     */
    public IceGVTStamp(BufferedImage rImage, Matrix4f renderMatrix)
    {
        this.renderedImage = rImage;
        this.renderMatrix = renderMatrix;
        AffineTransform at = new AffineTransform();
        MathUtilities.setAffineTransform(at, renderMatrix);
        rect = new Rectangle2D.Float(0.0F, 0.0F, rImage.getWidth(), rImage.getHeight());
        rect = at.createTransformedShape(rect).getBounds2D();
        
        try
        {
            // The centre pixel is the representative colour. Any failure falls back to LIGHT_GRAY,
            // so rectColor is never null after construction.
            rectColor = new Color(rImage.getRGB(rImage.getWidth() / 2, rImage.getHeight() / 2));
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(IceGVTStamp.java,59)[" + e.getClass() + "]: " + e.getMessage());
            rectColor = Color.LIGHT_GRAY;
        }
        
    }

    /**
     * draws the representative image to the screen, it will remember the 'volatileImage'
     * and create a new one if it is invalid.
     * 
     * To insure speed and that the image is rendered correctly, this method should be used
     * instead of the drawing the 'renderedImage' directly.
     * 
     * @param g2d
     *            - the graphics to draw the image to
     * @param at
     *            - the transform to apply before drawing the image
     */
    public void drawImage(Graphics2D g2d, AffineTransform at)
    {
        //setup the first image
        if (volatileImage == null)
        {
            createVolatileImage(g2d);
        }

        //while there is still content to be restored
        do
        {
            // The configuration is fetched on every pass because the target device can change
            // between attempts.
            GraphicsConfiguration gc = g2d.getDeviceConfiguration();

            //get the status of the image
            int valCode = volatileImage.validate(gc);

            // The image contents were lost and must be redrawn.
            if ( valCode == VolatileImage.IMAGE_RESTORED )
            {
                // A restored surface is usable again, but its contents are undefined, so
                // renderedImage must be copied back in.
                createVolatileImage(g2d);
            }
            // The device doesn't match the image buffer,
            // so a new buffer is created.
            else if ( valCode == VolatileImage.IMAGE_INCOMPATIBLE )
            {
                // Nulling forces createVolatileImage to allocate a buffer for the current device
                // instead of reusing the incompatible one.
                volatileImage = null;
                createVolatileImage(g2d);
            }
              
            //draw the image
            g2d.drawImage(volatileImage,at,null);
        }
        //check if we should continue to restore the image
        while (volatileImage.contentsLost());
    }
    
    /**
     * Copies renderedImage into a device-compatible buffer, allocating one if needed.
     * renderedImage must still be set, so this cannot run after cleanup.
     */
    public void createVolatileImage(Graphics2D g2d)
    {
        do
        {
            // First check to make sure a buffer exists or it will fail.
            GraphicsConfiguration gc = g2d.getDeviceConfiguration();
            if ( volatileImage == null || volatileImage.validate(gc) ==
                VolatileImage.IMAGE_INCOMPATIBLE )
            {
                // TRANSLUCENT keeps the alpha channel of renderedImage.
                volatileImage = gc.createCompatibleVolatileImage(
                    renderedImage.getWidth(), renderedImage.getHeight(),
                    Transparency.TRANSLUCENT);
            }

            Graphics2D g = volatileImage.createGraphics();

            //set some rendering hints
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            
            //set the drawing color to 'transparent'
            g.setComposite(AlphaComposite.Clear);
            // Under AlphaComposite.Clear the colour has no effect: every covered pixel becomes
            // fully transparent.
            g.setColor(Color.black);
            
            //erease the old image
            g.fillRect(0, 0, renderedImage.getWidth(), renderedImage.getHeight());
            
            //set up to draw with alpha
            g.setComposite(AlphaComposite.Src);
            
            //draw the image
            g.drawImage(renderedImage, 0, 0, null);

            //get rid of the objects
            g.dispose();
        } while (volatileImage == null || volatileImage.contentsLost());
    }

    private void calculateThumbnail()
    {
        // A height of -1 keeps the aspect ratio, e.g. a 200x100 image gives a 20x10 thumbnail.
        thumbnail = new SoftReference<Image>(renderedImage.getScaledInstance(20, -1, Image.SCALE_SMOOTH));
    }

    public Image getThumbNail()
    {
        if (thumbnail == null) thumbnail = new SoftReference<Image>(null);
        // The garbage collector may clear the soft reference under memory pressure, so the
        // thumbnail is rebuilt on demand.
        if (thumbnail.get() == null)
        {
            calculateThumbnail();
        }
        return thumbnail.get();
    }

    public BufferedImage getRenderedImage()
    {
        return renderedImage;
    }

    public Matrix4f getRenderMatrix()
    {
        return renderMatrix;
    }

    public String toString()
    {
        if (renderedImage != null && renderMatrix != null)
        {
            float x = renderedImage.getWidth((ImageObserver) null);
            float y = renderedImage.getHeight((ImageObserver) null);

            // The mb figure assumes 4 bytes per pixel, e.g. 1024x512 gives 4*1024*512/1048576 =
            // 2.0.
            return "IceGVTStamp: " + ((((4 * x * y) / (1024 * 1024)))) + "mb  - " + hashCode() + " size: " + x + "," + y + "  scale: " + renderMatrix.m00 + "," + renderMatrix.m11 + "," + renderMatrix.m22;
        }
        else
            return "IceGVTStamp: @" + hashCode();
        
    }

    /**
     * cleans up memory by nulling out references
     */
    public void cleanup()
    {
        // Afterwards drawImage, createVolatileImage and getThumbNail can no longer run. rect and
        // rectColor are kept, so bounds and colour still answer.
        if (renderedImage != null)
        {
            renderedImage.flush();
            renderedImage = null;
        }
        volatileImage = null;
        if (renderMatrix != null)
        {
            renderMatrix = null;
        }
        
    }

    public float getHeight()
    {
        return (float) rect.getHeight();
    }

    public float getWidth()
    {
        return (float) rect.getWidth();
    }
    
    public Rectangle2D getBounds()
    {
        return rect;
    }
    
    public Color getRectColor()
    {
        return rectColor;
    }
    
    /**
     * Returns null when svgPath is null.
     */
    public static IceGVTStamp createStamp(String svgPath)
    {
        //create the stamp
        IceGVTStamp stamp = null;
        if (svgPath != null)
        {
            Matrix4f mat = new Matrix4f();
            mat.setIdentity();
            // Scales every axis by 0.033, then negates m11 to flip the y axis. A 300 px tall image
            // ends up 9.9 units tall, lying from y = -9.9 to 0.
            mat.setScale(0.033F);
            mat.m11 *= -1;
            
            //get the image from the svg
            BufferedImage rImage = GuiUtilities.createBufferedImage(svgPath);
    
            //start the stamp object
            stamp = new IceGVTStamp(rImage,mat);
        }
        return stamp;
    }
}
