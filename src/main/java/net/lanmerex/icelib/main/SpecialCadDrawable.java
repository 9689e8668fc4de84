/*
 * Declares a point count and a setter taking max, min and one point.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

public interface SpecialCadDrawable {

    int getNumberOfPoints();

    void setPoints(Point3f pMax, Point3f pMin, Point3f p);
}
