/*
 * Declares the operations that a snappable object with a base point, a rotation, a free flag and a
 * snap set exposes, so that snapping code can move it, turn it and read its transform data.
 */
package net.lanmerex.icelib.main.snapping;

import javax.vecmath.Point3f;

public interface SnappableEntityInterface extends Snappable {
    void setBasePoint(float x, float y, float z);

    /**
     * Rotates the entity by the given rotation about the supplied center point.
     */
    void changeRotation(float rotation, Point3f center);

    boolean isFree();

    void setFree(boolean free);

    void transformWorldSnapData();

    void setSnapping(boolean snapping);

    @Override
    boolean isSnapping();

    SnapTransformData getSnapTrans();

    void setSnapTrans(SnapTransformData snapTrans);

    float getRotation();

    boolean isSelected();

    Point3f getSnapCenterPoint();

    SnapSetEntity getSnapSet();

}
