/*
 * Picks the entity under a point in the 2D view as a command with no undo entry that is not logged
 * or shown in command displays. doAction clears the solution's picked entities and casts a ray
 * from the touch point in the view's positive ray direction. It keeps whatever the 2D root node
 * returns. getTouchedEntity and the history methods then report that result, and the touch point
 * is added to the console's last-points collection.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Touch2DCommand extends Command
{

	private Point3f touchPoint;

	private Selectable touchedEntity = null;

	public Touch2DCommand(Solution solution)
	{
		// Use false to disable undo
		super(solution, false);
		setRequiresUndo(false);
		// disable showing command in displays, tallys, history etc.
		shownCommand = false;
		needStartNewTurn = false;
	}

	/**
	 * The ray is built from touchPoint, so it must be set here or through setTouchPoint before
	 * doAction runs.
	 */
	public Touch2DCommand(Solution solution, Point3f touchPoint)
	{
		this(solution);
		this.touchPoint = touchPoint;
	}

	@Override
	public boolean logCommand()
	{
		return false;
	}

	protected boolean doAction()
	{
		boolean actionCompleted = false;

		Ice2DRootNode node = solution.get2DNode();

		// Picked entities are cleared even when there is no 2D node.
		solution.clearPickedEntities();

		if (node != null)
		{
			Ray ray = new Ray(touchPoint, Render2D.VIEW_POSITIVE_RAY_DIRECTION);
			touchedEntity = node.pick(ray, touchPoint);
			if (touchedEntity != null)
			{
				actionCompleted = true;
			}
			commandExtraInfo = " " + ConversionUtilities.point3fToString(touchPoint, false);
		}


		// Returns false when there is no 2D node or nothing was hit; commandExtraInfo is set
		// whenever a node exists, hit or not.
		return actionCompleted;
	}

	public Point3f getTouchPoint()
	{
		return touchPoint;
	}

	public void setTouchPoint(Point3f touchPoint)
	{
		this.touchPoint = touchPoint;
	}

	/**
	 * Returns Command information to be used in History
	 */
	@Override
	public String getCommandInformation()
	{
		String info = super.getCommandInformation();
		info += commandExtraInfo;
		return info;
	}

	/**
	 * Returns Command result to be used in History
	 */
	@Override
	public String getCommandResult()
	{
		// At most one entity is picked, so the count is 0 or 1, for example "TOUCH 1 entities".
		int count = 0;

		if (touchedEntity != null)
		{
			count++;
		}

		String result = getCommandName() + " " + count + " entities";
		return result;
	}

	@Override
	public String getCommandName()
	{
		return "TOUCH";
	}

	@Override
	protected void updateHistory(IceConsole console)
	{
		super.updateHistory(console);
		if (touchPoint != null)
			console.updateLastPointsCollection(ConversionUtilities.point3fToString(touchPoint, false));
	}

	public Selectable getTouchedEntity()
	{
		return touchedEntity;
	}

	/**
	 * Left empty so a touch clears no redo history.
	 */
	protected void clearRedoStack()
	{

	}
}
