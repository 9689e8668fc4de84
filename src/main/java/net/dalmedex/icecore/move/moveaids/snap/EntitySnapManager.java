package net.dalmedex.icecore.move.moveaids.snap;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

/**
 * Snappers and target collections build up across initialize and collect calls until
 * clearSnappables or clearTargets is called. Each entity with a snap aspect adds at most one
 * target collection.
 */
public class EntitySnapManager implements BasicSnapController
{
	protected Collection<SimpleSnapper>                  snappables         = new Vector<SimpleSnapper>();
	protected Collection<SimpleSnapTargetCollection>     targetCollections  = new ArrayList<SimpleSnapTargetCollection>();
	protected MovementAidResult                          snapResult         = null;
	protected List<SimpleSnapper>                        currentlySnappingSnappables = new ArrayList<SimpleSnapper>();
	protected boolean drawSnappable = false;

	/**
	 * Calculate a simple snap for all simple snappers that are attached to this
	 * manger.  Keeps the first result, records the snappers that snapped and 
	 * flags whether they should be drawn.
	 */
	@Override
	public void calculateSnap()
	{
		// Reset before each pass, so snapResult stays null when no snapper snaps.
		snapResult = null;
		currentlySnappingSnappables.clear();
		
		for(SimpleSnapper snap : snappables)
		{
			// Every snapper runs even after a result is found, so all that snap are recorded.
			MovementAidResult result = snap.calculateSnapWithResult(targetCollections);
			// The first non-null result wins. For results null, R2, R3, snapResult is R2 and the
			// snapping list holds snappers 2 and 3.
			if (snapResult == null)
			{
				snapResult = result;
			}
			
			if (result != null)
			{
				// Only ever set to true here. It is cleared by handleSnapDraw or setDrawSnappable.
				if (snap.shouldDrawSnappable())
					drawSnappable = true;
				currentlySnappingSnappables.add(snap);
			}
		}
	}

	/**
	 * Parse the solution for simple snap targets, and retrieve all snappables
	 * from the other solution
	 * 
	 * @param solution The solution to collect snap targets from
	 * @param topOnly If true snap targets are collected from solution
	 * @param other The solution to collect snappables from
	 * @param isReparent Passed on to the snappable collection
	 */
	@Override
	public void initialize(Solution solution, Solution other, boolean isReparent, boolean topOnly) {
		// With topOnly false this call adds no targets, and targets from earlier calls remain.
		if (topOnly)
			collectSimpleSnapTargets(solution, new Vector<EntityObject>());
		
		collectSimpleSnappables(other, isReparent, false);
	}
	
	@Override
	public void initialize(Solution solution,
						   Collection<EntityObject> excludedObjects, 
						   Solution other) 
	{
		collectSimpleSnapTargets(solution, excludedObjects);
		collectSimpleSnappables(other, false, false);
	}

	@Override
	public void initialize(Solution solution, 
						   Collection<EntityObject> excluded, 
						   Collection<EntityObject> entitiesForSnappables) 
	{
		collectSimpleSnapTargets(solution, excluded);
		// Only the listed entities are asked, with selectedOnly false. The SimpleSnapAspect takes
		// priority, the iteration aspect is used only when it is absent, and an entity with
		// neither adds nothing.
		for(EntityObject object : entitiesForSnappables)
		{
			SimpleSnapAspect aspect = getSnappingAspectForEntity(object);
			if (aspect != null)
			{
				aspect.collectSimpleSnappables(snappables, false);
			}
			else
			{
				SnappingEntityIterationAspect snappingAspect = getSnappingIterationAspectForEntity(object);
				if (snappingAspect != null)
				{
					snappingAspect.collectSimpleSnappables(snappables, false);
				}
			}
		}
	}

	@Override
	public void collectSimpleSnapTargets(Solution solution, Collection<EntityObject> excludedEntities) 
	{
		// Parse all targets from the solution
		collectSimpleSnapTargetGroups(solution, excludedEntities);
		// Parse all snappable objects and use them to gather occupied targets and target spaces
		Vector<SimpleSnapper> sn = new Vector<SimpleSnapper>();
		// Snappables go into a throwaway list only to prune occupied targets, and are never added
		// to this controller. Targets must already be collected for that pruning to find them.
		collectSimpleSnappables(sn, solution, false, true);
		// Clean the occupied targets from the collection
		removeOccupiedSnapTargets(sn);
		
		// Parse all occupied spaces for the given excluded entities
		Collection<SimpleOccupiedSnapSpace> occupiedSnapSpaces = new Vector<SimpleOccupiedSnapSpace>();
		// Occupied spaces are removed from every held collection, including ones from earlier
		// calls.
		collectSimpleOccupiedSpaces(solution, occupiedSnapSpaces, excludedEntities);
		// Remove any occupied snap targets in the target list
		for(SimpleSnapTargetCollection coll : targetCollections)
		{
			for (SimpleOccupiedSnapSpace occupied : occupiedSnapSpaces)
			{
				occupied.removeCurrentlyOccupiedTargetSnapPoints(coll);
			}
		}
	}

	/**
	 * Used for pre snap operation, recursively collects all snap targets that
	 * exist on the given entity via its simple snap aspects.
	 * @param entity The root entity to begin collecting snap targets from
	 * @param excludedEntities The list of entities to not collect snap targets from
	 */
	protected void collectSimpleSnapTargetGroups(final IceEntity entity, Collection<EntityObject> excludedEntities) 
	{
		// An excluded entity prunes its whole subtree. Children are visited before their parent.
		if (!excludedEntities.contains(entity))
		{
			for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
			{
				collectSimpleSnapTargetGroups(child, excludedEntities);
			}
			
			SimpleSnapAspect a = getSnappingAspectForEntity(entity);
			if (a != null)
				collectSimpleSnapTargetsFromAspect(excludedEntities, a);
		}
	}

	private void collectSimpleSnapTargetsFromAspect(
			Collection<EntityObject> excludedEntities, SimpleSnapAspect a) 
	{
		SimpleSnapTargetCollection targetCollection = new SimpleSnapTargetCollection();
		a.collectSimpleSnapTargets(targetCollection, excludedEntities);
		
		// Only a collection with at least one point, line or plane is kept.
		if (	targetCollection.getWorldSpaceSnapPoints().size() > 0 || 
				targetCollection.getWorldSpaceSnapLines().size()  > 0 ||
				targetCollection.getWorldSpaceSnapPlanes().size() > 0	)
			targetCollections.add(targetCollection);
	}
	
	private void collectSimpleOccupiedSpaces(
			IceEntity entity, 
			Collection<SimpleOccupiedSnapSpace> occupiedSnapSpaces,
			Collection<EntityObject> excludedObjects) 
	{
		for (IceEntity child : entity.getAspect(IceNodeAspect.class).getChildren())
		{
			collectSimpleOccupiedSpaces(child, occupiedSnapSpaces, excludedObjects);
		}
		
		SimpleSnapAspect snappingAspect = getSnappingAspectForEntity(entity);
		if (snappingAspect != null)
		{
			snappingAspect.collectSimpleOccupiedSpaces(occupiedSnapSpaces, excludedObjects);
		}
	}

	/**
	 * Simple snap operation that retrieves the simple snappables in the given
	 * solution into this controller
	 * @param solution The solution to parse for snappables
	 */
	public void collectSimpleSnappables(Solution solution, boolean selectedOnly, boolean descend) 
	{
		// The descend value is what each aspect receives as its selectedOnly flag.
		collectSimpleSnappables(snappables, solution, selectedOnly, descend);
	}

	/**
	 * Parse the given solution tree for all objects that contain SimpleSnapAspects 
	 * and add their snappables to the given snappables collection
	 * @param snappablesToFill The collection of snappable objects to fill
	 * @param solution The solution to parse for snappables
	 * @param topOnly Passed on to each aspect as its selected only flag
	 */
	public void collectSimpleSnappables(Collection<SimpleSnapper> snappablesToFill, 
									    IceEntity solution,
									    boolean isReparent, boolean topOnly) 
	{
		// Post-order: children's snappers are added before the parent's.
		for (IceEntity child : solution.getAspect(IceNodeAspect.class).getChildren())
		{
			collectSimpleSnappables(snappablesToFill, child, isReparent, topOnly);
		}
		
		SimpleSnapAspect trans = getSnappingAspectForEntity(solution);
		if (trans != null)
			trans.collectSimpleSnappables(snappablesToFill, topOnly);
	}

	/**
	 * Draws the solution if a snappable has flagged that it should be drawn,
	 * then clears the flag
	 * @param sol The solution to perform the draw on
	 * @param level The draw level
	 * @param node The 2D node to draw to
	 */
	@Override
	public void handleSnapDraw(Solution sol, int level, Ice2DRootNode node) 
	{
		if (snappableRequiresDraw())
		{
			sol.draw2D(level, node);
			// Cleared only after a draw, so one request yields one redraw.
			setDrawSnappable(false);
		}
	}

	
	/**
	 * Determines if any simple snappers should be drawn via the drawSnappable flag.  
	 * @return
	 * True if a SS is marked for drawing
	 */
	public boolean snappableRequiresDraw() 
	{
		return drawSnappable;
	}
	
	/**
	 * Set the draw status for this controller
	 * @param draw
	 */
	public void setDrawSnappable(boolean draw)
	{
		drawSnappable = draw;
	}
	

	/**
	 * Checks for the existence of snappable and targets
	 * @return
	 * True if there are snappable and targets that could be used for snapping
	 */
	@Override
	public boolean hasPotentialSnaps()
	{
		return (hasSnappables() && hasTargets());
	}
	
	/**
	 * Determines if there are any simple snappers that could potentially snap
	 */
	@Override
	public boolean hasSnappables() 
	{
		if (snappables.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Determines if there are any snap targets that could potentially be snapped to
	 */
	public boolean hasTargets()
	{
		// True as soon as any collection is non-empty.
		for (SimpleSnapTargetCollection col : targetCollections)
			if (col.size() > 0) return true;
		return false;
	}

	/**
	 * Determine if the last snap calculation produced a result
	 * @return
	 * True if a snap is currently happening
	 */
	@Override
	public boolean hasSomethingCurrentlySnapping() 
	{
		if (snapResult != null)
			return true;
		else
			return false;
	}
	
	/** 
	 * Retrieve the simple SnapResult, holding the deltas to how an object would
	 * change after the result is applied.
	 * @return
	 * The first result found during snapping, or null if no snapping happened
	 */
	@Override
	public MovementAidResult getSnapResult()
	{
		return snapResult;
	}
	
	/**
	 * Undo a snap for all simple snappers of this controller
	 */
	@Override
	public void undoLastSnap()
	{
		// Every held snapper is asked to undo, not only those that snapped last.
		snapResult = null;
		for (SimpleSnapper snapper : snappables)
		{
			snapper.undoLastSnap(false);
		}
	}

	/**
	 * Add a simple snappable to be used in snaps from this snap controller
	 * @param snap The new SS object to add to this controller
	 * @return
	 * True if the add was successful
	 */
	public boolean addSimpleSnappable(SimpleSnapper snap)
	{
		if (snappables != null)
			return snappables.add(snap);
		else return false;
	}
	
	/**
	 * Cleans out targets that are already occupied according to the given snappables
	 * @param snappablesList The snappables whose occupied targets should be removed
	 */
	public void removeOccupiedSnapTargets(Collection<SimpleSnapper> snappablesList) 
	{
		for (SimpleSnapper snapper : snappablesList)
		{
			snapper.removeCurrentlyOccupiedTargets(targetCollections);
		}
	}
	
	@Override
	public void clearSnappables()
	{
		snappables.clear();
	}
	
	@Override 
	public void clearTargets()
	{
		targetCollections.clear();
	}

	/**
	 * Draw simple snap debug info for all snappables and targets
	 * @param g
	 * @param render
	 */
	@Override
	public void drawSimpleSnapDebug(Graphics2D g, Render2D render) 
	{
		for (SimpleSnapper snap : snappables)
			snap.drawSimpleSnapDebug(g, render);
		for (SimpleSnapTargetCollection tar : targetCollections)
			tar.drawSimpleSnapDebug(g, render);
	}

	/**
	 * Gets a list of snap targets in all snap collections that match the given list of
	 * id
	 * @param targetIDs
	 */
	public List<Point3f> collectSnapTargetsForSnapID(List<String> targetIDs) 
	{
		List<Point3f> targets = new ArrayList<Point3f>();
		if (targetCollections != null)
		{
			for (SimpleSnapTargetCollection col : targetCollections)
			{
				targets.addAll(col.collectSnapTargetsForSnapID(targetIDs));
			}
		}
		return targets;
	}
	
	public static final SimpleSnapAspect getSnappingAspectForEntity(IceEntity entity)
	{
		SimpleSnapAspect trans = null;
		// The EntityObject's own getter wins. findAspect is the fallback when it returns null or
		// the entity is no EntityObject.
		if (entity instanceof EntityObject)
		{
			trans = ((EntityObject)entity).getSimpleSnappingAspect();
		}
		if (trans == null)
			trans = entity.findAspect(SimpleSnapAspect.class);
		return trans;
	}
	
	private SnappingEntityIterationAspect getSnappingIterationAspectForEntity(IceEntity entity) 
	{
		SnappingEntityIterationAspect trans = null;
		if (entity instanceof EntityObject)
		{
			trans = ((EntityObject)entity).getSnappingEntityIterationAspect();
		}
		if (trans == null)
			trans = entity.findAspect(SnappingEntityIterationAspect.class);
		return trans;
	}

	/**
	 * @return the targetCollections
	 */
	public Collection<SimpleSnapTargetCollection> getTargetCollections() 
	{
		// Returns the live collection, so changes made through it affect this manager.
		return targetCollections;
	}
	
	/**
	 * Gets a list of snap targets in all snap collections that match the given id
	 * @param targetID
	 */
	public List<SimpleSnapTargetPoint> collectSnapTargetsForID(String targetID)
	{
		List<SimpleSnapTargetPoint> targets = new ArrayList<SimpleSnapTargetPoint>();
		if (targetCollections != null)
		{
			for (SimpleSnapTargetCollection col : targetCollections)
			{
				targets.addAll(col.collectSnapTargetsForID(targetID));
			}
		}
		return targets;
	}
}
