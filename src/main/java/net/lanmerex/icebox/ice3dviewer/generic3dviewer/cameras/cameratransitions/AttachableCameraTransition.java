package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AttachableCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.BasicCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.CameraTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.TransitionMath;

import org.openmali.vecmath2.Point3f;

/**
 * Transition between two AttachableCameras that builds a new attached camera from the blended
 * settings of both, instead of blending the two view matrices.
 */
public final class AttachableCameraTransition extends CameraTransition {
    public AttachableCameraTransition(BasicCamera cameraA,
                                      BasicCamera cameraB,
                                      float totalSeconds,
                                      AccelerationFunction accelerationFunction) {
        super(cameraA, cameraB, totalSeconds, accelerationFunction);

        // Checked after super so that the wrong camera types fail at construction, not on the
        // first frame.
        validateCameraTypes();
    }

    /** Throw if cameraA or cameraB isn't an AttachableCamera. */
    private void validateCameraTypes() {
        // A null camera fails this check too, so both cameras are always non-null past this point.
        if (cameraA == null || !(cameraA instanceof AttachableCamera)) {
            throw new IllegalArgumentException("cameraA must be an AttachableCamera");
        } else if (cameraB == null || !(cameraB instanceof AttachableCamera)) {
            throw new IllegalArgumentException("cameraB must be an AttachableCamera");
        }
    }

    @Override
    protected void interpolateCameras(float progress) {
        // Checked again on every frame; throws IllegalArgumentException unless both cameras are
        // AttachableCameras.
        validateCameraTypes();

        if (cameraA == null) {
            // No starting camera, so just copy cameraB.
            viewTransform.set(cameraB.getViewTransform());
        } else {
            // These casts cannot fail, since validateCameraTypes just threw for any other type.
            AttachableCamera cameraA = (AttachableCamera)this.cameraA;
            AttachableCamera cameraB = (AttachableCamera)this.cameraB;

            // We could interpolate the view transforms directly, but since the eventual camera is
            // also attached, we might as well create a whole new camera here.

            // First we get the individual components of cameraA and cameraB, then interpolate between them.

            Point3f attachPointA = cameraA.computeAttachPoint();
            Point3f attachPointB = cameraB.computeAttachPoint();

            Point3f lookAtPointA = cameraA.computeLookAtPoint();
            Point3f lookAtPointB = cameraB.computeLookAtPoint();

            // Each blended value goes into a new Point3f, so neither source camera is changed. At
            // progress 0.25, A (0,0,0) and B (4,8,0) give (1,2,0).
            Point3f attachPoint = new Point3f();
            attachPoint.interpolate(attachPointA, attachPointB, progress);

            Point3f lookAtPoint = new Point3f();
            lookAtPoint.interpolate(lookAtPointA, lookAtPointB, progress);

            // Lerp the attachInObjectSpace float.
            float attachInObjectSpace = TransitionMath.lerp(cameraA.getAttachInObjectSpace(),
                    cameraB.getAttachInObjectSpace(),
                    progress);

            // Lerp the attachRadius.
            float attachRadius = TransitionMath.lerp(cameraA.getAttachRadius(),
                    cameraB.getAttachRadius(),
                    progress);

            // Interpolate the attach angle.
            Point3f attachAngleA = new Point3f(cameraA.getAttachAngle());
            Point3f attachAngleB = new Point3f(cameraB.getAttachAngle());

            Point3f attachAngle = new Point3f();
            attachAngle.interpolate(attachAngleA, attachAngleB, progress);

            // Interpolate the attach and lookAt offsets.
            Point3f attachOffsetA = cameraA.getAttachOffset();
            Point3f attachOffsetB = cameraB.getAttachOffset();

            Point3f attachOffset = new Point3f();
            attachOffset.interpolate(attachOffsetA, attachOffsetB, progress);

            Point3f lookAtOffsetA = cameraA.getLookAtOffset();
            Point3f lookAtOffsetB = cameraB.getLookAtOffset();

            Point3f lookAtOffset = new Point3f();
            lookAtOffset.interpolate(lookAtOffsetA, lookAtOffsetB, progress);

            // A temporary camera is built on every call, using cameraA's controller.
            AttachableCamera camera = new AttachableCamera(this.cameraA.getCameraController(),
                    attachPoint,
                    lookAtPoint,
                    attachRadius,
                    attachAngle,
                    attachOffset,
                    lookAtOffset);

            // The constructor takes no attachInObjectSpace, so it is set afterwards.
            camera.setAttachInObjectSpace(attachInObjectSpace);

            // We need to do this here so that we can copy its view matrix.
            camera.update(0L);

            // The local "camera" variable here is throw away.
            viewTransform.set(camera.getViewTransform());

        }
    }
}
