package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.BasicCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraTransition;

public final class SnapTransition extends CameraTransition {
    public SnapTransition(BasicCamera cameraA,
                          BasicCamera cameraB,
                          float totalSeconds,
                          AccelerationFunction accelerationFunction) {
        super(cameraA, cameraB, totalSeconds, accelerationFunction);
    }

    /** Snap straight to the given camera. */
    public SnapTransition(BasicCamera cameraB) {
        // cameraA may be null here because interpolateCameras never reads it.
        super(null, cameraB, 0, null);
    }

    /** Snap transition with no cameras set. */
    public SnapTransition() {
        // cameraB must be set before interpolateCameras or isCameraTransitioning runs, because
        // both of them dereference it.
        super(null, null, 0, null);
    }

    @Override
    protected void interpolateCameras(float progress) {
        // Just make the viewTransform equal to cameraB.

        viewTransform.set(cameraB.getViewTransform());
    }

    /**
     * Override the superclass here to tell if the main camera is transitioning, not just if this transition is
     * transitioning.  Snap transitions are instantaneous, but the cameras they control may not be.
     */
    @Override
    public boolean isCameraTransitioning() {
        return cameraB.isTransitioning();
    }
}
