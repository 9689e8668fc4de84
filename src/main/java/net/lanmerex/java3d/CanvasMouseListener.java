/*
 * Mouse-motion listener that prints one fixed console line per event, telling plain moves apart
 * from drags; it keeps the object passed at construction in a private field.
 */
package net.lanmerex.java3d;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

//-----------------------------------------------------------------------
public class CanvasMouseListener implements MouseMotionListener
{
  //.......................................................................
  public CanvasMouseListener(Object source)
  {
	sourceObj = source;
  }

  //.......................................................................
  public void mouseMoved(MouseEvent e)
  {
	System.out.println("[CanvasMouseListener] The mouse was moved");
  }

  /**
   * Called when the pointer moves with a button held down; AWT sends these events here instead of
   * to mouseMoved.
   */
  public void mouseDragged(MouseEvent e) {
	System.out.println("[CanvasMouseListener] The mouse was dragged");
  }

  private Object sourceObj;
}
//- class CanvasMouseListener -------------------------------------------
