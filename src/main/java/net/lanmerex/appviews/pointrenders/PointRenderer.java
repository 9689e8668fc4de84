/*
 * Preview hook: redraw on mouse moves, react to keys, and offer a replacement point or null.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.event.KeyEvent;

import javax.vecmath.Point3f;

public interface PointRenderer
{
    void mouseMoved(Point3f point, PlanCanvas canvas);
    void keyPressed(KeyEvent e);
    Point3f getModifiedPoint3f();
}
