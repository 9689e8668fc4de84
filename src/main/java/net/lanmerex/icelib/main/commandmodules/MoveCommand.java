/*
 * Command that moves entities in a solution, either by a delta point or by a start and end point
 * pair, with two snap flags that default to true. The constructors only store inputs. doAction
 * hands all of them to CommandModuleWork.moveCommandDoAction, keeps its returned text for
 * getCommandInformation and fires model events. From the console, run collects a delta point and
 * schedules execution.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;

/**
 * Move command.
 * 
 * 
 */
public class MoveCommand extends Command
{

	/**
	 * Set by the delta constructors, setDeltaPoint or run; the point-pair constructors leave it
	 * null, so getCommandResult then prints "null" for it.
	 */
	private Point3f deltaPoint = null;
	private Point3f startPoint = null;
	private Point3f endPoint = null;
	private boolean primarySnap = true;
	private boolean secondarySnap = true;
	/**
	 * Null unless the last constructor is used; it is passed as is to the move work.
	 */
	private Vector<Moveable> entitiesToMove = null;

	public static String version = "$Revision$";
	
	public MoveCommand(Solution solution)
	{
		super(solution, true);
	}

	public MoveCommand(Solution solution, Point3f deltaPoint)
	{
		this(solution);
		this.deltaPoint = deltaPoint;
	}

	public MoveCommand(Solution solution, Point3f deltaPoint,
	                   boolean primarySnap, boolean secondarySnap)
	{
		this(solution);
		this.deltaPoint = deltaPoint;
		this.primarySnap = primarySnap;
		this.secondarySnap = secondarySnap;
	}

	/**
	 * Note the parameter order: the end point comes before the start point in this and the other
	 * point-pair constructors.
	 */
	public MoveCommand(Solution solution, Point3f endPoint,
	                   Point3f startPoint, boolean primarySnap, boolean secondarySnap)
	{
		this(solution);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.primarySnap = primarySnap;
		this.secondarySnap = secondarySnap;
	}

	public MoveCommand(Solution solution, Point3f endPoint, Point3f startPoint)
	{
		this(solution);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	public MoveCommand(Solution solution, Point3f endPoint,
	                   Point3f startPoint, Vector<Moveable> entitiesToMove)
	{
		this(solution);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.entitiesToMove = entitiesToMove;
	}

	/**
	 * Actually move the entities
	 */
	protected boolean doAction()
	{
		// The returned text is stored so getCommandInformation can append it after the base
		// information.
		commandExtraInfo = CommandModuleWork.moveCommandDoAction(solution,
		                                                         startPoint,
		                                                         endPoint,
		                                                         deltaPoint,
		                                                         primarySnap,
		                                                         secondarySnap,
		                                                         entitiesToMove);
		solution.fireModelEvents();
		return true;
	}

	public void setDeltaPoint(Point3f deltaPoint)
	{
		this.deltaPoint = deltaPoint;
	}

	public void run(IceConsole console)
	{

		// Execution is scheduled only when waitForSelection and then getInputPoint both return
		// false; true from either prints the cancel message instead. finishCommand runs on every
		// path.
		if (!waitForSelection(console))
		{
			deltaPoint = new Point3f();
			if (!getInputPoint(console, deltaPoint, "Delta Point: "))
			{
				setStartFromConsole(true);
				scheduleExecute(console);
			} else
			{
				console.updateOutput("Move Command Cancelled");
			}
		} else
		{
			console.updateOutput("Move Command Cancelled");
		}

		console.finishCommand(true);
	}

	public String getCommandInformation()
	{
		return super.getCommandInformation() + commandExtraInfo;
	}

	public String getCommandResult()
	{
		// The count comes from the solution's current selection, not from entitiesToMove.
		return getCommandName() + " " + solution.getSelectedEntityCount()
		       + " entities, Delta Point: "
		       + this.deltaPoint;
	}

	public String getCommandName()
	{
		return "MOVE";
	}

	protected void updateHistory(IceConsole console)
	{
		super.updateHistory(console);
		console.updateLastPointsCollection(ConversionUtilities.point3fToString(deltaPoint,
		                                                                       false));
	}

}
