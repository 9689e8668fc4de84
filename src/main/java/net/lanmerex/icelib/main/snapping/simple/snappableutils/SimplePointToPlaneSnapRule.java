/*
 * Snaps a transformable entity's local snap point onto plane targets registered under the rule's
 * snap key. preSnap scores each in-range target by distance plus a rotation term and adds only the
 * first entry of its own sorted scores to the shared candidate collection; it never sets toSnapTo.
 * completeSnap and completeSnapWithResult therefore do nothing until setToSnapTo supplies a
 * target, and then route to doSnap. doSnap changes position only along the parent's z axis, and
 * either applies the move or just reports it in a MovementAidResult. The occupancy helpers filter
 * or collect targets whose plane already holds the snap point with matching rotation.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPlane;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class SimplePointToPlaneSnapRule extends SimplePointSnapRule
{
	/**
	 * Target used by completeSnap; preSnap does not assign it, so it stays null until setToSnapTo
	 * is called, and completion then returns null or false.
	 */
	private SimpleSnapTargetPlane toSnapTo;
	
	public SimplePointToPlaneSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint,
	        Float rotation, Vector3f rotationVector, float minSnapDistance, boolean onlyDo2DDistanceCheck,
	        boolean onlyDo2DSnap, boolean doReparent)
	{
		super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck,
		        onlyDo2DSnap, doReparent);
	}

	public void setToSnapTo(SimpleSnapTargetPlane toSnapTo)
    {
	    this.toSnapTo = toSnapTo;
    }

	public SimpleSnapTargetPlane getToSnapTo()
    {
	    return toSnapTo;
    }

	public SimplePointToPlaneSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint,
	        Float rotation, Vector3f rotationVector, float minSnapDistance, boolean onlyDo2DDistanceCheck,
	        boolean onlyDo2DSnap, boolean doReparent, boolean terminating, float rotationDiffTolerance)
	{
		super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck,
		        onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
	}
	
	/**
	 * Only targets stored under this rule's snapKey are scored; if the map has no entry for the
	 * key, snapCandidates is left untouched.
	 */
	public void preSnap(Map<String, Collection<SimpleSnapTargetPlane>> snapTargets,
	        SortedCollection<Float, Pair<SimplePointToPlaneSnapRule, SimpleSnapTargetPlane>> snapCandidates)
	{
		Collection<SimpleSnapTargetPlane> theTargets = snapTargets.get(snapKey);
		if (theTargets != null)
		{
			// Scores for this rule only, keyed by quality; only its first entry is passed on, so
			// each call adds at most one pair for this rule.
			SortedCollection<Float, SimpleSnapTargetPlane> snappables = new SortedCollection<Float, SimpleSnapTargetPlane>();
			for (SimpleSnapTargetPlane theTarget : theTargets)
			{
				
				// The snap location is recomputed per target because it depends on that target's
				// scalar rotation and rotation vector.
				Point3f wsSnapLoc = getWorldSpaceSnapLocation(localSnapPoint, rotation,
				        theTarget.getWorldSpaceSnapRotation(), rotationVector,
				        theTarget.getWorldSpaceSnapRotationVector());
				
				Point3f wsPoint3fToSnap = theTarget.getWorldSpaceSnapPoint();
				
				float distance;
				// The 2D check drops z from both points: (0,0,0) against (3,4,10) measures 5
				// instead of about 11.18.
				if (onlyDo2DDistanceCheck)
				{
					distance = new Point3f(wsPoint3fToSnap.x, wsPoint3fToSnap.y, 0)
					        .distance(new Point3f(wsSnapLoc.x, wsSnapLoc.y, 0));
				}
				else
				{
					distance = wsPoint3fToSnap.distance(wsSnapLoc);
				}
				
				// The comparison is strict, so a target exactly at minSnapDistance is rejected.
				if (distance < minSnapDistance)
				{
					float rotAddition = getRotationQualityAddition(theTarget.getWorldSpaceSnapRotation(),
					        theTarget.getWorldSpaceSnapRotationVector());
					if (passRotDiffCheck(rotAddition))
					{
						// Quality adds the rotation term to the distance, e.g. distance 2 and
						// addition 0.5 give 2.5.
						float quality = distance + rotAddition;
						snappables.add(quality, theTarget);
					}
				}
			}
			
			SimpleSnapTargetPlane bestTarget = snappables.getFirstValue();
			Float bestQuality = snappables.getFirstKey();
			// A null first key means no target was stored, and then nothing is added.
			if (bestQuality != null)
				snapCandidates.add(bestQuality, new Pair<SimplePointToPlaneSnapRule, SimpleSnapTargetPlane>(this,
				        bestTarget));
		}
	}
	
	/**
	 * Moves the entity (movePositions true) and reports success as a non-null result.
	 */
	@Override
	public boolean completeSnap(boolean doReparent)
	{
		MovementAidResult result = completeSnap(doReparent, true);
		if (result != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Computes the same result without moving the entity and with reparenting off.
	 */
	@Override
	public MovementAidResult completeSnapWithResult()
	{
		return completeSnap(false, false);
	}
	
	/**
	 * doReparent only decides whether the target's creator or null is passed on as newParent.
	 */
	private MovementAidResult completeSnap(boolean doReparent, boolean movePositions)
	{
		if (toSnapTo != null)
		{
			return doSnap(toSnapTo.getWorldSpaceSnapRotation(), toSnapTo.getWorldSpaceSnapRotationVector(),
			        toSnapTo.getWorldSpaceSnapPoint(), doReparent ? toSnapTo.getCreator() : null, movePositions);
		}
		return null;
	}
	
	/**
	 * The four-argument form always moves positions.
	 */
	@Override
	public MovementAidResult doSnap(Float targetWSSnapRot, Vector3f targetWSSnapRotationVector,
	        Point3f targetWSSnapPoint, EntityObject newParent)
	{
		return doSnap(targetWSSnapRot, targetWSSnapRotationVector, targetWSSnapPoint, newParent, true);
	}
	
	@Override
	public MovementAidResult doSnap(Float targetWSSnapRot, Vector3f targetWSSnapRotationVector,
	        Point3f targetWSSnapPoint, EntityObject newParent, boolean movePositions)
	{
		Solution solution = entity.getSolution();
		EntityObject currentParent = entity.getParentEntity();
		// Without both a solution and a parent the entity is left unchanged and null is returned.
		if (solution != null && currentParent != null)
		{
			// Stays zero when neither rotation branch below applies.
			Vector3f rotMoved = new Vector3f(0, 0, 0);
			if (rotation != null && targetWSSnapRot != null)
			{
				// Scalar rotation is a z-axis turn, so only the z component carries it.
				rotMoved.z = calculateNewRotation(targetWSSnapRot, movePositions);
			}
			
			// With both scalar and vector rotation set, this branch runs second; in preview mode
			// it replaces rotMoved, discarding the z value set above.
			if (rotationVector != null && targetWSSnapRotationVector != null)
			{
				if (movePositions)
				{
					entity.setRotationVectorCloserToSnapTarget(targetWSSnapRotationVector, rotationVector);
				}
				else
				{
					rotMoved = entity.getRotationVectorDelta(targetWSSnapRotationVector, rotationVector);
				}
			}
			
			// Both points go into the parent's space, so the offset they give is in parent
			// coordinates; startPoint is then read as that offset.
			Point3f startPoint = MathUtilities.convertSpaces(localSnapPoint, entity, currentParent);
			Point3f endPoint = MathUtilities.convertSpaces(targetWSSnapPoint, solution, currentParent);
			MathUtilities.point3fSubtract(startPoint, endPoint);
			
			// only the z offset is applied when snapping to a plane
			if (movePositions)
			{
				// Only the z offset is applied: an offset z of 3 moves the base point by -3 along
				// z.
				entity.translateBasePoint(0, 0, -startPoint.z, false);
				// Recalculates after the move so later reads of the entity's positions reflect it.
				entity.calculate();
			}
			// The same z translation is reported whether or not it was applied, together with the
			// rotation change and a copy of the target point in parent space.
			return new MovementAidResult(new Vector3f(0, 0, -startPoint.z), rotMoved, new Point3f(endPoint));
		}
		return null;
	}
	
	/**
	 * The map entry for the key is replaced by a new Vector of unoccupied targets; the old
	 * collection itself is not changed.
	 */
	public void removeCurrentlyOccupiedTargets(Map<String, Collection<SimpleSnapTargetPlane>> snapTargets)
	{
		Collection<SimpleSnapTargetPlane> theTargets = snapTargets.get(snapKey);
		if (theTargets != null)
		{
			Collection<SimpleSnapTargetPlane> filteredTargets = new Vector<SimpleSnapTargetPlane>();
			for (SimpleSnapTargetPlane theTarget : theTargets)
			{
				if (!isTargetOccupied(theTarget))
					filteredTargets.add(theTarget);
			}
			snapTargets.put(snapKey, filteredTargets);
		}
	}
	
	/**
	 * Returns null when the key is absent, but an empty collection when the key is present and no
	 * target is occupied.
	 */
	public Collection<SimpleSnapTargetPlane> CollectOccupiedTargets(
	        Map<String, Collection<SimpleSnapTargetPlane>> snapTargets)
	{
		Collection<SimpleSnapTargetPlane> theTargets = snapTargets.get(snapKey);
		Collection<SimpleSnapTargetPlane> foundTargets = new Vector<SimpleSnapTargetPlane>();
		if (theTargets != null)
		{
			for (SimpleSnapTargetPlane theTarget : theTargets)
			{
				if (isTargetOccupied(theTarget))
					foundTargets.add(theTarget);
			}
			return foundTargets;
		}
		return null;
	}
	
	/**
	 * Occupied means the entity's world-space snap point lies on the target's plane and the
	 * rotations match: scalar rotations compare world rotation plus the rule offset through
	 * Rotation equality, vector rotations go to the entity, and with no rotation data on both
	 * sides, lying on the plane is enough.
	 */
	private boolean isTargetOccupied(SimpleSnapTargetPlane theTarget)
	{
		if (MathUtilities.isPointOnPlane(theTarget.getWorldSpaceSnapPoint(), theTarget.getWorldSpaceSnapRotation(),
		        entity.convertPointToWorldSpace(localSnapPoint)))
		{
			Float wsRot = theTarget.getWorldSpaceSnapRotation();
			Vector3f wsRotVector = theTarget.getWorldSpaceSnapRotationVector();
			if (rotation != null && wsRot != null)
				return new Rotation(entity.getRotationWorldSpace() + rotation).equals(new Rotation(wsRot));
			else if (rotationVector != null && wsRotVector != null)
				return entity.isTargetOccupied(wsRotVector, rotationVector);
			else
				return true;
		}
		return false;
	}
	
	/**
	 * Registers a copy of this rule on another snapper using this rule's key, distance and flags
	 * with the given point, rotation and tolerance; a non-null rotationVector selects the 3D
	 * variant, so the scalar rotation is dropped.
	 */
	@Override
	protected void mergeRule(SimpleSnapper simpleSnapper, Point3f localSnapPoint, Vector3f rotationVector,
	        Float rotation, boolean terminating, float rotationDiffTolerance)
	{
		if (rotationVector != null)
		{
			simpleSnapper.addPointToPlaneSnapRule_3DRot(snapKey, localSnapPoint, rotationVector, minSnapDistance,
			        onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
		}
		else
		{
			simpleSnapper.addPointToPlaneSnapRule(snapKey, localSnapPoint, rotation, minSnapDistance,
			        onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
		}
	}
}
