/*
 * Coordinates simple snapping. It gathers snap targets from a target solution, one target
 * collection per top-level entity, and gathers the snappers that will move. Collecting targets
 * first fills targetCollections, then removes targets already taken by existing snappers and by
 * occupied spaces, so targets must be collected before any snap is calculated. calculateSnap asks
 * every snapper to snap against the collections and records which ones succeeded; the query
 * methods, the draw flag and undoLastSnap then read that state. Constructors and the initialize
 * overloads add to the existing collections rather than replacing them; clearSnappables and
 * clearTargets empty them.
 */
package net.lanmerex.icelib.main.snapping.simple;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.OptionNameConstants;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimplePointToPointSnapRule;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnappablesCollection;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;

public class SimpleSnapController implements BasicSnapController {

	/**
	 * The snappers that move, filled from a snappables solution, from given entities, or through
	 * addSimpleSnappable.
	 */
	protected Collection<SimpleSnapper> snappables;
	/**
	 * One collection per top-level target entity; every target-collecting pass appends to it.
	 */
	protected Collection<SimpleSnapTargetCollection> targetCollections;
	/**
	 * Null when the last calculateSnap found no snap; otherwise a new, empty result object.
	 */
	protected MovementAidResult snapResult = null;
	/**
	 * The snappers whose last calculateSnap succeeded, rebuilt on each call.
	 */
	protected List<SimpleSnapper> currentlySnappingSnappables;
	/**
	 * Raised by calculateSnap when a succeeding snapper asks to be drawn; lowered only by
	 * handleSnapDraw or setDrawSnappable.
	 */
	protected boolean drawSnappable = false;
	protected boolean allowReparentSnap = false;

	public SimpleSnapController() {
		snappables = new ArrayList<SimpleSnapper>();
		targetCollections = new ArrayList<SimpleSnapTargetCollection>();
		currentlySnappingSnappables = new ArrayList<SimpleSnapper>();
	}

	/**
	 * With updateSnapTargetTransforms false no targets are collected, so hasPotentialSnaps stays
	 * false until targets are added later.
	 */
	public SimpleSnapController(Solution targetSolution,
			Solution snappablesSolution, boolean generateSnapGroups,
			boolean updateSnapTargetTransforms) {
		this();

		if (updateSnapTargetTransforms) {
			collectSimpleSnapTargets(targetSolution, new ArrayList<EntityObject>());
		}

		collectSimpleSnappables(snappablesSolution, generateSnapGroups);
	}

	public SimpleSnapController(Solution targetSolution, Collection<EntityObject> entitiesToExclude, Solution snappablesSolution) {
		this();

		collectSimpleSnapTargets(targetSolution, entitiesToExclude);
		collectSimpleSnappables(snappablesSolution, true);

	}
	
	/**
	 * Add all simple snap targets from the target solution
	 * 
	 * @param targetSolution
	 */
	@Override
	public void collectSimpleSnapTargets(Solution targetSolution, Collection<EntityObject> entitiesToExclude) {
		// The groups must exist first, because both removal passes below work on targetCollections
		// as filled here.
		collectSimpleSnapTargetGroups(targetSolution, entitiesToExclude);
		
		Collection<SimpleSnapper> targetSnappables = new ArrayList<SimpleSnapper>();
		// Snappers already in the target solution are gathered only to find the targets they
		// occupy; they are never added to snappables.
		targetSolution.collectSimpleSnappables(targetSnappables, true);
		
		removeOccupiedSnapTargets(targetSnappables);
		
		Collection<SimpleOccupiedSnapSpace> occupiedSpaces = new ArrayList<SimpleOccupiedSnapSpace>();
		// Every occupied space is applied to every collection, so the work grows with the number
		// of spaces times the number of collections.
		targetSolution.collectSimpleOccupiedSpaces(occupiedSpaces, entitiesToExclude);
		
		for (SimpleSnapTargetCollection collection : targetCollections)
		{
			for (SimpleOccupiedSnapSpace space : occupiedSpaces)
			{
				space.removeCurrentlyOccupiedTargetSnapPoints(collection);
			}
		}
	}
	
	protected void collectSimpleSnapTargetGroups(Solution targetSolution,Collection<EntityObject> entitiesToExclude) {
		// An excluded solution contributes no groups, but the caller still runs the later passes.
		if (entitiesToExclude.contains(targetSolution))
		{
			return;
		}

		Iterable<IceEntity> children = targetSolution.getAspect(IceNodeAspect.class).getChildren();

		// Only EntityObject children produce a collection, and a collection is added even if its
		// entity contributes no targets.
		for (IceEntity entity : children) {
			if (entity instanceof EntityObject) {
				EntityObject topLevelTargetEntity = (EntityObject) entity;
				SimpleSnapTargetCollection collection = new SimpleSnapTargetCollection();
				topLevelTargetEntity.collectSimpleSnapTargets(collection, entitiesToExclude);
				targetCollections.add(collection);
			}
		}
	}

	/**
	 * Add all simple snappables from the snappables solution.
	 * 
	 * @param snappablesSolution
	 * @param generateSnapGroups
	 *            indicates that snap groups should be created, based on the
	 *            presence of snap group ids for selected items
	 */
	public void collectSimpleSnappables(Solution snappablesSolution, boolean generateSnapGroups) {
		// Groups are created first so that they are already in the solution's tree when its
		// snappers are collected.
		if (generateSnapGroups) {
			createSnapGroups(snappablesSolution);
		}

		snappablesSolution.collectSimpleSnappables(snappables, false);
	}

	public SimpleSnapController(Solution targetSolution, Collection<EntityObject> entitiesToExclude,
			Collection<EntityObject> snappableEntities) {
		this();

		collectSimpleSnapTargets(targetSolution, entitiesToExclude);

		// Snappers come straight from each given entity; no snap groups are created on this path.
		for (EntityObject snappableEntity : snappableEntities) {
			snappableEntity.collectSimpleSnappables(snappables, false);
		}

	}

	public SimpleSnapController(Solution solution) {
		this();

		collectSimpleSnapTargets(solution, new ArrayList<EntityObject>());
	}
	
	public void setAllowReparentSnap(boolean allowReparentSnap)
	{
		this.allowReparentSnap = allowReparentSnap;
	}

	@Override
	public void calculateSnap() {
		// State from the previous calculation is cleared first, so a call in which nothing snaps
		// leaves hasSomethingCurrentlySnapping false.
		snapResult = null;
		currentlySnappingSnappables.clear();

		// Every snapper is evaluated even after one succeeds, so several can snap in one call;
		// snapResult holds the object made for the last one that succeeded.
		for (SimpleSnapper snappable : snappables) {
			if (snappable.calculateSnap(targetCollections, allowReparentSnap)) {
				if (snappable.shouldDrawSnappable())
				{
					drawSnappable = true;
				}

				snapResult = new MovementAidResult();
				currentlySnappingSnappables.add(snappable);
			}
		}
	}

	@Override
	public void handleSnapDraw(Solution drawSolution, int drawMode, Ice2DRootNode rootNode) {
		// Draws the whole solution once per raised flag, then lowers the flag until a later
		// calculateSnap raises it again.
		if (snappableRequiresDraw()) {
			drawSolution.draw2D(drawMode, rootNode);
			setDrawSnappable(false);
		}
	}

	public boolean snappableRequiresDraw() {
		return drawSnappable;
	}

	public void setDrawSnappable(boolean drawSnappable) {
		this.drawSnappable = drawSnappable;
	}

	@Override
	public boolean hasPotentialSnaps() {
		return hasSnappables() && hasTargets();
	}

	@Override
	public boolean hasSnappables() {
		return snappables.size() > 0;
	}

	public boolean hasTargets() {
		// True as soon as any collection is non-empty; having no collections at all gives false.
		for (SimpleSnapTargetCollection target : targetCollections) {
			if (target.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This differs from hasPotentialSnaps by returning true only if
	 * calculateSnap() currently has something snapped.
	 * 
	 * @return
	 */
	@Override
	public boolean hasSomethingCurrentlySnapping() {
		return snapResult != null;
	}

	@Override
	public MovementAidResult getSnapResult() {
		return snapResult;
	}

	/**
	 * Returns true if a current snap belongs to this element.
	 * @param element
	 * @return
	 */
	public boolean hasSomethingCurrentlySnapping(TransformableEntity element, boolean allowEntityFlags) {
		// Every current snapper for the element overwrites result, so the last one decides. With
		// allowEntityFlags, a snapper counts only if its last point rule snapped to a terminating
		// target. For example, with two snappers for the element, the first terminating and the
		// second not, the answer is false.
		boolean result = false;
		for (SimpleSnapper snapper : currentlySnappingSnappables) {
			TransformableEntity entity = snapper.getEntity();
			
			if (entity.equals(element)) {
				result = true;
				
				if(allowEntityFlags)
				{
					result = false;
					SimplePointToPointSnapRule rule = snapper.getLastPointSnapRule();
					
					if(rule != null)
					{
						SimpleSnapTargetPoint target = rule.getToSnapTo();
						
						if(target != null && target.isTerminating())
						{
							result = true;
						}
					}
				}
				
			}
		}
		
		return result;
	}

	@Override
	public void undoLastSnap() {
		// Undo goes to every snapper, not only those currently snapping; snapResult and the
		// current list are left unchanged.
		for (SimpleSnapper snappable : snappables) {
			snappable.undoLastSnap();
		}
	}

	/**
	 * Returns the collection's add result, or false when snappables is null.
	 */
	public boolean addSimpleSnappable(SimpleSnapper snappable) {
		if (snappables != null) {
			return snappables.add(snappable);
		}
		return false;
	}

	/**
	 * Remove the targets that are currently occupied by the given snappables.
	 */
	public void removeOccupiedSnapTargets(Collection<SimpleSnapper> targetSnappables) {
		// Each snapper removes the targets it occupies from all collections, so targetCollections
		// must already be filled.
		for (SimpleSnapper snappable : targetSnappables) {
			snappable.removeCurrentlyOccupiedTargets(targetCollections);
		}
	}

	@Override
	public void clearSnappables() {
		snappables.clear();
	}

	@Override
	public void clearTargets()
	{
		targetCollections.clear();
	}

	@Override
	public void drawSimpleSnapDebug(Graphics2D g2, Render2D renderer2d) {
		for (SimpleSnapper snappable : snappables) {
			snappable.drawSimpleSnapDebug(g2, renderer2d);
		}

		for (SimpleSnapTargetCollection targetCollection : targetCollections) {
			targetCollection.drawSimpleSnapDebug(g2, renderer2d);
		}
	}

	/**
	 * Top-level EntityObjects with a non-null snap group id are bucketed by that id; entities
	 * without one are left alone. Each bucket becomes a SimpleSnapGroup added to the solution,
	 * even a bucket holding a single entity.
	 */
	protected static void createSnapGroups(Solution solution) {
		//collect simple snap groups by id
		Map<String, Collection<EntityObject>> groups = new HashMap<String, Collection<EntityObject>>();
		for (IceEntity entity : solution.getAspect(IceNodeAspect.class).getChildren()) {
			if (entity instanceof EntityObject) {
				EntityObject topLevelEntity = (EntityObject) entity;

				String snapGroupID = topLevelEntity.getSnapGroupID();

				if (snapGroupID != null) {
					Collection<EntityObject> entities = groups.get(snapGroupID);

					if (entities == null) {
						entities = new ArrayList<EntityObject>();
						groups.put(snapGroupID, entities);
					}

					entities.add(topLevelEntity);
				}
			}
		}

		//create any applicable groups
		for (String snapID : groups.keySet()) {
			Collection<EntityObject> entities = groups.get(snapID);
			SimpleSnapGroup snapGroup = createSnapGroup(snapID, entities);
			solution.addToTree(snapGroup);
			// Dimensions are computed only after the group holds its children, because they come
			// from the children's extreme points.
			snapGroup.calculateDimensionsAndCenterPoint();
		}
	}

	protected static SimpleSnapGroup createSnapGroup(String snapID, Collection<EntityObject> entities) {
		// Every group gets the same fixed id string; groups are told apart by their group id.
		SimpleSnapGroup snapGroup = new SimpleSnapGroup("Simple Snap Group",
				Solution.getWorldTypes().get(TypeNameConstants.SIMPLE_SNAP_GROUP_TYPE),
				Solution.getWorldOptions().get(OptionNameConstants.SIMPLE_SNAP_GROUP));
		snapGroup.setGroupID(snapID);

		for (EntityObject entity : entities) {
			snapGroup.addToTree(entity);
		}

		return snapGroup;
	}

	/**
	 * Concatenates each collection's matches in collection order; duplicates across collections
	 * are kept.
	 */
	public List<Point3f> collectSnapTargetsForSnapID(List<String> allowedIDs)
	{
		List<Point3f> snapTargets = new ArrayList<>();
		
		if(targetCollections != null)
		{
			for(SimpleSnapTargetCollection collection : targetCollections)
			{
				snapTargets.addAll(collection.collectSnapTargetsForSnapID(allowedIDs));
			}
		}
		
		return snapTargets;
	}
	
	public List<SimpleSnapTargetPoint> collectSnapTargetsForID(String iceId)
	{
		List<SimpleSnapTargetPoint> snapTargets = new ArrayList<>();
		
		if(targetCollections != null)
		{
			for(SimpleSnapTargetCollection collection : targetCollections)
			{
				snapTargets.addAll(collection.collectSnapTargetsForID(iceId));
			}
		}
		
		return snapTargets;
	}

	/**
	 * Unlike the matching constructor, this adds to whatever targets and snappables are already
	 * held.
	 */
	@Override
	public void initialize(Solution targetSolution, Solution snappablesSolution, boolean generateSnapGroups, boolean updateSnapTargetTransforms)
	{
		if (updateSnapTargetTransforms) {
			collectSimpleSnapTargets(targetSolution, new ArrayList<EntityObject>());
		}

		collectSimpleSnappables(snappablesSolution, generateSnapGroups);
	}
	
	@Override
	public void initialize(Solution targetSolution, Collection<EntityObject> entitiesToExclude, Solution snappablesSolution)
	{
		collectSimpleSnapTargets(targetSolution, entitiesToExclude);
		collectSimpleSnappables(snappablesSolution, true);
	}
	
	@Override
	public void initialize(Solution targetSolution, Collection<EntityObject> entitiesToExclude, Collection<EntityObject> snappableEntities)
	{
		collectSimpleSnapTargets(targetSolution, entitiesToExclude);

		for (EntityObject snappableEntity : snappableEntities) {
			snappableEntity.collectSimpleSnappables(snappables, false);
		}
	}

	/**
	 * Stops at the first snapper whose collection reports reparent snappables; snappers without a
	 * collection are skipped.
	 */
	public boolean hasReparentSnappables() {
		boolean hasReparentSnappable = false;
		
		for(SimpleSnapper snapper : snappables)
		{
			SimpleSnappablesCollection collection = snapper.getSnappablesCollection();
			
			if(collection != null)
			{
				if(collection.hasReparentSnappables())
				{
					hasReparentSnappable = true;
					break;
				}
			}
		}
		
		return hasReparentSnappable;
	}
}
