package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * Binds the mouse of a viewer's component to the viewer; the viewer and component are those of
 * InputBinder. The viewer registers it for all mouse events of its canvas; a subclass handles the
 * events it needs, the others are ignored.
 */
public abstract class ViewerMouseBinder extends InputBinder implements MouseListener, MouseMotionListener, MouseWheelListener
{
	public ViewerMouseBinder(JComponent parentContainer)
	{
		super(parentContainer);
	}

	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseDragged(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {}

	public void mouseWheelMoved(MouseWheelEvent e) {}
}
