/*
 * Contract for an interactive tool that takes world-space mouse events against a Solution and
 * paints its preview through a world-to-screen transform. It also reports when it is starting
 * another intent, can be told to finish, and says whether it may be cancelled.
 */
package net.lanmerex.icelib.main.interactive;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

public interface InteractiveIntent {
    Point3f mouseMoved(Point3f worldTarget, Solution s, MouseEvent me);
    void mousePressed(Point3f worldTarget, Solution s, MouseEvent me);
    void mouseReleased(Point3f worldTarget, Solution s, MouseEvent me);
    void mouseDragged(Point3f worldTarget, Solution s, MouseEvent me);
    void paint(Graphics2D g2D, Transform3D worldToScreen);
    boolean reset2DTool();
    boolean isStartingAnotherIntent();
    void finishCurrentIntent();
    public InteractiveIntentClient getClient();
    boolean readyToCancel();

}
