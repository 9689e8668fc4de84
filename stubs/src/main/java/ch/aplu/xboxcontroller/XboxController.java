// Stand-in for the Xbox controller library (ch.aplu.xboxcontroller.XboxController), a native device.
// No native library is loaded and no controller is found: the controller is never connected; it keeps
// its dead zones and listeners and calls none of them.
package ch.aplu.xboxcontroller;

import java.util.ArrayList;
import java.util.List;

public class XboxController
{
	private final List<XboxControllerAdapter> listeners = new ArrayList<XboxControllerAdapter>();
	private double leftThumbDeadZone;
	private double rightThumbDeadZone;
	private double leftTriggerDeadZone;
	private double rightTriggerDeadZone;

	public boolean isConnected()
	{
		return false;
	}

	public void release()
	{
		listeners.clear();
	}

	public void setLeftThumbDeadZone(double deadZone)
	{
		leftThumbDeadZone = deadZone;
	}

	public void setRightThumbDeadZone(double deadZone)
	{
		rightThumbDeadZone = deadZone;
	}

	public void setLeftTriggerDeadZone(double deadZone)
	{
		leftTriggerDeadZone = deadZone;
	}

	public void setRightTriggerDeadZone(double deadZone)
	{
		rightTriggerDeadZone = deadZone;
	}

	public void addXboxControllerListener(XboxControllerAdapter listener)
	{
		listeners.add(listener);
	}
}
