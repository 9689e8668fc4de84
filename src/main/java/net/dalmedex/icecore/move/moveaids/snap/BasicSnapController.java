package net.dalmedex.icecore.move.moveaids.snap;

import java.awt.Graphics2D;
import java.util.Collection;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

/**
 * Each initialize variant gathers snap targets from one solution and snappables from either
 * another solution or a given entity list. A later calculateSnap works on what was gathered, and
 * getSnapResult then reads its outcome. The clear methods empty snappables and targets separately.
 * hasPotentialSnaps needs both to be present, and a controller with only one side cannot snap.
 */
public interface BasicSnapController 
{
	/**
	 * Initializes this controller for the given solution getting all targets and 
	 * collecting all snappables based on excludedObjects and the objects to search
	 * for snappables
	 * @param solution The root solution for collecting snaps
	 * @param excludedObjects The list of entities not to collect snaps or targets from
	 * @param focusObjects The list of entities that snaps should be collected from
	 */
	public void initialize(Solution solution, 
						   Collection<EntityObject> excludedObjects, 
						   Collection<EntityObject> focusObjects);
	/**
	 * Initializes this controller with solution held for potential snap targets
	 * and other for snappables
	 * @param solution The root of the solution to collect targets from.
	 * @param topOnly If true, snap targets will be collected from solution.
	 * @param other The solution to collect snappables from.
	 * @param isReparent Passed on to the snappable collection.
	 */	
	public void initialize(Solution solution, Solution other, boolean isReparent, boolean topOnly);
	
	/**
	 * Initializes this controller for the given solution getting all targets and 
	 * collecting all snappables from the other solution and its descendants
	 * @param solution The root solution for collecting snap targets
	 * @param excludedObjects The list of entities not to collect targets from
	 * @param other The solution that snappables should be collected from
	 */
	public void initialize(Solution solution,
						   Collection<EntityObject> excludedObjects, 
						   Solution other);
	
	/**
	 * Calculates a snap
	 */
	public void calculateSnap();
	
	/**
	 * Gets the snap result.  
	 * @return
	 * The first result found during snapping, or null if no snapping happened
	 */
	public MovementAidResult getSnapResult();
	
	/**
	 * Procedure that undoes all ongoing steps of a snap
	 */
	public void undoLastSnap();
	
	/**
	 * Empties all snappable transform sets if there are any
	 */
	public void clearSnappables();
	
	/**
	 * Empties all snap target groups if there are any
	 */
	public void clearTargets();
	
	/**
	 * Indicates if there are any snaps currently happening.
	 */
	public boolean hasSomethingCurrentlySnapping();
	
	/**
	 * Indicates that there are snappables present on this controller
	 */
	public boolean hasSnappables();
	
	/**
	 * Draws the solution if a snappable requires it
	 * @param draw The solution to draw
	 * @param level The draw level
	 * @param node The 2D node to draw to
	 */
	public void handleSnapDraw(Solution draw, int level, Ice2DRootNode node);
	
	/**
	 * Draws simple snap info for this controller
	 * @param g
	 * @param render
	 */
	public void drawSimpleSnapDebug(Graphics2D g, Render2D render);
	
	/**
	 * Collects simple snap targets from the given solution
	 * @param sol
	 * @param excluded
	 */
	public void collectSimpleSnapTargets(Solution sol, Collection<EntityObject> excluded);
	
	/**
	 * Indicates that there are snappables and targets
	 */
	public boolean hasPotentialSnaps();
}
