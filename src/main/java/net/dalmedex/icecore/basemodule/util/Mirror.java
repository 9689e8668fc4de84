/*
 * Lists the operations a mirroring object offers: it maps rotations, single angles and points to
 * their mirrored forms, mirrors an entity about its geometric centre in world space, and reports
 * its X and Y flags.
 */
package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

public interface Mirror {

    public float getMirroredRotation(float degree);

    public Rotation getMirrorRotation(Rotation rot);

    public Point3f getMirroredPoint(Point3f coord);

    public void mirrorTransformableEntityByGeometricCenterInWorldSpace(
            TransformableEntity ent);

    public boolean isMirrorX();

    public boolean isMirrorY();

}
