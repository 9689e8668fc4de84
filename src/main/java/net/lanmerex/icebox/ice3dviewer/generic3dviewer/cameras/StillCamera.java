package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import org.xith3d.scenegraph.Transform3D;

/**
 * A basic camera, fixed to one position. However, this camera could be moved, though not be animated.
 * 
 * 
 */
public class StillCamera extends BasicCamera
{

    /**
     * Builds up a basic still camera.
     * 
     * @param cameraController The control center for all camera movement.
     */
    public StillCamera( CameraController cameraController )
    {
        super( cameraController );
    }

    /**
     * Copies the controller and the view transform of another BasicCamera.
     * 
     * @param otherCamera The camera to copy the values of.
     */
    public StillCamera( BasicCamera otherCamera )
    {
        // Only the other camera's view transform is taken; the controller is shared with it.
        super( otherCamera.cameraController );
        set( otherCamera.getViewTransform() );
    }

    /**
     * Builds up a basic still camera and sets the <code>Transform3D</code> to a fixed value.
     * 
     * @param cameraController The control center for all camera movement.
     * @param viewTransform The fixed value of the view <code>Transform3D</code>.
     */
    public StillCamera( CameraController cameraController, Transform3D viewTransform )
    {
        // The pose is set once here. update never changes it afterwards.
        super( cameraController );
        set( viewTransform );
    }

    /**
     * Sets the <code>Transform3D</code> to a fixed value.
     * 
     * @param otherCamera The other camera whose <code>Transform3D</code> will be set to this camera.
     */
    @Override
    public void set( BasicCamera otherCamera )
    {
        // Does not call super.set, so nothing but the view transform is copied from the other
        // camera.
        viewTransform.set( otherCamera.getViewTransform() );
    }

    /**
     * Sets the <code>Transform3D</code> to a fixed value.
     * 
     * @param viewTransform The fixed value of the <code>Transform3D</code>.
     */
    public void set( Transform3D viewTransform )
    {
        // Copies the matrix into this camera's own transform instead of keeping the caller's
        // object.
        this.viewTransform.set( viewTransform );
    }

    /**
     * The still camera needs no update.
     * 
     * @param newTime The new time stamp.
     */
    @Override
    public void update( long newTime )
    {
        // does nothing
    }
}
