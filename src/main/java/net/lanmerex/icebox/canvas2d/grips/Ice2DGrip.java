/*
 * Contract for a handle shown on the 2D canvas: it paints with a view transform, handles press,
 * drag and release with a shift flag and a snapped point, reports hover and hit tests, can cancel,
 * and exposes an ID.
 */
package net.lanmerex.icebox.canvas2d.grips;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;

public interface Ice2DGrip 
{

	void paint(Graphics2D g2d, Transform3D transform3D);

	void mouseReleased(MouseEvent e, boolean shift, Point3f snappedPointInitial);

	void mousePressed(MouseEvent e, boolean shift, Point3f snappedPointInitial);

	void mouseDragged(MouseEvent e, boolean shift, Point3f snappedPointInitial);

	void mouseOver(Point3f screenPointWorldSpace, Render2D render2D);

	public void setShowChoices(boolean selected);

	void cancelAction();

	boolean screenTouch(Point3f screenPoint);

	public boolean wantsCursor();
	
	public String getID();
}
