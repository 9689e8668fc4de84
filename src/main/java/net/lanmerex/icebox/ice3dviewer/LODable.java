/*
 * Implementers take a point in applyLODs and report a world-space base point.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

public interface LODable
{
    public void applyLODs(Point3f p);
    public Point3f getBasePointWorldSpace();
}
