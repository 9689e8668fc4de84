package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

/**
 *	Starter sketch of a XY mirror class, used for X, Y and XY mirroring.  It assumes a z in the Point3f's isn't changed.
 */
public class XYMirror implements Mirror {
    // mirror options
    boolean mirrorX;
    boolean mirrorY;

    /**
     * Constructor
     * @param x
     * @param y
     */
    public XYMirror(boolean x, boolean y) {
        this.mirrorX = x;
        this.mirrorY = y;
    }

    public boolean isValid() {
        // With neither flag set there is no mirror. Points are then returned as copies and
        // rotations only normalized.
        if (!mirrorX && !mirrorY) return false;
        return true;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    /* (non-Javadoc)
     * @see net.dalmedex.icecore.basemodule.util.Mirror#getMirroredPoint(javax.vecmath.Point3f)
     */
    public Point3f getMirroredPoint(Point3f p) {
    	if(!isValid()) return new Point3f(p);
        int xMod = 1;
        int yMod = 1;
        // mirrorX negates y and mirrorY negates x. For example, mirrorX maps (2,3,1) to (2,-3,1).
        // z is never changed.
        if(mirrorX) yMod = -1;
        if(mirrorY) xMod = -1;
        return new Point3f(p.x * xMod, p.y * yMod, p.z);
    }

    /* (non-Javadoc)
     * @see net.dalmedex.icecore.basemodule.util.Mirror#getMirroredRotation(float)
     */
    public float getMirroredRotation(float r) {
    	if(!isValid()) return MathUtilities.normalizeRotation(r);
        float ret = r;
        // Both flags together amount to a half turn. mirrorY gives PI minus r, so r=0.5 becomes
        // about 2.64. mirrorX gives -r.
        if(mirrorX && mirrorY) {
            ret = (float)Math.PI + r;
        } else if(mirrorY) {
            ret = (float)Math.PI - r;
        } else if(mirrorX) {
            ret = -r;
        }
        return MathUtilities.normalizeRotation(ret);
    }

    @Override
    public Rotation getMirrorRotation(Rotation inRotation) {
        return new Rotation(getMirroredRotation(inRotation.getRotation()));
    }

    @Override
    public void mirrorTransformableEntityByGeometricCenterInWorldSpace(TransformableEntity entity) {
        // apply the mirror swapping each point through the mirror
        Point3f basePointPWorld = entity.getBasePointWorldSpace();
        Point3f baseRotPWorld  = entity.getGeometricCenterPointWorld();
        if (baseRotPWorld  == null) baseRotPWorld = basePointPWorld; // get center or default to base
        // x and y come from the geometric center, falling back to the base point when there is
        // none. z is always taken from the base point, so height is kept.
        Point3f mirroredBase = getMirroredPoint(new Point3f(baseRotPWorld.x, baseRotPWorld.y, basePointPWorld.z)); // mirrorpoint
        entity.setBasePoint(mirroredBase);

        // need to mirror entities rotation in world space then apply the mirror offset
        float newRot = getMirroredRotation(entity.getRotationWorldSpace() + entity.getOffsetMirrorRotation());
        // set and do basic cleanup
        entity.setRotation(newRot);
        // Recalculated before the local center is read, so that center reflects the new rotation.
        entity.calculate();

        // The transform can now be adjusted so the base point is relative to seen image
        Point3f rPLocal = entity.getGeometricCenterPointLocal();
        // The base point is moved by the negated local center, converted to world space, so the
        // entity shows where its mirrored center was placed.
        entity.setBasePoint(MathUtilities.convertSpaces(new Point3f(-rPLocal.x, -rPLocal.y, 0), entity, entity.getSolution()));
    }

}
