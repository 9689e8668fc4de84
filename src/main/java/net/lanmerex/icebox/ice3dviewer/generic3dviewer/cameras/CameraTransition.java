package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.TransitionMath;

import org.xith3d.scenegraph.Transform3D;

/**
 * Covers the interpolation transition between two cameras.
 * 
 * 
 */
public abstract class CameraTransition extends Transition
{

    protected BasicCamera cameraA;

    protected BasicCamera cameraB;

    protected Transform3D viewTransform = new Transform3D();

    protected float fov = BasicCamera.DEFAULT_FOV;

    protected abstract void interpolateCameras(float valueIn01);

    public CameraTransition( float seconds,
        AccelerationFunction accelFunction )
    {
        // Cameras may be left null here and supplied later via setCameraA/setCameraB. A null
        // camera is skipped on update and start, and counts as the default field of view.
        this( null, null, seconds, accelFunction );
    }

    public CameraTransition( BasicCamera cameraA,
        BasicCamera cameraB,
        float seconds,
        AccelerationFunction accelFunction )
    {
        super( seconds, accelFunction );
        this.cameraA = cameraA;
        this.cameraB = cameraB;
    }

    /**
     * @return the resulting view transform from A to B
     */
    public final Transform3D getViewTransform()
    {
        return viewTransform;
    }

    /**
     * @return the cameraA
     */
    public final BasicCamera getCameraA()
    {
        return cameraA;
    }

    /**
     * @param cameraA the cameraA to set
     */
    public final void setCameraA( BasicCamera cameraA )
    {
        this.cameraA = cameraA;
    }

    /**
     * @return the cameraB
     */
    public final BasicCamera getCameraB()
    {
        return cameraB;
    }

    /**
     * @param cameraB the cameraB to set
     */
    public final void setCameraB( BasicCamera cameraB )
    {
        this.cameraB = cameraB;
    }

    @Override
    public final void interpolate( float valueIn01 )
    {
        // TODO: sync camera update?
        if ( cameraA != null )
        {
            // Both end cameras are advanced to this transition's time before blending, so
            // interpolateCameras reads their pose for the same frame.
            cameraA.update( currentTime );
        }
        if ( cameraB != null )
        {
            cameraB.update( currentTime );
        }
        interpolateCameras( valueIn01 );
        // The field of view is blended separately from the view transform. A missing camera
        // contributes DEFAULT_FOV.
        fov = TransitionMath.lerp(
            getCameraFov( cameraA ),
            getCameraFov( cameraB ),
            valueIn01 );
    }

    private float getCameraFov( BasicCamera camera )
    {
        if ( camera == null )
        {
            return BasicCamera.DEFAULT_FOV; // a missing camera counts as the default field of view
        }
        return camera.getFov();
    }

    @Override
    public final void start( long startTime )
    {
        super.start( startTime );
        if ( cameraA != null )
        {
            // The end cameras share the transition's start time so their own animations run in
            // step with the blend.
            cameraA.start( startTime );
        }
        if ( cameraB != null )
        {
            cameraB.start( startTime );
        }
    }

    /**
     * @return the field of view of the transition.
     */
    public float getFov()
    {
        return fov;
    }

    /**
     * True while either end camera is still animating by itself, so the blend target can still
     * change.
     */
    public boolean isCameraTransitioning()
    {
        return ( cameraA != null && cameraA.isTransitioning() )
            || ( cameraB != null && cameraB.isTransitioning() );
    }
}
