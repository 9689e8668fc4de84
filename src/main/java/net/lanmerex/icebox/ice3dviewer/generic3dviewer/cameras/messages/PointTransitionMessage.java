package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;

import org.openmali.vecmath2.Point3f;

/**
 * Generic message for telling a camera to transition some kind of point.
 */
public abstract class PointTransitionMessage extends MessageData {
    /** The target point. */
    public Point3f point;

    /** The time over which to transition. */
    public float time;

    /** Is the target relative to the current value? */
    public boolean relative;

    /**
     * The point is stored by reference, so later changes to it by the caller are seen by the
     * handler.
     */
    public PointTransitionMessage(Point3f point, float time, boolean relative) {
        this.point = point;
        this.time = time;
        this.relative = relative;
    }
}
