/*
 * Declares a wire that draws itself live from a given 3D base point.
 */
package net.dalmedex.industry.walls.electrical;

import javax.vecmath.Point3f;

public interface GenericWireInterface {
    
    void realTimeDraw(Point3f basePoint);
}
