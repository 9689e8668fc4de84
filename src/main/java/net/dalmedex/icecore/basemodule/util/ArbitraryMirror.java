package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

/**
 * Mirrors in the XY plane across a line derived from a sample point, its mirrored counterpart and
 * an anchor for each.
 */
public class ArbitraryMirror implements Mirror
{
    private Point3f mirrorAxisSP = null;
    private Point3f mirrorAxisEP = null;
    private Point3f samplePoint = null;

    /**
     * Creates an arbitrary mirror, given two points on the mirror, a base point to be mirrored (sample point), and a anchor for the sample point
     * to anchor the mirror (since the mirror is a line - there is no way to tell the starting and ending sides - the relation of the sample point to
     * the mirror anchor defines sp)
     * @param samplePoint
     * @param mirrorPoint
     * @param sampleAnchor
     * @param mirrorAnchor
     */
    public ArbitraryMirror(Point3f samplePoint, Point3f mirrorPoint, Point3f sampleAnchor, Point3f mirrorAnchor)
    {
        //Calculate two points for the mirror - these will be sp and ep for this mirror
        this.mirrorAxisSP = MathUtilities.calculateMidpoint(sampleAnchor, samplePoint);
        // The mirror line runs through the midpoint of each point/anchor pair. For example, sample
        // (0,0) with anchor (10,0) gives SP (5,0).
        this.mirrorAxisEP = MathUtilities.calculateMidpoint(mirrorAnchor, mirrorPoint);

        float d1 = samplePoint.distance(sampleAnchor);
        float d2 = mirrorPoint.distance(mirrorAnchor);
        //If there is no real difference in position on the mirror, then pick the two points the mirror will be at - the further apart, the less error it will introduce
        if (MathUtilities.isSamePoint(mirrorAxisSP, mirrorAxisEP, .2f))
        {
            //pick the point that is further away from the anchors, and extrapolate the line perpendicularly from the point
            Point3f p = null;
            // On a tie, mirrorPoint is used.
            if (d1 > d2)
            {
                p = samplePoint;
            }
            else
            {
                p = mirrorPoint;
            }
            float r = MathUtilities.calculateRotation(mirrorAxisSP, p);
            r = MathUtilities.normalizeRotation(r);
            r += (float) (Math.PI / 2);
            r = MathUtilities.normalizeRotation(r);
            mirrorAxisEP = MathUtilities.calculateNextPoint(r, 100, mirrorAxisSP);
        }
        // Kept as the base point for getMirrorRotation.
        this.samplePoint = samplePoint;
    }

    @Override
    public float getMirroredRotation(float rotation)
    {
        return 0;
    }

    @Override
    public Rotation getMirrorRotation(Rotation r)
    {
        //Mirrors only points, so calculate the two points at the given angle, then recalc the rotation from those
        Point3f samplep1 = samplePoint;
        // The second point is placed 0.2 along the rotation. Mirroring both points and measuring
        // the angle between the results gives the mirrored direction.
        Point3f samplep2 = MathUtilities.calculateNextPoint(r.getRotation(), .2f, samplePoint);
        Point3f mirrorp1 = getMirroredPoint(samplep1);
        Point3f mirrorp2 = getMirroredPoint(samplep2);
        float rot = MathUtilities.calculateRotation(mirrorp1, mirrorp2);
        rot = MathUtilities.normalizeRotation(rot);
        return new Rotation(rot);
    }

    /**
     * @see net.dalmedex.icecore.basemodule.util.Mirror#getMirroredPoint(javax.vecmath.Point3f)
     */
    @Override
    public Point3f getMirroredPoint(Point3f point)
    {
        //Project the point onto the mirror
        Point3f p = MathUtilities.calculatePointNormalProjection2D(mirrorAxisSP, mirrorAxisEP, point);
        //get the distance from proj to source
        float d = 0;
        if (p != null)
        {
            d = point.distance(p);
        }
        //get the vector of the projection
        Vector3f v = new Vector3f(p.x - point.x, p.y - point.y, p.z - point.z);
        // A point lying on the mirror gives a zero vector. Normalizing it yields NaN, and the
        // check below then returns the point unchanged.
        v.normalize();
        //now, move two times that distance, on the vector
        Point3f mp = new Point3f(point.x + (v.x * (2 * d)), point.y + (v.y * (2 * d)), 0);
        if (Float.isNaN(mp.x) || Float.isNaN(mp.y))
        {
            mp = point;
        }

        return mp;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.util.Mirror#isMirrorX()
     */
    @Override
    public boolean isMirrorX()
    {
        // The mirror line is arbitrary, not tied to an axis, so both axis flags are false.
        return false;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.util.Mirror#isMirrorY()
     */
    @Override
    public boolean isMirrorY()
    {
        return false;
    }

    /**
     * @see net.dalmedex.icecore.basemodule.util.Mirror#mirrorTransformableEntityByGeometricCenterInWorldSpace(net.lanmerex.icelib.main.TransformableEntity)
     */
    @Override
    public void mirrorTransformableEntityByGeometricCenterInWorldSpace(TransformableEntity entity)
    {
    }
}
