/*
 * Shows a set of GVTObject drawings on a pannable, zoomable panel and repaints whenever one of
 * them reports that it finished rendering. Each paint draws everything into an offscreen image
 * sized to the panel and then copies that image to the screen. The objects are drawn with a
 * translation of panVector plus half the panel size. Mouse drags move panVector. The wheel changes
 * the zoom factor and hands it to every object through setScale; the panel's own transform never
 * scales.
 */
package net.lanmerex.devUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icelib.utils.GVTObject;
import net.lanmerex.icelib.utils.GVTObjectListener;

public class SVGPanel extends JPanel implements MouseMotionListener, MouseListener, MouseWheelListener, GVTObjectListener
{
  private static final long serialVersionUID = 4290421194744309667L;
  
  /**
   * Objects are drawn in vector order, so later entries paint over earlier ones; setSVGs replaces
   * the whole vector.
   */
  protected Vector<GVTObject> svgs = new Vector<GVTObject>();
  protected float scale = 1;
  protected static final float MIN_SCALE = 0.1f;
  protected static final float MAX_SCALE = 20;
  /**
   * Pixel offset of the drawing origin from the panel centre; it starts at (200, 200) until
   * resetView sets it to zero.
   */
  protected Vector3d panVector = new Vector3d(200, 200, 0);
  protected Point lastMousePoint = new Point();
  protected Point3f cursorWorld = new Point3f();

  Image offscreenImage;
  int offscreenImageWidth;
  int offscreenImageHeight;

  public SVGPanel()
  {
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);
  }

  /**
   * Registering as listener on each object is what makes the panel repaint after a rescale, since
   * mouseWheelMoved never calls repaint itself.
   */
  public void setSVGs(Vector<GVTObject> newSvgs)
  {
    svgs = newSvgs;
    
    for(GVTObject svg: svgs)
      svg.addGVTObjectListener(this);
    
    resetView();
  }

  public void resetView()
  {
    scale = 1;
    panVector = new Vector3d();
  }

  protected void draw(Graphics2D g2)
  {
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
    g2.setColor(getBackground());
    g2.fillRect(0, 0, getWidth(), getHeight());
    g2.setColor(getForeground());
    g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

    // On a 400x300 panel with panVector (10, -5), object coordinate (0, 0) lands at pixel (210,
    // 145).
    g2.setTransform(AffineTransform.getTranslateInstance(panVector.x + getSize().width / 2, panVector.y + getSize().height / 2));

    for(GVTObject svg: svgs)
      svg.draw(g2);

    // The transform is reset so the scale label stays at a fixed screen position whatever the pan.
    g2.setTransform(new AffineTransform());
    g2.drawString("Scale: " + scale, 4.0f, 12.0f);
  }

  public void paintComponent(Graphics g)
  {
    draw(getOffscreenGraphics());
    g.drawImage(offscreenImage, 0, 0, this);
  }

  /**
   * The buffer is reused while the panel size is unchanged, but every call returns a fresh
   * Graphics2D on it.
   */
  protected Graphics2D getOffscreenGraphics()
  {
    // if there is no offscreen buffer yet or it doesn't match the panel size, make one
    if(offscreenImage == null || offscreenImageWidth != getSize().width || offscreenImageHeight != getSize().height)
    {
      offscreenImage = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);
      offscreenImageWidth = getSize().width;
      offscreenImageHeight = getSize().height;
    }

    return (Graphics2D)offscreenImage.getGraphics();
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
    lastMousePoint = e.getPoint();
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * The offset moves by the pixel delta since the last press, move or drag event; a drag from (50,
   * 50) to (60, 45) adds (10, -5).
   */
  public void mouseDragged(MouseEvent e)
  {
    Point currentPoint = e.getPoint();
    panVector.x += (currentPoint.x - lastMousePoint.x);
    panVector.y += (currentPoint.y - lastMousePoint.y);
    lastMousePoint = currentPoint;
    repaint();
  }

  public void mouseMoved(MouseEvent e)
  {
    lastMousePoint = e.getPoint();
  }

  /**
   * A wheel rotation of 1 with scroll amount 3 gives the factor 1 - 0.0999 = 0.9001, so the scale
   * goes from 1 to 0.9001. A rotation of -1 gives 1.0999. The result is then clamped to 0.1..20.
   */
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    float newScale = scale * (1 + (-1 * 0.0333f * e.getWheelRotation() * e.getScrollAmount()));

    if(newScale < MIN_SCALE)
      newScale = MIN_SCALE;

    if(newScale > MAX_SCALE)
      newScale = MAX_SCALE;

    // Once the scale is clamped at a limit, further wheel turns change nothing and no setScale
    // calls are made.
    if(newScale != scale)
    {
      scale = newScale;

      for(GVTObject svg: svgs)
        svg.setScale(scale);
    }
  }

  @Override
  public void gvtObjectRenderingFinished(GVTObject gvtobject)
  {
    repaint();
  }
}
