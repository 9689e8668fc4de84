/*
 * Command that drags a plan tag to a new point. If the point differs from the tag's current
 * position, it gives the drawer the offset between the two points in the entity's local space,
 * marks the entity dirty and fires stage-two model events.
 */
package net.lanmerex.icelib.main;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.utilities.MathUtilities;

public class PlanTagMoveCommand extends Command
{

	private final TransformableEntity entity;
	private final PlanTagDrawer drawer;
	private final Point3f newPoint;

	public PlanTagMoveCommand(TransformableEntity entity, PlanTagDrawer drawer,
		Point3f newPoint)
	{
		super(entity.getSolution(), false);
		this.entity = entity;
		this.drawer = drawer;
		this.newPoint = newPoint;
	}

	protected boolean doAction()
	{
		boolean result = false;
		// Moves within 0.02 of the current tag position change nothing, and the action returns
		// false.
		if (!MathUtilities.isSamePoint(drawer.getTagPosition(), newPoint, .02f))
		{
			// Both points pass through convertPointToLocal before subtracting, so the offset
			// handed to the drawer is in entity space.
			final Point3f dragOffsetVector =
				MathUtilities.getPoint3fSubtract(entity.convertPointToLocal(newPoint),
					entity.convertPointToLocal(drawer.getTagPosition()));

			drawer.offsetChanged(dragOffsetVector);

			setDirty();

			fireModelEvents(solution);
			result = true;
		}
		return result;
	}

	private void setDirty()
	{
		entity.setDirty();
	}

	protected void fireModelEvents(Solution solution)
	{
		if (solution != null)
		{
			solution.fireModelEventsStage2Only();
		}
	}

}
