/*
 * Keeps one entity's snap rules, split into point-to-point, point-to-line and point-to-plane kinds
 * inside a SimpleSnappablesCollection. It snaps the entity by trying those kinds in that fixed
 * order and stops at the first kind that succeeds. The add overloads build rules bound to the
 * entity; the shorter forms forward default flags to the longer ones. A snap run first filters the
 * target collections through every rule. Each try method then ranks candidates, stores the chosen
 * rule in that kind's last-snap field, records the entity's position and completes the snap. Undo
 * and merging read the stored rules.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleSnapTarget;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPlane;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class SimpleTransformableEntitySnapper implements SimpleSnapper
{
	/**
	 * The entity handed to every rule this snapper builds; the debug drawing also marks its
	 * geometric centre and base point.
	 */
	protected TransformableEntity entity;
	/**
	 * Rules grouped by kind. Each add overload ends by adding one new rule here, and the snap,
	 * merge, occupancy and debug methods iterate its three lists.
	 */
	protected SimpleSnappablesCollection snappables = new SimpleSnappablesCollection();

	/**
	 * Rule chosen by the latest point-to-point try. It stays set after that try returns, whether
	 * or not completeSnap succeeded, until an undo clears it; getLastPointSnapRule exposes it.
	 */
	protected SimplePointToPointSnapRule lastPointToPointSnap;

	/**
	 * Same role for the point-to-line kind, except that a try which finds no candidate does not
	 * overwrite it.
	 */
	protected SimplePointToLineSnapRule lastPointToLineSnap;

	/**
	 * Same role for the point-to-plane kind, with the same no-overwrite behaviour as the line
	 * field.
	 */
	protected SimplePointToPlaneSnapRule lastPointToPlaneSnap;

	public SimpleTransformableEntitySnapper(TransformableEntity entity)
	{
		super();
		this.entity = entity;
	}

	/**
	 * Passes the weight with a null alignment vector. The _3DRot variants do the reverse, passing
	 * a null weight and the alignment vector, so every rule built here gets exactly one of the
	 * two.
	 */
	@Override
	public void addPointToPointSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToPointSnapRule(new SimplePointToPointSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}
	
	/**
	 * Rotation variant: the weight slot is null and pointToAlign fills the vector slot of the same
	 * constructor.
	 */
	@Override
	public void addPointToPointSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToPointSnapRule(new SimplePointToPointSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				pointToAlign,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}

	/**
	 * Defaults checkAvailability to false.
	 */
	@Override
	public void addPointToPointSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse)
	{
		addPointToPointSnapRule(
			label,
			pointToSnap,
			defaultWeight,
			maxSnapDistance,
			useDefaultSnapWeight,
			inverse,
			false);
	}

	/**
	 * Defaults checkAvailability to false, like the weighted six-argument form.
	 */
	public void addPointToPointSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse)
	{
		addPointToPointSnapRule_3DRot(
			label,
			pointToSnap,
			pointToAlign,
			maxSnapDistance,
			useDefaultSnapWeight,
			inverse,
			false);
	}

	/**
	 * Defaults inverse to false, and through the six-argument form checkAvailability to false as
	 * well.
	 */
	@Override
	public void addPointToPointSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToPointSnapRule(
			label,
			pointToSnap,
			defaultWeight,
			maxSnapDistance,
			useDefaultSnapWeight,
			false);
	}

	/**
	 * Defaults inverse to false, then checkAvailability to false through the six-argument rotation
	 * form.
	 */
	@Override
	public void addPointToPointSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToPointSnapRule_3DRot(
			label,
			pointToSnap,
			pointToAlign,
			maxSnapDistance,
			useDefaultSnapWeight,
			false);
	}

	@Override
	public void addPointToLineSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToLineSnapRule(new SimplePointToLineSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}

	@Override
	public void addPointToLineSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToLineSnapRule(new SimplePointToLineSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				pointToAlign,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}

	/**
	 * Passes false for both inverse and checkAvailability straight to the seven-argument form.
	 */
	@Override
	public void addPointToLineSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToLineSnapRule(
			label,
			pointToSnap,
			defaultWeight,
			maxSnapDistance,
			useDefaultSnapWeight,
			false,
			false);
	}

	@Override
	public void addPointToLineSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToLineSnapRule_3DRot(
			label,
			pointToSnap,
			pointToAlign,
			maxSnapDistance,
			useDefaultSnapWeight,
			false,
			false);
	}

	/**
	 * Defaults useDefaultSnapWeight to true, so the chain ends with inverse and checkAvailability
	 * both false.
	 */
	@Override
	public void addPointToLineSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance)
	{
		addPointToLineSnapRule(label, pointToSnap, defaultWeight, maxSnapDistance, true);
	}

	/**
	 * Forwards with inverse and checkAvailability both false.
	 */
	@Override
	public void addPointToPlaneSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToPlaneSnapRule(
			label,
			pointToSnap,
			defaultWeight,
			maxSnapDistance,
			useDefaultSnapWeight,
			false,
			false);
	}

	@Override
	public void addPointToPlaneSnapRule(
		String label,
		Point3f pointToSnap,
		Float defaultWeight,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToPlaneSnapRule(new SimplePointToPlaneSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}

	/**
	 * Forwards with inverse and checkAvailability both false.
	 */
	@Override
	public void addPointToPlaneSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight)
	{
		addPointToPlaneSnapRule_3DRot(
			label,
			pointToSnap,
			pointToAlign,
			maxSnapDistance,
			useDefaultSnapWeight,
			false,
			false);
	}

	@Override
	public void addPointToPlaneSnapRule_3DRot(
		String label,
		Point3f pointToSnap,
		Vector3f pointToAlign,
		float maxSnapDistance,
		boolean useDefaultSnapWeight,
		boolean inverse,
		boolean checkAvailability)
	{
		snappables.addPointToPlaneSnapRule(new SimplePointToPlaneSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				pointToAlign,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability));
	}

	/**
	 * Returns true as soon as one kind snaps. Because createResult is false here, a try signals
	 * success with an empty MovementAidResult, and only null versus non-null is tested.
	 */
	@Override
	public boolean calculateSnap(
		Collection<SimpleSnapTargetCollection> targetCollections,
		boolean checkSnapRegister)
	{
		Collection<SimpleSnapTargetCollection> filteredCollections = filterTargetCollections(targetCollections);

		//Cascade the point to point snaps.
		if(tryPointToPointSnap(filteredCollections, checkSnapRegister, false) != null)
			return true;

		//Cascade the point to line snaps.
		if(tryPointToLineSnap(filteredCollections, checkSnapRegister, false) != null)
			return true;

		//Cascade point to plane snaps.
		if(tryPointToPlaneSnap(filteredCollections, checkSnapRegister, false) != null)
			return true;

		//No snap has occurred, return false
		return false;
	}

	/**
	 * Runs the same cascade as calculateSnap, but each try returns the rule's own
	 * completeSnapWithResult value. checkSnapRegister is passed as false because that path never
	 * reads it.
	 */
	@Override
	public MovementAidResult calculateSnapWithResult(Collection<SimpleSnapTargetCollection> targetCollections)
	{
		Collection<SimpleSnapTargetCollection> filteredCollections = filterTargetCollections(targetCollections);

		MovementAidResult result;

		//Cascade the point to point snaps.
		result = tryPointToPointSnap(filteredCollections, false, true);
		if(result != null)
			return result;

		//Cascade the point to line snaps
		result = tryPointToLineSnap(filteredCollections, false, true);
		if(result != null)
			return result;

		//Cascade the point to plane snaps
		result = tryPointToPlaneSnap(filteredCollections, false, true);
		if(result != null)
			return result;

		//No snap has occurred, return null
		return null;
	}

	/**
	 * Rules of all three kinds, taken point then line then plane, append the collections they
	 * accept into one shared list. The try methods therefore all search this combined output, not
	 * per-kind subsets.
	 */
	public Collection<SimpleSnapTargetCollection> filterTargetCollections(
			Collection<SimpleSnapTargetCollection> targetCollections)
	{
		Collection<SimplePointSnapRule> simpleSnapPRules = new ArrayList<>();
		simpleSnapPRules.addAll(snappables.getPointSnaps());
		simpleSnapPRules.addAll(snappables.getLineSnaps());
		simpleSnapPRules.addAll(snappables.getPlaneSnaps());
		
		Collection<SimpleSnapTargetCollection> filteredCollection = new ArrayList<>();
		
		for(SimplePointSnapRule rule : simpleSnapPRules) {
			rule.filterTargetCollections(targetCollections, filteredCollection);
		}
		
		return filteredCollection;
	}

	/**
	 * Restores the entity through each stored rule that is set, in point, line, plane order. It
	 * clears each field, so a second call does nothing.
	 */
	@Override
	public void undoLastSnap()
	{
		if(lastPointToPointSnap != null)
		{
			lastPointToPointSnap.returnEntitiesPosition();
			lastPointToPointSnap = null;
		}

		if(lastPointToLineSnap != null)
		{
			lastPointToLineSnap.returnEntitiesPosition();
			lastPointToLineSnap = null;
		}
		
		if(lastPointToPlaneSnap != null)
		{
			lastPointToPlaneSnap.returnEntitiesPosition();
			lastPointToPlaneSnap = null;
		}
	}

	/**
	 * With useBackupSnap false, the stored rules are only forgotten and the entity keeps its
	 * snapped position; with true, it behaves like the no-argument form.
	 */
	@Override
	public void undoLastSnap(boolean useBackupSnap)
	{
		if(lastPointToPointSnap != null)
		{
			if (useBackupSnap)
			{
				lastPointToPointSnap.returnEntitiesPosition();
			}
			lastPointToPointSnap = null;
		}

		if(lastPointToLineSnap != null)
		{
			if (useBackupSnap)
			{
				lastPointToLineSnap.returnEntitiesPosition();
			}
			lastPointToLineSnap = null;
		}

		if(lastPointToPlaneSnap != null)
		{
			if (useBackupSnap)
			{
				lastPointToPlaneSnap.returnEntitiesPosition();
			}
			lastPointToPlaneSnap = null;
		}
	}

	@SuppressWarnings("unchecked")
	private MovementAidResult tryPointToPointSnap(
			Collection<SimpleSnapTargetCollection> targetCollections,
			boolean checkSnapRegister,
			boolean createResult)
	{
		// Candidates are kept ordered by the Float key each rule's preSnap supplies, gathered
		// across all collections' world-space points.
		SortedCollection<Float, Pair<SimplePointToPointSnapRule, SimpleSnapTargetPoint>> results = new SortedCollection<Float, Pair<SimplePointToPointSnapRule, SimpleSnapTargetPoint>>();

		for(SimpleSnapTargetCollection targetCollection : targetCollections)
		{
			//Start looping through the rules to see which one performs best
			for(SimplePointToPointSnapRule snapRule : snappables.getPointSnaps())
				snapRule.preSnap(targetCollection.getWorldSpaceSnapPoints(), results);	
		}

		// The line and plane tries take the first entry, but this one takes the entry at the index
		// Render2D.getSnapScrollThrough() returns, so that render setting decides which ranked
		// candidate is applied. The raw Pair cast is why unchecked warnings are suppressed.
		Pair<SimplePointSnapRule, SimpleSnapTarget> result = (Pair) results.getValueAt(Render2D.getSnapScrollThrough());

		if(result == null)
			return null;

		// Assigned before the null check, so a candidate with no rule clears the stored field.
		lastPointToPointSnap = (SimplePointToPointSnapRule)result.first;
		
		if(lastPointToPointSnap == null)
			return null;
		
		// The target must be set and the position recorded before completing, so that undo can put
		// the entity back where it was before this snap.
		lastPointToPointSnap.setToSnapTo((SimpleSnapTargetPoint)result.second);
		lastPointToPointSnap.recordEntitiesPosition();
		
		if (createResult)
			return lastPointToPointSnap.completeSnapWithResult();
		
		// A false completeSnap gives null, which lets calculateSnap move on to the next kind.
		if(lastPointToPointSnap.completeSnap(checkSnapRegister))
			return new MovementAidResult();
		return null;
	}

	@SuppressWarnings("unchecked")
	private MovementAidResult tryPointToLineSnap(
			Collection<SimpleSnapTargetCollection> targetCollections,
			boolean checkSnapRegister,
			boolean createResult)
	{
		// Each candidate pairs a line rule with a target line and a point, and is ordered by its
		// Float key.
		SortedCollection<Float, Pair<SimplePointToLineSnapRule, Pair<SimpleSnapTargetLine, Point3f>>> results = new SortedCollection<Float, Pair<SimplePointToLineSnapRule, Pair<SimpleSnapTargetLine, Point3f>>>();

		//Collect point to line snaps
		for(SimpleSnapTargetCollection targetCollection : targetCollections)
		{
			//Start looping through the rules to see which one performs best
			for(SimplePointToLineSnapRule snapRule : snappables.getLineSnaps())
				snapRule.preSnap(targetCollection.getWorldSpaceSnapLines(), results);
		}
		
		// Always the first-ranked candidate; there is no scroll-through selection for lines.
		Pair<SimplePointToLineSnapRule, Pair<SimpleSnapTargetLine, Point3f>> result = results.getFirstValue();
		
		// Only a candidate that carries a rule replaces the stored field. The line and its point
		// are handed to the rule together.
		if(result != null && result.first != null)
		{
			result.first.setToSnapTo(result.second);
			lastPointToLineSnap = result.first;
		}
		
		//If no snap was made then return null.
		if(lastPointToLineSnap == null)
			return null;
		
		
		// Recorded after the target is chosen and before completing, as with point snaps, so that
		// undo has the pre-snap position.
		lastPointToLineSnap.recordEntitiesPosition();
		if (createResult)
			return lastPointToLineSnap.completeSnapWithResult();
		
		if(lastPointToLineSnap.completeSnap(checkSnapRegister))
			return new MovementAidResult();
		return null;
	}

	@SuppressWarnings("unchecked")
	private MovementAidResult tryPointToPlaneSnap(
			Collection<SimpleSnapTargetCollection> targetCollections,
			boolean checkSnapRegister,
			boolean createResult)
	{
		// Plane candidates are ordered by each rule's Float key across all collections'
		// world-space planes.
		SortedCollection<Float, Pair<SimplePointToPlaneSnapRule, SimpleSnapTargetPlane>> results = new SortedCollection<Float, Pair<SimplePointToPlaneSnapRule, SimpleSnapTargetPlane>>();

		//Collect point to plane snaps
		for(SimpleSnapTargetCollection targetCollection : targetCollections)
		{
			//Loop through the point to plane rules
			for(SimplePointToPlaneSnapRule snapRule : snappables.getPlaneSnaps())
				snapRule.preSnap(targetCollection.getWorldSpaceSnapPlanes(), results);
		}
		
		// Always the first-ranked plane candidate.
		Pair<SimplePointToPlaneSnapRule, SimpleSnapTargetPlane> result = results.getFirstValue();
		
		if(result != null && result.first != null)
		{
			result.first.setToSnapTo(result.second);
			lastPointToPlaneSnap = result.first;
		}
		
		//If no snap was made then return null.
		if(lastPointToPlaneSnap == null)
			return null;
		
		
		lastPointToPlaneSnap.recordEntitiesPosition();
		if (createResult)
			return lastPointToPlaneSnap.completeSnapWithResult();
		
		if(lastPointToPlaneSnap.completeSnap(checkSnapRegister))
			return new MovementAidResult();
		return null;
	}

	/**
	 * Only point-to-point rules take part. Each filters the given collections into its own fresh
	 * list, then removes its occupied targets from those collections' world-space snap points.
	 */
	@Override
	public void removeCurrentlyOccupiedTargets(Collection<SimpleSnapTargetCollection> targetCollections)
	{
		//Loop through the point rules
		for(SimplePointToPointSnapRule pRule : snappables.getPointSnaps())
		{
			Collection<SimpleSnapTargetCollection> resultCollection = new ArrayList<>();
			//Filter target collection
			pRule.filterTargetCollections(targetCollections, resultCollection);
			
			//Have the rule remove its current snaps.
			for(SimpleSnapTargetCollection collection : resultCollection)
				pRule.removeCurrentlyOccupiedTargets(collection.getWorldSpaceSnapPoints());
		}
	}
	
	@Override
	public Vector<SimpleSnapTarget> CollectOccupiedTargets(Solution solution)
	{
		//Collect all the snap targets in the scene
		SimpleSnapTargetCollection collectedTargets = new SimpleSnapTargetCollection();
		// Targets come from the whole solution rather than from filtered collections, so occupancy
		// is checked against every target the solution collects.
		solution.collectSimpleSnapTargets(collectedTargets, new Vector<>());

		//Loop through the snap rules
		Vector<SimpleSnapTarget> result = new Vector<SimpleSnapTarget>();
		
		// Point rules report their own occupied points from the collected world-space points.
		for(SimplePointToPointSnapRule snapRule : snappables.getPointSnaps())
			result.addAll(snapRule.CollectOccupiedTargets(collectedTargets.getWorldSpaceSnapPoints()));
		
		// Line rules report only their current target line, and only when the rule reports that
		// line as occupied.
		for(SimplePointToLineSnapRule snapRule : snappables.getLineSnaps())
		{
			Pair<SimpleSnapTargetLine, Point3f> target = snapRule.getToSnapTo();
			if(target != null && target.first != null && snapRule.isTargetOccupied(target.first))
				result.add(target.first);
		}
		
		for(SimplePointToPlaneSnapRule snapRule : snappables.getPlaneSnaps())
		{
			// null when no plane in the scene has the rule's key
			Collection<SimpleSnapTargetPlane> planes = snapRule.CollectOccupiedTargets(collectedTargets.getWorldSpaceSnapPlanes());
			if(planes != null)
				result.addAll(planes);
		}
		
		return result;
	}

	/**
	 * Merges every snap rule of this snapper, including the last applied ones, into the given snapper.
	 */
	@Override
	public void mergeSnappingForEntity(SimpleSnapper snapperToMerge)
	{
		for(SimplePointSnapRule pRule : snappables.getLineSnaps())
			pRule.mergeRuleForEntity(snapperToMerge);
		
		for(SimplePointSnapRule pRule : snappables.getPointSnaps())
			pRule.mergeRuleForEntity(snapperToMerge);

		for(SimplePointSnapRule pRule : snappables.getPlaneSnaps())
			pRule.mergeRuleForEntity(snapperToMerge);
		
		if(lastPointToPointSnap != null)
			lastPointToPointSnap.mergeRuleForEntity(snapperToMerge);
		
		if(lastPointToLineSnap != null)
			lastPointToLineSnap.mergeRuleForEntity(snapperToMerge);
		
		if(lastPointToPlaneSnap != null)
			lastPointToPlaneSnap.mergeRuleForEntity(snapperToMerge);
	}


	@Override
	public TransformableEntity getEntity()
	{
		return entity;
	}


	@Override
	public SimpleSnappablesCollection getSnappablesCollection()
	{
		return snappables;
	}

	/**
	 * Only point-to-point rules draw debug output. The entity's geometric centre is then marked
	 * "GC" in blue and its base point "BP" in red.
	 */
	@Override
	public void drawSimpleSnapDebug(Graphics2D g, Render2D render)
	{
		for(SimplePointToPointSnapRule rule : snappables.getPointSnaps())
			rule.drawSimpleSnapDebug(g, render);
		
		render.drawPointDebug(g, "GC", entity.getGeometricCenterPointWorld(), Color.BLUE);
		render.drawPointDebug(g, "BP", entity.getBasePointWorldSpace(), Color.RED);
	}

	/**
	 * Always false for this snapper.
	 */
	@Override
	public boolean shouldDrawSnappable()
	{
		return false;
	}

	/**
	 * Only the point-to-point stored rule is exposed; the line and plane ones have no getter here.
	 */
	@Override
	public SimplePointToPointSnapRule getLastPointSnapRule()
	{
		return lastPointToPointSnap;
	}
	
	/**
	 * keepOffset and offsetAmount go straight to the rule's longer constructor. As in the shorter
	 * forms, the _3DRot overloads set the weight to null and the plain ones set the vector to
	 * null.
	 */
	@Override
	public void addPointToPlaneSnapRule_3DRot(
			String label, 
			Point3f pointToSnap, 
			Vector3f pointToAlign, 
			float maxSnapDistance, 
			boolean useDefaultSnapWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToPlaneSnapRule(new SimplePointToPlaneSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				pointToAlign,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}

	@Override
	public void addPointToPlaneSnapRule(
			String label, 
			Point3f pointToSnap, 
			Float defaultWeight, 
			float maxSnapDistance, 
			boolean useDefaultWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToPlaneSnapRule(new SimplePointToPlaneSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}
	
	/**
	 * The falseKeptRotationVector argument fills the same vector slot that pointToAlign fills in
	 * the shorter rotation forms.
	 */
	@Override
	public void addPointToPointSnapRule_3DRot(
			String label, 
			Point3f pointToSnap, 
			Vector3f falseKeptRotationVector, 
			float maxSnapDistance, 
			boolean useDefaultSnapWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToPointSnapRule(new SimplePointToPointSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				falseKeptRotationVector,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}
	
	@Override
	public void addPointToPointSnapRule(
			String label, 
			Point3f pointToSnap, 
			Float defaultWeight, 
			float maxSnapDistance, 
			boolean useDefaultWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToPointSnapRule(new SimplePointToPointSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}
	
	@Override
	public void addPointToLineSnapRule_3DRot(
			String label, 
			Point3f pointToSnap, 
			Vector3f falseKeptRotationVector, 
			float maxSnapDistance, 
			boolean useDefaultSnapWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToLineSnapRule(new SimplePointToLineSnapRule(
				entity,
				label,
				pointToSnap,
				null,
				falseKeptRotationVector,
				maxSnapDistance,
				useDefaultSnapWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}
	
	@Override
	public void addPointToLineSnapRule(
			String label, 
			Point3f pointToSnap, 
			Float defaultWeight, 
			float maxSnapDistance, 
			boolean useDefaultWeight, 
			boolean inverse,
			boolean checkAvailability, 
			boolean keepOffset, 
			float offsetAmount)
	{
		snappables.addPointToLineSnapRule(new SimplePointToLineSnapRule(
				entity,
				label,
				pointToSnap,
				defaultWeight,
				null,
				maxSnapDistance,
				useDefaultWeight,
				inverse,
				checkAvailability,
				keepOffset,
				offsetAmount));
	}
}
