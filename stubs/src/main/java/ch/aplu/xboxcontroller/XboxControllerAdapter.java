// Stand-in for the Xbox controller library's listener adapter (ch.aplu.xboxcontroller).
// Every callback does nothing; a subclass overrides the ones it handles.
package ch.aplu.xboxcontroller;

public class XboxControllerAdapter
{
	public void leftThumbDirection(double angle)
	{
	}

	public void leftThumbMagnitude(double magnitude)
	{
	}

	public void rightThumbDirection(double angle)
	{
	}

	public void rightThumbMagnitude(double magnitude)
	{
	}

	public void leftTrigger(double value)
	{
	}

	public void rightTrigger(double value)
	{
	}

	public void leftShoulder(boolean pressed)
	{
	}

	public void rightShoulder(boolean pressed)
	{
	}

	public void buttonA(boolean pressed)
	{
	}

	public void buttonB(boolean pressed)
	{
	}

	public void buttonX(boolean pressed)
	{
	}

	public void buttonY(boolean pressed)
	{
	}

	public void dpad(int direction, boolean pressed)
	{
	}
}
