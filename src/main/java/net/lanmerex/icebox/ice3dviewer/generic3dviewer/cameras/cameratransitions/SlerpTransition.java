/*
 * Builds each frame of a camera transition by spherically interpolating between the two cameras'
 * view transforms, writing the blend into the inherited viewTransform field instead of building a
 * new camera.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.BasicCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.TransitionMath;

/** Slerp interpolation between the view transforms. */
public class SlerpTransition extends CameraTransition {
    public SlerpTransition(BasicCamera cameraA,
                           BasicCamera cameraB,
                           float totalSeconds,
                           AccelerationFunction accelerationFunction) {
        super(cameraA, cameraB, totalSeconds, accelerationFunction);
    }

    @Override
    protected final void interpolateCameras(float progress) {
        // Both cameras' view transforms are read fresh on every call, so a moving camera is
        // tracked. Neither camera is null-checked here, so both must be set before the transition
        // runs.
        TransitionMath.slerpTransforms(cameraA.getViewTransform(), cameraB.getViewTransform(), viewTransform, progress);
    }
}
