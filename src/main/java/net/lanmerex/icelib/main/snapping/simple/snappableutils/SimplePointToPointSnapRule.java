/*
 * Snaps an entity's local snap point onto point targets registered under the same snap key. Unlike
 * the plane rule, preSnap adds every in-range target that passes the rotation check to the shared
 * candidates, and also sets toSnapTo to the last in-range target it visits. Completion either
 * reparents the entity to the target's creator or calls prePointToPointSnap and then doSnap.
 * Occupancy is first asked of the target and otherwise decided by comparing points and rotations;
 * the helpers use it to filter or collect occupied targets.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class SimplePointToPointSnapRule extends SimplePointSnapRule
{
	private SimpleSnapTargetPoint toSnapTo;
	
	public SimplePointToPointSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint,
	        Float rotation, Vector3f rotationVector, float minSnapDistance, boolean onlyDo2DDistanceCheck,
	        boolean onlyDo2DSnap, boolean doReparent)
	{
		super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck,
		        onlyDo2DSnap, doReparent);
	}
	
	public SimplePointToPointSnapRule(TransformableEntity entity, String snapKey, Point3f localSnapPoint,
	        Float rotation, Vector3f rotationVector, float minSnapDistance, boolean onlyDo2DDistanceCheck,
	        boolean onlyDo2DSnap, boolean doReparent, boolean terminating, float rotationDiffTolerance)
	{
		super(entity, snapKey, localSnapPoint, rotation, rotationVector, minSnapDistance, onlyDo2DDistanceCheck,
		        onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
	}
	
	public SimpleSnapTargetPoint getToSnapTo()
	{
		return this.toSnapTo;
	}
	
	/**
	 * Marks the world-space snap point in green, labelled with snapKey, and adds an arrow of
	 * length 10 along the normalized world rotation when a scalar rotation is set.
	 */
	public void drawSimpleSnapDebug(Graphics2D g2d, Render2D render2D)
	{
		render2D.drawPointDebug(g2d, snapKey, entity.convertPointToWorldSpace(localSnapPoint), Color.GREEN);
		if (rotation != null)
			render2D.drawArrowDebug(g2d, entity.convertPointToWorldSpace(localSnapPoint), MathUtilities
			        .normalizeRotation(entity.getRotationWorldSpace() + rotation), 10, Color.GREEN);
	}
	
	public void preSnap(Map<String, Collection<SimpleSnapTargetPoint>> snapTargets,
	        SortedCollection<Float, Pair<SimplePointToPointSnapRule, SimpleSnapTargetPoint>> snapCandidates)
	{
		// An absent key leaves both snapCandidates and toSnapTo unchanged.
		Collection<SimpleSnapTargetPoint> theTargets = snapTargets.get(snapKey);
		if (theTargets != null)
		{
			for (SimpleSnapTargetPoint theTarget : theTargets)
			{
				Point3f wsSnapLoc = getWorldSpaceSnapLocation(localSnapPoint, rotation,
				        theTarget.getWorldSpaceSnapRotation(), rotationVector,
				        theTarget.getWorldSpaceSnapRotationVector());
				
				Point3f wsPoint3fToSnap = theTarget.getWorldSpaceSnapPoint();
				
				float distance;
				// The 2D check ignores z, so points differing only in height count as distance 0.
				if (onlyDo2DDistanceCheck)
				{
					distance = new Point3f(wsPoint3fToSnap.x, wsPoint3fToSnap.y, 0)
					        .distance(new Point3f(wsSnapLoc.x, wsSnapLoc.y, 0));
				}
				else
				{
					distance = wsPoint3fToSnap.distance(wsSnapLoc);
				}
				
				if (distance < minSnapDistance)
				{
					// Assigned before the rotation check, so a target that fails that check can
					// still end up as toSnapTo; with several targets in range, the last one
					// visited wins.
					toSnapTo = theTarget;
					
					float quality;
					float rotAddition = getRotationQualityAddition(theTarget.getWorldSpaceSnapRotation(),
					        theTarget.getWorldSpaceSnapRotationVector());
					// The check receives rotAddition times pi, while quality uses the unscaled
					// value: an addition of 0.25 is checked as about 0.785 but adds 0.25.
					if (passRotDiffCheck(rotAddition * (float) Math.PI))
					{
						// Quality always uses the full 3D distance, even after a 2D check: a
						// target directly above at height 10 passes with distance 0 but scores 10
						// plus the rotation term.
						quality = wsPoint3fToSnap.distance(wsSnapLoc) + rotAddition;
						snapCandidates.add(quality, new Pair<SimplePointToPointSnapRule, SimpleSnapTargetPoint>(this,
						        theTarget));
					}
				}
			}
		}
	}
	
	public void setToSnapTo(SimpleSnapTargetPoint toSnapTo)
	{
		this.toSnapTo = toSnapTo;
	}
	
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
	
	@Override
	public MovementAidResult completeSnapWithResult()
	{
		return completeSnap(false, false);
	}
	
	private MovementAidResult completeSnap(boolean doReparent, boolean movePositions)
	{
		if (toSnapTo != null)
		{
			// Reparenting needs both the call argument and the rule's own flag.
			if (doReparent && this.doReparent)
			{
				EntityObject newParent = toSnapTo.getCreator();
				LightWeightTypeObject lwType = toSnapTo.getLWType();
				// If the creator or LW type is missing, completion falls through to a normal move
				// snap.
				if (newParent != null && lwType != null)
				{
					// A successful reparent returns an empty result and skips the move; a failed
					// one returns null, which completeSnap reports as false.
					if (doReparent(newParent, lwType))
					{
						return new MovementAidResult();
					}
					else
					{
						return null;
					}
				}
			}
			// Runs on the entity with the chosen target before the move snap.
			entity.prePointToPointSnap(toSnapTo);
			return doSnap(toSnapTo.getWorldSpaceSnapRotation(), toSnapTo.getWorldSpaceSnapRotationVector(),
			        toSnapTo.getWorldSpaceSnapPoint(), doReparent ? toSnapTo.getCreator() : null, movePositions);
		}
		return null;
	}
	
	public void removeCurrentlyOccupiedTargets(Map<String, Collection<SimpleSnapTargetPoint>> snapTargets)
	{
		Collection<SimpleSnapTargetPoint> theTargets = snapTargets.get(snapKey);
		if (theTargets != null)
		{
			Collection<SimpleSnapTargetPoint> filteredTargets = new Vector<SimpleSnapTargetPoint>();
			for (SimpleSnapTargetPoint theTarget : theTargets)
			{
				if (!isTargetOccupied(theTarget))
					filteredTargets.add(theTarget);
			}
			snapTargets.put(snapKey, filteredTargets);
		}
	}
	
	/**
	 * A non-null answer from the target itself takes priority; null means the target leaves the
	 * decision to the point and rotation test below.
	 */
	private boolean isTargetOccupied(SimpleSnapTargetPoint theTarget)
	{
		Boolean occupied = theTarget.isTargetOccupied(entity);
		if (occupied != null)
			return occupied;
			
		// Otherwise the target is occupied when the world points match under isSamePoint and the
		// rotations match the same way as in the plane rule.
		if (MathUtilities.isSamePoint(theTarget.getWorldSpaceSnapPoint(),
		        entity.convertPointToWorldSpace(localSnapPoint), 1))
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
	 * Returns null when the key is absent and an empty collection when nothing under the key is
	 * occupied.
	 */
	public Collection<SimpleSnapTargetPoint> CollectOccupiedTargets(
	        Map<String, Collection<SimpleSnapTargetPoint>> snapTargets)
	{
		Collection<SimpleSnapTargetPoint> theTargets = snapTargets.get(snapKey);
		Collection<SimpleSnapTargetPoint> foundTargets = new Vector<SimpleSnapTargetPoint>();
		if (theTargets != null)
		{
			for (SimpleSnapTargetPoint theTarget : theTargets)
			{
				if (isTargetOccupied(theTarget))
					foundTargets.add(theTarget);
			}
			return foundTargets;
		}
		return null;
	}
	
	/**
	 * A non-null rotationVector registers the 3D variant on the other snapper, so the scalar
	 * rotation is dropped; otherwise the scalar form is used.
	 */
	@Override
	protected void mergeRule(SimpleSnapper simpleSnapper, Point3f localSnapPoint, Vector3f rotationVector,
	        Float rotation, boolean terminating, float rotationDiffTolerance)
	{
		if (rotationVector != null)
		{
			simpleSnapper.addPointToPointSnapRule_3DRot(snapKey, localSnapPoint, rotationVector, minSnapDistance,
			        onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
		}
		else
		{
			simpleSnapper.addPointToPointSnapRule(snapKey, localSnapPoint, rotation, minSnapDistance,
			        onlyDo2DDistanceCheck, onlyDo2DSnap, doReparent, terminating, rotationDiffTolerance);
		}
	}
}
