package com.dalmedex.icebox.icecore.dimensions;

import javax.vecmath.Point3d;

/**
 * A 3D point that also carries the world space rotation of the entity it was taken from.
 */
public class AlignmentPoint extends Point3d
{

    private double worldSpaceRotation = 0;

    public AlignmentPoint(Point3d copy, double rot)
    {
        super(copy);
        worldSpaceRotation = rot;
    }

    /**
     * Gets the world space rotation of the alignment point.
     */
    public double getRotation()
    {
        return worldSpaceRotation;
    }
}
