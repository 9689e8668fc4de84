/*
 * Listens for node moves on a plan detail and turns each move into a command scheduled on the
 * command module's console. The command converts both points with the detail's elevation-owner
 * matrix and the entity's world-space matrix, derives the move delta and applies it with the
 * offset point. It then updates the detail's dimensions, marks the detail and the entity dirty,
 * and fires stage-two model events.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.MathUtilities;

public class PlanDetailDimensionMover implements IceNodeListener
{

	protected TransformableEntity entity;
	private Point3f offsetPoint;
	private PlanDetailEntity detail;

	public PlanDetailDimensionMover(PlanDetailEntity pDetail, TransformableEntity ent, Point3f op)
	{
		detail = pDetail;
		entity = ent;
		offsetPoint = op;
	}

	public void nodeMoved(Point3f oldPoint, Point3f newPoint)
	{
		CommandWork work = new CommandWork(oldPoint, newPoint);
		// Each move becomes a separate command carrying its own pair of points.
		work.scheduleExecuteAndWait(CommandModule.getInstance().getIceConsole());
	}

	protected void fireModelEvents(Solution solution)
	{
		if (solution != null)
		{
			solution.fireModelEventsStage2Only();
		}
	}

	class CommandWork extends Command
	{
		Point3f oldPoint;
		Point3f newPoint;

		public CommandWork(Point3f oldP, Point3f newP)
		{
			super(entity.getSolution(), false);
			oldPoint = oldP;
			newPoint = newP;
		}

		protected boolean doAction()
		{
			// Both points are converted before they are subtracted, so the delta is taken within
			// one space.
			oldPoint = MathUtilities.convertSpaces(oldPoint,
				detail.getElevationOwnerMatrix(), entity.getEntWorldSpaceMatrix());

			newPoint = MathUtilities.convertSpaces(newPoint,
				detail.getElevationOwnerMatrix(), entity.getEntWorldSpaceMatrix());

			// the delta vector in entity model space
			MathUtilities.point3fSubtract(newPoint ,oldPoint);

			// offset the delta vector with offset point
			MathUtilities.point3fAdd(offsetPoint, newPoint);

			// Dimensions are refreshed only after the offset point has been updated, and both
			// objects are marked dirty before events fire.
			detail.updateDimensions();


			detail.setDirty();
			entity.setDirty();

			// Uses the solution held by Command from construction; a null solution skips event
			// firing.
			fireModelEvents(solution);
			return true;
		}
	}


}
