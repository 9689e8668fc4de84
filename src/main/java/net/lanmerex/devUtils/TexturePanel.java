/*
 * Displays a loaded image as a texture swatch, either as a single tile or tiled across the whole
 * panel. The tile size is a fixed 100x100 base multiplied by scaleX and scaleY. setTexture and the
 * scale setters rebuild four cached variants through createImages: as loaded, mirrored left-right
 * (flipped), mirrored top-bottom (flopped), and both. paint only picks among those cached
 * variants. When tiling, it alternates mirrored and plain tiles by column when flipped is set and
 * by row when flopped is set.
 */
package net.lanmerex.devUtils;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.lanmerex.utilities.IceFileUtilities;

public class TexturePanel extends JPanel
{
  private static final long serialVersionUID = 8512344285919631262L;

  protected String texture = null;
  /**
   * Source image as loaded; the four orientation images are always derived from it, never from
   * each other.
   */
  Image baseImage;
  
  protected static final int DEFAULT_WIDTH = 100;
  protected static final int DEFAULT_HEIGHT = 100;
  
  protected float scaleX = 1.0f;
  protected float scaleY = 1.0f;
  protected boolean tiled = false;
  protected boolean flipped = false;
  protected boolean flopped = false;
  
  protected Image normalImage;
  protected Image flippedImage;
  protected Image floppedImage;
  protected Image flippedFloppedImage;
  
  public float getScaleX()
  {
    return scaleX;
  }

  public void setScaleX(float a_scaleX)
  {
    // The 0.1 floor keeps the tile step at least (int)(100 * 0.1) = 10 pixels, so the paint loops
    // always advance.
    scaleX = a_scaleX;
    if (scaleX < 0.1f)
      scaleX = 0.1f;
    createImages();
    repaint();
  }

  public float getScaleY()
  {
    return scaleY;
  }

  public void setScaleY(float a_scaleY)
  {
    scaleY = a_scaleY;
    if (scaleY < 0.1f)
      scaleY = 0.1f;
    createImages();
    repaint();
  }

  public String getTexture()
  {
    return texture;
  }

  public void setTexture(String a_texture)
  {
    texture  = a_texture;
    // The cached variants are rebuilt right after loading so paint sees images matching the new
    // texture.
    baseImage = IceFileUtilities.loadImageSynchronously(texture, this);
    createImages();
    repaint();
  }

  public int getScaledTextureWidth()
  {
    // Tile size ignores the source image size: scaleX 1.5 gives a 150 pixel wide tile even for a
    // 32 pixel image.
    return (int) (DEFAULT_WIDTH*scaleX);
  }
  
  public int getScaledTextureHeight()
  {
    return (int) (DEFAULT_HEIGHT*scaleY);
  }
  
  public void paint(Graphics g)
  {
    // clear to background
    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    
    // iterate over x and y
    boolean flop_flip = flopped;
    // Without tiling, both loops break after the first tile, so only the tile at (0, 0) is drawn.
    for (int y=0; y<getHeight(); y+=getScaledTextureHeight())
    {
      boolean flip_flip = flipped;
      for (int x=0; x<getWidth(); x+=getScaledTextureWidth())
      {
        // draw the image
        if (flop_flip && flip_flip)
          g.drawImage(flippedFloppedImage, x, y, this);
        else if (flip_flip)
          g.drawImage(flippedImage, x, y, this);
        else if (flop_flip)
          g.drawImage(floppedImage, x, y, this);
        else
          g.drawImage(normalImage, x, y, this);
        
        // if we are not tiling, then we are done
        if (!tiled)
          break;        
        
        // alternate flippedness for the next go around
        if (flip_flip)
          flip_flip = false;
        else if (!flip_flip && flipped)
          flip_flip = true;
      }
      
      // if we are not tiling, then we are done
      if (!tiled)
        break;
      
      // alternate floppedness for the next go around
      if (flop_flip)
        flop_flip = false;
      else if (!flop_flip && flopped)
        flop_flip = true;
    }
  }
  
  public boolean isFlipped()
  {
    return flipped;
  }

  public void setFlipped(boolean a_flipped)
  {
    flipped = a_flipped;
    repaint();
  }

  public boolean isFlopped()
  {
    return flopped;
  }

  public void setFlopped(boolean a_flopped)
  {
    flopped = a_flopped;
    repaint();
  }
  
  public boolean isTiled()
  {
    return tiled;
  }

  public void setTiled(boolean a_tiled)
  {
    tiled = a_tiled;
    repaint();
  }
  
  protected void createImages()
  {
    // check if we have a base image
    if (baseImage == null)
      return;
    
    // create images for each orientation
    BufferedImage newNormalImage = new BufferedImage(baseImage.getWidth(this), baseImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
    newNormalImage.getGraphics().drawImage(baseImage, 
                                   0, 0, baseImage.getWidth(this), baseImage.getHeight(this), 
                                   0, 0, baseImage.getWidth(this), baseImage.getHeight(this), this);
    normalImage = newNormalImage.getScaledInstance(getScaledTextureWidth(), getScaledTextureHeight(), java.awt.Image.SCALE_FAST);
    
    BufferedImage newFlippedImage = new BufferedImage(baseImage.getWidth(this), baseImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
    // Swapping the destination x corners (width to 0) mirrors the image left to right.
    newFlippedImage.getGraphics().drawImage(baseImage, 
                                   baseImage.getWidth(this), 0, 0, baseImage.getHeight(this), 
                                   0, 0, baseImage.getWidth(this), baseImage.getHeight(this), this);
    flippedImage = newFlippedImage.getScaledInstance(getScaledTextureWidth(), getScaledTextureHeight(), java.awt.Image.SCALE_FAST);
    
    BufferedImage newFloppedImage = new BufferedImage(baseImage.getWidth(this), baseImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
    // Swapping the destination y corners (height to 0) mirrors the image top to bottom.
    newFloppedImage.getGraphics().drawImage(baseImage, 
                                   0, baseImage.getHeight(this), baseImage.getWidth(this), 0, 
                                   0, 0, baseImage.getWidth(this), baseImage.getHeight(this), this);
    floppedImage = newFloppedImage.getScaledInstance(getScaledTextureWidth(), getScaledTextureHeight(), java.awt.Image.SCALE_FAST);
    
    BufferedImage newFlippedFloppedImage = new BufferedImage(baseImage.getWidth(this), baseImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
    // Swapping both corner pairs mirrors on both axes, which is the same as a 180 degree rotation.
    newFlippedFloppedImage.getGraphics().drawImage(baseImage, 
                                   baseImage.getWidth(this), baseImage.getHeight(this), 0, 0, 
                                   0, 0, baseImage.getWidth(this), baseImage.getHeight(this), this);
    flippedFloppedImage  = newFlippedFloppedImage.getScaledInstance(getScaledTextureWidth(), getScaledTextureHeight(), java.awt.Image.SCALE_FAST);
  }
}
