/*
 * Rotates the solution by an angle about a pivot point, and doAction hands that work to
 * CommandModuleWork. The static rotateSolution calls changeRotation on a solution directly,
 * without building a command.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

public class RotateCommand
	extends Command
{

	private Point3f	rotationPoint;

	private float	rotation;

	public static String	version	= "$Revision$";

	public RotateCommand(Solution solution, Point3f rotationPoint, float rotation)
	{
		super(solution, true);
		// Both values are stored through public setters, which callers can also use to change the
		// angle or pivot before the command runs.
		setRotation(rotation);
		setRotationPoint(rotationPoint);
	}

	protected boolean doAction()
	{
		CommandModuleWork.rotateCommandDoAction(solution, rotationPoint, rotation);
		return true;
	}

	public void setRotation(float rotation)
	{
		this.rotation = rotation;
	}

	public void setRotationPoint(Point3f rotationPoint)
	{
		this.rotationPoint = rotationPoint;
	}

	public static void rotateSolution(Solution solution, Point3f rotationPoint, float rotation)
	{
		solution.changeRotation(rotation, rotationPoint);
	}
}
