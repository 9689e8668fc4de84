/*
 * Adds to Paintable a bounding cube, a dirty-marking hook, and a settable location in the parent's
 * space.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;

public interface Paintable3D extends Paintable {
    public BoundingCube getBoundingCube();
    public void setDirty();
    public Point3f getLocationInParentSpace();
    public void setLocationInParentSpace(Point3f p);

}
