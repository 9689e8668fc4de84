/*
 * Drawing surface that point renderers paint previews on, in world or screen coordinates, plus the
 * world positions of the visible screen corners used to reach its edges.
 */
package net.lanmerex.appviews.pointrenders;

import java.awt.Color;

import javax.vecmath.Point3f;

public interface PlanCanvas
{

    public void drawLine(Point3f p1, Point3f p2, Color color);

    public void drawString(String text, Point3f point, Color color, int angle);

    public void drawStringScreenSpace(String text, float x, float y, Color color, int angle);

    public Point3f getTopLeftScreenWorld();

    public Point3f getBottomRightScreenWorld();

    void drawCircle(Point3f proxPoint, Color color, int i);

    void drawPolygon(Color color, Point3f ... points);
}
