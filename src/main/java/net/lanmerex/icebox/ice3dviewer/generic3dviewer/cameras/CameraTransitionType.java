/*
 * Lists three kinds of camera transition and builds the matching CameraTransition for each from a
 * start camera, an end camera, a duration in seconds and an acceleration function, passing all
 * four on unchanged.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions.AttachableCameraTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions.SlerpTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.cameratransitions.SnapTransition;

/**
 * Contains the camera transitions covered by this package including the mechanism to create a fitting transition for
 * that type.
 * 
 * 
 */
public enum CameraTransitionType
{

    SNAP, SLERP, ATTACHABLE_CAMERA;

    /**
     * Package-private, so only code in this package can create transitions this way; SNAP shares
     * its branch with default, so any constant without its own case yields a SnapTransition.
     */
    CameraTransition createNewCameraTransition( BasicCamera startCam,
        BasicCamera endCam,
        float seconds,
        AccelerationFunction accelFunction )
    {
        switch ( this )
        {
            case SLERP:
                return new SlerpTransition(
                    startCam,
                    endCam,
                    seconds,
                    accelFunction );
            case ATTACHABLE_CAMERA:
                return new AttachableCameraTransition(
                    startCam,
                    endCam,
                    seconds,
                    accelFunction );
            case SNAP:
            default:
                return new SnapTransition(
                    startCam,
                    endCam,
                    seconds,
                    accelFunction );
        }
    }
}
