/*
 * Command that moves a wall intersection to a new base point. doAction delegates to the static
 * moveIntersectionDoAction, which shifts the matching end of each attached wall set and marks wall
 * sets and intersections as modified. It then sets the base point and re-solves the solution,
 * after which model events are fired.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractWallSet;

public class MoveIntersectionCommand extends Command
{

	private AbstractIntersection movingIntersection = null;
	private Point3f newBasePoint = null;
	private AbstractWallSet wallSetIntersectionMovesAlong = null;
	private AbstractIntersection notMovingIntersectionWithVarPullback = null;

	public MoveIntersectionCommand(Solution solution,
	                               AbstractIntersection ai,
	                               AbstractWallSet varorAngleWSBeingMoved,
	                               AbstractIntersection inerserectionWithVarpullback,
	                               Point3f newBasePoint)
	{
		super(solution, true);
		this.movingIntersection = ai;
		this.notMovingIntersectionWithVarPullback = inerserectionWithVarpullback;
		this.wallSetIntersectionMovesAlong = varorAngleWSBeingMoved;
		this.newBasePoint = newBasePoint;
	}

	@Override
	protected boolean doAction()
	{
		// The static method always returns true, so model events are always fired.
		if (moveIntersectionDoAction(solution,
		                             movingIntersection,
		                             wallSetIntersectionMovesAlong,
		                             notMovingIntersectionWithVarPullback,
		                             newBasePoint))
		{
			solution.fireModelEvents();
		}
		return true;
	}

	/**
	 * Moves the intersection to the new base point, updating the wall sets
	 * attached to it and marking affected intersections as modified.
	 * 
	 * @return always true
	 */
	public static boolean moveIntersectionDoAction(Solution solution,
	                                               AbstractIntersection ai,
	                                               AbstractWallSet wsBeingMoved,
	                                               AbstractIntersection varPullbackInter,
	                                               Point3f newBasePoint)
	{
		int intersectionsChecked = 0;
		Vector arms = ai.getAbstractArmsOrderedByIndexWithoutCloning();
		int size = arms.size();
		AbstractIntersectionArm arm;
		AbstractWallSet ws;
		AbstractIntersection interToUpdate;

		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				arm = (AbstractIntersectionArm) arms.get(i);
				ws = arm.getWallSet();
				if (ws != null)
				{
					// A wall set that starts at ai gets its start point moved and its far end
					// intersection checked; any other gets its end point moved, and its start
					// intersection, still held here, is checked. For example, a wall from ai to B
					// moves its start and may mark B.
					interToUpdate = ws.getStartIntersection();
					if (interToUpdate == ai)
					{
						ws.setStartPoint(newBasePoint);
						interToUpdate = ws.getEndIntersection();
					} else
					{
						ws.setEndPoint(newBasePoint);
					}
					ws.setModified(true);
					// The far intersection is marked modified only when it has variable angles.
					if (interToUpdate.isVariableAngleIntersection())
					{
						interToUpdate.setModified(true);
					}
				}
			}
		}

		// For the variable pullback intersection, every attached wall set except the one being
		// moved is marked modified, and ai is marked once if any such wall exists.
		if (varPullbackInter != null)
		{
			arms = varPullbackInter.getAbstractArmsOrderedByIndexWithoutCloning();
			size = arms.size();

			boolean inter_marked = false;

			for (int i = 0; i < size; i++)
			{
				arm = (AbstractIntersectionArm) arms.get(i);
				ws = arm.getWallSet();
				if (ws != null && ws != wsBeingMoved)
				{
					ws.setModified(true);
					if (!inter_marked)
					{
						inter_marked = true;
						ai.setModified(true);
					}
				}
			}

		}
		// The base point and flag are set last, and solve runs only after all walls and
		// intersections have been flagged.
		ai.setBasePoint(newBasePoint);
		ai.setModified(true);
		solution.solve();
		return true;
	}

}
