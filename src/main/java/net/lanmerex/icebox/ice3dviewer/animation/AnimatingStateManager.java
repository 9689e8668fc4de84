/*
 * Tracks which animation and input states are active by packing them into one bit mask, where each
 * enum constant owns the bit at its ordinal. Callers switch a state on or off, query one state, or
 * ask whether any state is on.
 */
package net.lanmerex.icebox.ice3dviewer.animation;

public class AnimatingStateManager
{
  private long animatingStates = 0;

  public void setAnimatingState( AnimatingStates state, boolean on )
  {
    if ( on )
      animatingStates |= 1 << state.ordinal();
    else
      animatingStates &= ~( (long)( 1 << state.ordinal() ) );
  }

  public boolean isAnimatingStateEnabled( AnimatingStates state )
  {
    return ( animatingStates & ( 1 << state.ordinal() ) ) != 0;
  }

  public boolean isAnythingAnimating()
  {
    // True while at least one state's bit remains set.
    return animatingStates != 0;
  }

  public enum AnimatingStates
  {
    MOVE_LEFT_ON,
    MOVE_RIGHT_ON,
    MOVE_FORWARD_ON,
    MOVE_REVERSE_ON,
    MOVE_UP_ON,
    MOVE_DOWN_ON,
    ROTATE_LEFT_ON,
    ROTATE_RIGHT_ON,
    TILT_UP_ON,
    TILT_DOWN_ON,
    CAMERA_IS_ANIMATING,
    VIDEO_RECORDER_ACTIVE,
    HUD_ON,
    CANVAS_MOUSE_PRESSED,
    CAPTURE_SCREENSHOTS_ON,
    DOF_ANIMATING,
    PERCEPTION_NEURON_CAPTURING
  }

}
