/*
 * A start or end extrusion adds ray hit testing, recording of a pick into a solution, and its base
 * point in world space.
 */
package net.dalmedex.industry.walls.extrusions;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Ray;

public interface GenericStartEndExtrusion extends GenericAdjustableExtrusion
{
    boolean contains(Ray ray);

    void addToPickedArray(Solution solution, Ray ray, Point3f distanceToEnd);
    
    public Point3f getBasePointWorldSpace();
}
