/*
 * Immutable pair of corner points for one bounding cube, used to pass world-space cube corners
 * around. toString prints both corners.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import javax.vecmath.Point3f;

public class BoundingCubeCorners {

    private final Point3f lowerCorner;

    private final Point3f upperCorner;

    /**
     * Keeps the given points as they are, so changes made to them later show through the getters.
     */
    public BoundingCubeCorners(Point3f lowerCorner, Point3f upperCorner) {
        super();
        this.lowerCorner = lowerCorner;
        this.upperCorner = upperCorner;
    }

    public Point3f getLowerCorner() {
        return lowerCorner;
    }

    public Point3f getUpperCorner() {
        return upperCorner;
    }

    @Override
    public String toString() {
        return "{" + lowerCorner + " - " + upperCorner + "}";
    }

}
