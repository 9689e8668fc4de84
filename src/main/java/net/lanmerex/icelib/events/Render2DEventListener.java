/*
 * Callbacks through which 2D mouse, keyboard and paint events reach a listener. Most mouse
 * callbacks get a Point3f alongside the AWT event, while mouseDragged gets only the event.
 * Painting gets a Graphics2D and a local-to-world Transform3D, and further methods cover cancel,
 * delete, box selection and confirming a move.
 */
package net.lanmerex.icelib.events;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

public interface Render2DEventListener
{

    public void mouseReleased(Point3f planePoint, MouseEvent e);

    public void paintComponent(Point3f p, Graphics2D graphics,
            Transform3D localToVworld);

    public void actionCanceled();

    public void mouseClicked(Point3f point, MouseEvent e);

    public void mousePressed(Point3f point, MouseEvent e);

    public void keyPressed(KeyEvent e);

    public void boxSelectReleased(MouseEvent e, Rectangle2D rect);

    public void handleKeyPressedHeightChange(boolean appearToTheLeft);

    public void mouseDragged(MouseEvent e);

    public void mouseMoved(Point3f point, MouseEvent e);

    public void delete();

    public void confirmMove(Point3f lastAttemptedMove);
}
