/*
 * Drives a first-person view from two animated values: Euler angles in an AngleTransition and a
 * position in a PointTransition. Message handlers either start timed transitions from the current
 * state toward a new target, or set bits in moveMask and rotateMask for directions held in
 * continuous motion. On each update the held directions become offsets scaled by elapsed time and
 * are added to both endpoints of the transitions; then both transitions are evaluated and written
 * into viewTransform as rotation plus translation.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import java.util.BitSet;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.CameraMovementSpeed;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.MoveCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.MoveCameraDirection;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.RotateCamera;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.RotateCameraDirection;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.AngleTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.PointTransition;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;

/**
 * A basic camera in first person mode.
 * 
 * 
 */
public class FirstPersonCamera extends BasicCamera implements MoveCamera.MessageListener,
    RotateCamera.MessageListener,
    MoveCameraDirection.MessageListener,
    RotateCameraDirection.MessageListener,
    CameraMovementSpeed.MessageListener
{

    /**
     * Continuous movement speed in world units per second; at 60 updates per second this is 2.5
     * units per update.
     */
    public static final float DEFAULT_MOVE_DIST_PER_SECOND = 150.0f;

    /**
     * Converted to radians for continuousRadiansPerSecond, about 1.309 radians per second.
     */
    public static final float DEFAULT_DEGREES_PER_SECOND = 75.0f;

    /**
     * START_CONTINUOUS and STOP_CONTINUOUS set and clear mask bits, while the ONCE actions start
     * timed transitions; how each handler treats them differs per message.
     */
    public enum Action
    {
        START_CONTINUOUS, STOP_CONTINUOUS, ONCE_RELATIVE, ONCE_ABSOLUTE
    }

    /**
     * Ordinals index the bits of moveMask and rotateMask; CUSTOM has the highest ordinal, 6, so
     * masks sized by its ordinal plus one hold all seven directions.
     */
    public enum Direction
    {
        UP, DOWN, LEFT, RIGHT, FORWARD, BACK, CUSTOM
    }

    /**
     * Set bits add up, so FORWARD and BACK together cancel and FORWARD with LEFT gives a diagonal.
     */
    BitSet moveMask = new BitSet( Direction.CUSTOM.ordinal() + 1 );

    /**
     * Set bits drive updateContinuousRotate: LEFT and RIGHT change yaw, UP and DOWN change pitch,
     * and CUSTOM adds customRotateDir.
     */
    BitSet rotateMask = new BitSet( Direction.CUSTOM.ordinal() + 1 );

    /**
     * How fast the camera moves during continuous movement.
     */
    protected float continuousInchesPerSecond = DEFAULT_MOVE_DIST_PER_SECOND;

    /**
     * How fast the camera rotates during continuous rotation.
     */
    protected float continuousRadiansPerSecond = (float)Math
        .toRadians( DEFAULT_DEGREES_PER_SECOND );

    /**
     * The pImpl of the angle transition (where the camera looks).
     */
    protected AngleTransition angleTransition = new AngleTransition();

    /**
     * The pImpl of the point transition (the point, where the camera "is").
     */
    protected PointTransition pointTransition = new PointTransition();

    /**
     * The custom direction vector to move in when moveMask.get( Direction.CUSTOM.ordinal() )
     */
    protected Point3f customMoveDir = new Point3f();

    /**
     * The custom direction vector to rotate in when rotateMask.get( Direction.CUSTOM.ordinal() )
     */
    protected Point3f customRotateDir = new Point3f();

    public FirstPersonCamera( CameraController cameraController )
    {
        super( cameraController );
    }

    public FirstPersonCamera( BasicCamera otherCamera )
    {
        super( otherCamera.cameraController );
        set( otherCamera );
    }

    @Override
    public void set( BasicCamera otherCamera )
    {
        // The Euler angles and position are read from viewTransform after super.set, and each
        // seeds its transition with a duration of zero seconds.
        super.set( otherCamera );
        Point3f angle = new Point3f();
        viewTransform.getEuler( angle );
        angleTransition.startNewTransitionFromCurrent(
            currentTime,
            0.0f,
            angle );
        Point3f position = new Point3f();
        viewTransform.get( position );
        pointTransition.startNewTransitionFromCurrent(
            currentTime,
            0.0f,
            position );
    }

    @Override
    public final void update( long newTime )
    {
        // Elapsed time is taken from currentTime as it stands before super.update runs; 16,000,000
        // ns becomes 0.016 s.
        long deltaNanoSec = newTime - currentTime;
        super.update( newTime );
        double deltaSeconds = ( deltaNanoSec )
            / ( (double)Transition.SECONDS_TO_NANOSECONDS );

        // Continuous steps run before the transitions are evaluated, so the offsets they add to
        // the endpoints show up in this update's pose.
        updateContinuousMove( deltaSeconds );
        updateContinuousRotate( deltaSeconds );

        angleTransition.update( newTime );
        pointTransition.update( newTime );

        // TODO: rotating with euler may gimbal lock with continuous rotate on Y?
        viewTransform.setEuler( angleTransition.getCurrentValue() );
        // The position is written into the translation column m03, m13, m23 of a copy of the
        // rotated matrix, and the copy is stored back.
        Matrix4f trans = new Matrix4f();
        viewTransform.get( trans );

        trans.m03( pointTransition.getCurrentValue().x() );
        trans.m13( pointTransition.getCurrentValue().y() );
        trans.m23( pointTransition.getCurrentValue().z() );
        viewTransform.set( trans );
    }

    /**
     * Directions use camera-local axes (forward -Z, right +X, up +Y) and the sum is not
     * normalized: FORWARD plus LEFT gives (-1, 0, -1), length about 1.414, covering 150 × 0.016 ×
     * 1.414 ≈ 3.39 units in 0.016 s. A custom direction's length scales speed the same way.
     */
    public void updateContinuousMove( double deltaSeconds )
    {
        if ( !moveMask.isEmpty() )
        {
            float moveDistance = (float)( continuousInchesPerSecond * deltaSeconds );
            Point3f moveDirection = new Point3f( 0.0f, 0.0f, 0.0f );
            if ( moveMask.get( Direction.FORWARD.ordinal() ) )
            {
                moveDirection.add( 0.0f, 0.0f, -1.0f );
            }
            if ( moveMask.get( Direction.BACK.ordinal() ) )
            {
                moveDirection.add( 0.0f, 0.0f, +1.0f );
            }
            if ( moveMask.get( Direction.LEFT.ordinal() ) )
            {
                moveDirection.add( -1.0f, 0.0f, 0.0f );
            }
            if ( moveMask.get( Direction.RIGHT.ordinal() ) )
            {
                moveDirection.add( +1.0f, 0.0f, 0.0f );
            }
            if ( moveMask.get( Direction.UP.ordinal() ) )
            {
                moveDirection.add( 0.0f, +1.0f, 0.0f );
            }
            if ( moveMask.get( Direction.DOWN.ordinal() ) )
            {
                moveDirection.add( 0.0f, -1.0f, 0.0f );
            }
            if ( moveMask.get( Direction.CUSTOM.ordinal() ) )
            {
                moveDirection.add( customMoveDir );
            }

            Point3f moveVector = computeCameraRelativeOffset( moveDirection );
            moveVector.scale( moveDistance );

            // Shifting both endpoints by the same offset moves the whole transition path, so a
            // timed move in progress keeps its shape while the camera also drifts.
            pointTransition.getA().add( moveVector );
            pointTransition.getB().add( moveVector );
        }
    }

    /**
     * Angles are (pitch, yaw, roll) in x, y, z. Held directions add rate times elapsed time, e.g.
     * 1.309 × 0.016 ≈ 0.021 radians, while the CUSTOM vector is added as given on every update,
     * unscaled by time or speed.
     */
    public void updateContinuousRotate( double deltaSeconds )
    {
        if ( !rotateMask.isEmpty() )
        {
            float rotateDistance = (float)( continuousRadiansPerSecond * deltaSeconds );
            float yaw = 0.0f;
            float pitch = 0.0f;
            float roll = 0.0f;
            if ( rotateMask.get( Direction.LEFT.ordinal() ) )
            {
                yaw += rotateDistance;
            }
            if ( rotateMask.get( Direction.RIGHT.ordinal() ) )
            {
                yaw -= rotateDistance;
            }
            if ( rotateMask.get( Direction.UP.ordinal() ) )
            {
                pitch += rotateDistance;
            }
            if ( rotateMask.get( Direction.DOWN.ordinal() ) )
            {
                pitch -= rotateDistance;
            }
            if ( rotateMask.get( Direction.CUSTOM.ordinal() ) )
            {
                pitch += customRotateDir.x();
                yaw += customRotateDir.y();
                roll += customRotateDir.z();
            }

            Point3f rotateVectorA = angleTransition.getA();
            Point3f rotateVectorB = angleTransition.getB();

            rotateVectorA.add( pitch, yaw, roll );
            rotateVectorB.add( pitch, yaw, roll );

            angleTransition.setA( rotateVectorA );
            angleTransition.setB( rotateVectorB );
        }
    }

    @Override
    public boolean handleRotateCameraMessage( Point3f angle, float seconds, Action action )
    {
        switch ( action )
        {
            case ONCE_RELATIVE:
            {
                // The relative angle is added to a copy of the target B, not the current angle, so
                // several quick relative messages add up to their sum.
                Point3f newB = new Point3f( angleTransition.getB() );
                newB.add( angle );
                angleTransition.startNewTransitionFromCurrent(
                    currentTime,
                    seconds,
                    newB );
                break;
            }
            case ONCE_ABSOLUTE:
                // NOTE: old angle is ignored, so if angle == 90 and old angle
                // was 180 this will result in a jump forward from 180 to 90
                // instead of an animation from 180 to 270 (= 360 = 0).
                // Pro: No early end if close to center but cross over 0 ~ 360
                angleTransition.startNewTransitionFromCurrent(
                    currentTime,
                    seconds,
                    angle );
                break;
            // The angle becomes a per-update increment read by updateContinuousRotate; stopping
            // clears only the bit and leaves customRotateDir as it was.
            case START_CONTINUOUS:
                rotateMask.set( Direction.CUSTOM.ordinal() );
                customRotateDir.set( angle );
                break;
            case STOP_CONTINUOUS:
                rotateMask.clear( Direction.CUSTOM.ordinal() );
                break;
        }
        return true;
    }

    @Override
    public boolean handleMoveCameraMessage( Point3f direction, float seconds, Action action )
    {
        switch ( action )
        {
            case ONCE_RELATIVE:
            {
                // The offset is turned to follow the camera's heading before it is added to the
                // pending target, so (0, 0, -1) steps the way the camera faces.
                Point3f newB = new Point3f( pointTransition.getB() );
                newB.add( computeCameraRelativeOffset( direction ) );
                pointTransition.startNewTransitionFromCurrent(
                    currentTime,
                    seconds,
                    newB );
                break;
            }
            // Here the vector is an absolute world position to travel to, not a direction.
            case ONCE_ABSOLUTE:
                pointTransition.startNewTransitionFromCurrent(
                    currentTime,
                    seconds,
                    direction );
                break;
            // The vector stays in camera-local axes and is scaled each update by speed and elapsed
            // time in updateContinuousMove.
            case START_CONTINUOUS:
                moveMask.set( Direction.CUSTOM.ordinal() );
                customMoveDir.set( direction );
                break;
            case STOP_CONTINUOUS:
                moveMask.clear( Direction.CUSTOM.ordinal() );
                break;
        }
        return true;
    }

    /**
     * Maps a camera-local offset to world space: the X/Z part is turned by the rotation part of
     * viewTransform and flattened so movement stays level at full length, while Y is added
     * unchanged.
     */
    public Point3f computeCameraRelativeOffset(
        Point3f offset )
    {
        Point3f result = new Point3f( 0.0f, 0.0f, 0.0f );
        Point3f yawAdjust = new Point3f( offset.x(), 0.0f, offset.z() );
        Matrix4f mat = new Matrix4f();
        viewTransform.get( mat );

        /*
         * Rotates the horizontal part of the offset by the camera rotation, then flattens it onto the X/Z plane while
         * keeping its original length.
         */
        Matrix3f matYaw = new Matrix3f();
        mat.get( matYaw );
        matYaw.transform( yawAdjust );
        // For a camera pitched down, (0, 0, -1) might rotate to (0, -0.6, -0.8); dropping Y leaves
        // length 0.8 and scaling by 1 / 0.8 restores (0, 0, -1). A purely vertical offset leaves a
        // zero vector, and the check skips the division.
        float yawLength = yawAdjust.distance( 0, 0, 0 );
        if ( yawLength > 1E-5f )
        {
            yawAdjust.y( 0.0f );
            yawAdjust.scale( yawLength / yawAdjust.distance( 0, 0, 0 ) );
        }

        // the vertical part stays in world space
        Point3f pitchAdjust = new Point3f( 0.0f, offset.y(), 0.0f );

        result.add( yawAdjust );
        result.add( pitchAdjust );

        return result;
    }

    @Override
    public boolean handleMoveCameraDirectionMessage( Direction direction, float seconds, Action action )
    {
        switch ( action )
        {
            // Both one-shot actions behave alike: a unit step in the named direction, made
            // camera-relative, is added to target B and a transition of the given seconds starts
            // toward it. FORWARD and CUSTOM both reach the default case and step along -Z.
            case ONCE_RELATIVE:
            case ONCE_ABSOLUTE:
            {
                Point3f moveVectorC;
                switch ( direction )
                {
                    case BACK:
                        moveVectorC = new Point3f( 0.0f, 0.0f, 1.0f );
                        break;
                    case LEFT:
                        moveVectorC = new Point3f( -1.0f, 0.0f, 0.0f );
                        break;
                    case RIGHT:
                        moveVectorC = new Point3f( 1.0f, 0.0f, 0.0f );
                        break;
                    case UP:
                        moveVectorC = new Point3f( 0.0f, 1.0f, 0.0f );
                        break;
                    case DOWN:
                        moveVectorC = new Point3f( 0.0f, -1.0f, 0.0f );
                        break;
                    default:
                        moveVectorC = new Point3f( 0.0f, 0.0f, -1.0f );
                }
                Point3f moveVector = computeCameraRelativeOffset( moveVectorC );

                Point3f newB = pointTransition.getB();
                newB.add( moveVector );

                pointTransition.startNewTransitionFromCurrent(
                    currentTime,
                    seconds,
                    newB );
                break;
            }
            case START_CONTINUOUS:
                moveMask.set( direction.ordinal() );
                break;
            case STOP_CONTINUOUS:
                moveMask.clear( direction.ordinal() );
                break;
        }
        return true;
    }

    @Override
    public boolean handleRotateCameraDirectionMessage( Direction direction, float seconds, Action action )
    {
        // Only START_CONTINUOUS sets the bit; every other action, the one-shot ones included,
        // clears it, and seconds is not used.
        if ( action == Action.START_CONTINUOUS )
        {
            rotateMask.set( direction.ordinal() );
        } else
        {
            rotateMask.clear( direction.ordinal() );
        }
        return true;
    }

    @Override
    public boolean handleCameraMovementSpeedMessage( float inchesPerSecond,
        float degreesPerSecond )
    {
        continuousInchesPerSecond = inchesPerSecond;
        // Degrees are stored as radians, e.g. 90 becomes about 1.571. Unlike the other handlers
        // here, this one returns false.
        continuousRadiansPerSecond = (float)Math.toRadians( degreesPerSecond );
        return false;
    }

    @Override
    public boolean isTransitioning()
    {
        // Any set mask bit keeps this true even after both transitions have finished.
        return super.isTransitioning() || !angleTransition.isFinished()
            || !pointTransition.isFinished()
            || !moveMask.isEmpty()
            || !rotateMask.isEmpty();
    }

    /**
     * @return the position
     */
    public Point3f getPosition()
    {
        return pointTransition.getCurrentValue();
    }

    /**
     * @return the rotation
     */
    public Point3f getRotation()
    {
        // Angles in radians as (pitch, yaw, roll), the same vector update passes to setEuler.
        return angleTransition.getCurrentValue();
    }
}
