package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.AttachPoint;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.LookAtPoint;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.PointTransition;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

/**
 * A camera that always looks from a point at another point.
 * 
 * 
 */
public class LookAtCamera extends BasicCamera implements AttachPoint.MessageListener,
    LookAtPoint.MessageListener
{

    /**
     * The pImpl of the point transition (the point, where the camera "is").
     */
    protected PointTransition attachPointTransition = new PointTransition();

    /**
     * The pImpl of the point transition (the point, the camera looks at).
     */
    protected PointTransition lookAtPointTransition = new PointTransition();

    /**
     * Builds up a look at camera.
     * 
     * @param cameraController The control center for all camera movement.
     */
    public LookAtCamera( CameraController cameraController )
    {
        super( cameraController );
    }

    /**
     * Builds up a look at camera at a point looking at another point.
     * 
     * @param cameraController The control center for all camera movement.
     * @param attachPoint The point to attach/move the camera to.
     * @param lookAtPoint The point to look at.
     */
    public LookAtCamera( CameraController cameraController,
        Point3f attachPoint,
        Point3f lookAtPoint )
    {
        super( cameraController );
        // Both setters start zero-second transitions, so the camera takes these points at once.
        setAttachPoint( attachPoint );
        setLookAtPoint( lookAtPoint );
    }

    @Override
    public final void update( long newTime )
    {
        // Transitions are advanced before the points are computed, so overridden compute methods
        // see this frame's values.
        super.update( newTime );
        updateTransitions( newTime );
        Point3f newAttachPoint = computeAttachPoint();
        Point3f newLookAtPoint = computeLookAtPoint();
        Vector3f up = computeUpVector( newAttachPoint, newLookAtPoint );
        // The up vector is always world Y, so the camera never rolls.
        viewTransform.lookAt(
            newAttachPoint,
            newLookAtPoint,
            up );
    }

    /**
     * Updates the Transitions. If overwritten, it might be needed to apply changes to the transform matrix. Default
     * transitions are fine, if computeLookAtPoint and computeAttachPoint are overwritten.
     * 
     * @param newTime The new time stamp.
     */
    protected void updateTransitions( long newTime )
    {
        attachPointTransition.update( newTime );
        lookAtPointTransition.update( newTime );
    }

    /**
     * Allows to override the look at point. Default is just take the lookAtPointTransition current value.
     * 
     * @return The point this camera looks at.
     */
    protected Point3f computeLookAtPoint()
    {
        return lookAtPointTransition.getCurrentValue();
    }

    /**
     * Allows to override the attach point. Default is just take the attachPointTransition current value.
     * 
     * @return The point this camera is attached at.
     */
    protected Point3f computeAttachPoint()
    {
        return attachPointTransition.getCurrentValue();
    }

    /**
     * For now this up vector is constant (0, 1, 0) allowing everything to look correctly but being limited to always
     * having a plain horizon.
     * 
     * @param attachPoint The point the camera is attached at (for reference only).
     * @param lookAtPoint The point the camera looks at (for reference only).
     * @return The up vector to use during the <code>Transform3D.lookAt</code>.
     */
    private Vector3f computeUpVector( Point3f attachPoint, Point3f lookAtPoint )
    {
        // TODO: support dynamic camera roll (break LookAt and use translate too)
        return new Vector3f( 0.0f, 1.0f, 0.0f );
    }

    /**
     * The point, the camera is attached to.
     * 
     * @return The absolute location of the camera.
     */
    public Point3f getAttachPoint()
    {
        // Goes through computeAttachPoint so a subclass override is what gets reported.
        return computeAttachPoint();
    }

    /**
     * Attaches the camera immediately to a point.
     * 
     * @param attachPoint The point the camera shall be attached to.
     */
    public void setAttachPoint( Point3f attachPoint )
    {
        setAttachPoint( attachPoint, 0.0f );
    }

    /**
     * Sets up a transition to fly to a new attach point.
     * 
     * @param attachPoint The point the camera shall fly to.
     * @param seconds How long the fly over shall take.
     */
    public void setAttachPoint( Point3f attachPoint, float seconds )
    {
        // The new transition begins at the time of the last update and lasts the given seconds.
        // Zero means an immediate jump.
        attachPointTransition.startNewTransitionFromCurrent(
            currentTime,
            seconds,
            attachPoint );
    }

    /**
     * The point, the camera is facing.
     * 
     * @return The absolute location of where the camera looks at.
     */
    public Point3f getLookAtPoint()
    {
        return computeLookAtPoint();
    }

    /**
     * Lets the camera immediately look at a point.
     * 
     * @param lookAtPoint The point the camera shall look at.
     */
    public void setLookAtPoint( Point3f lookAtPoint )
    {
        setLookAtPoint( lookAtPoint, 0.0f );
    }

    /**
     * Sets up a transition to change the point the camera looks at.
     * 
     * @param lookAtPoint The new point the camera shall look at.
     * @param seconds How long the move over shall take.
     */
    public void setLookAtPoint( Point3f lookAtPoint, float seconds )
    {
        lookAtPointTransition.startNewTransitionFromCurrent(
            currentTime,
            seconds,
            lookAtPoint );
    }

    @Override
    public boolean handleAttachPointMessage( Point3f attachPoint, float seconds, boolean isRelative )
    {
        if ( isRelative )
        {
            // Works on a copy so the caller's point is not modified. The offset is added to the
            // current attach point, possibly mid-flight, not to the final target. Example: current
            // (0, 0, 10) plus (5, 0, 0) targets (5, 0, 10).
            attachPoint = new Point3f( attachPoint );
            attachPoint.add( getAttachPoint() );
            setAttachPoint( attachPoint, seconds );
        } else
        {
            setAttachPoint( attachPoint, seconds );
        }
        return true;
    }

    @Override
    public boolean handleLookAtPointMessage( Point3f lookAt, float seconds, boolean isRelative )
    {
        if ( isRelative )
        {
            // Same rule as for the attach point: the caller's point is copied, and the offset is
            // applied to the current look-at point.
            lookAt = new Point3f( lookAt );
            lookAt.add( getLookAtPoint() );
            setLookAtPoint( lookAt, seconds );
        } else
        {
            setLookAtPoint( lookAt, seconds );
        }
        return true;
    }

    @Override
    public boolean isTransitioning()
    {
        // Counts as moving while either point transition is still running.
        return super.isTransitioning() || !attachPointTransition.isFinished()
            || !lookAtPointTransition.isFinished();
    }
}
