package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;

/** Generic message for telling a camera to transition something to a certain value. */
public abstract class FloatTransitionMessage extends MessageData {
    /** The target value. */
    public float target;

    /** The time over which to transition. */
    public float time;

    /** Is the target relative to the current value? */
    public boolean relative;

    /**
     * The fields are public, so a handler reads whatever values they hold when the message is
     * processed.
     */
    public FloatTransitionMessage(float target, float time, boolean relative) {
        this.target = target;
        this.time = time;
        this.relative = relative;
    }
}
