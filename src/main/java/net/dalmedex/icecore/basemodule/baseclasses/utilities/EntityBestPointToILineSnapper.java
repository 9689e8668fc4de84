/*
 * Reparents an entity to the nearest BasicILine. Candidate lines are collected from snap sets
 * whose bounds meet the entity, and each is measured from the entity's geometric centre.
 * findBestSnapHost picks that candidate and then decides whether the current parent should be kept
 * instead. trySnap adds the entity to the tree of whichever host findBestSnapHost returns.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class EntityBestPointToILineSnapper extends EntitySnapper{

	public EntityBestPointToILineSnapper(TypeableEntity entity, Class<? extends EntityObject> ... toSnapTo) {
		// The base snapper is given a tolerance of 0.
		super(entity, 0, toSnapTo);
	}

	@Override
	public EntityObject findBestSnapHost() {
		// With a buffer of 0, only lines at distance 0 from the entity centre can be chosen.
		return findBestSnapHost(0);
	}

	public EntityObject findBestSnapHost(float bufferToUse) {
		TypeableEntity entityArgSnap = getEntity();
		EntityObject currentSnap = entityArgSnap.getParentEntity();
		EntityObject closestEntity = findClosestILine(bufferToUse);
		if(closestEntity != null){
			boolean validSnap = true;
			// The first class in order that matches either node decides: a match on the candidate
			// allows the move, while a match on the current parent blocks it.
			for(Class<? extends EntityObject> snapClass : getToSnapTo()){
				if(snapClass.isAssignableFrom(closestEntity.getClass())){
					validSnap = true;
					break;
				}
				else if(currentSnap != null && snapClass.isAssignableFrom(currentSnap.getClass())){
					validSnap = false;
					break;
				}
			}
			
			// A blocked move returns null only while the entity still overlaps its current parent;
			// otherwise the candidate is used.
			if(currentSnap != null && !validSnap && boundsIntersect(entityArgSnap, currentSnap, getTolerance())){
				return null;
			}		
			
			// Returns null when the candidate is already the parent, so trySnap does not re-add
			// the entity.
			return currentSnap != closestEntity && closestEntity != null ? closestEntity : null;
		}
		
		return null;
		
	}
	
	@Override
	public boolean trySnap() {
		EntityObject newParent = findBestSnapHost();
		
		if(newParent != null){
			newParent.addToTree(getEntity());
			return true;	
		}
		
		return false;
	}
	
	private EntityObject findClosestILine(float managedBuffer){
		TypeableEntity entityArg = getEntity();
		Solution solution = entityArg.getSolution();
		ArrayList<BasicILine> allILines = new ArrayList<BasicILine>();
		if(solution != null){
			List<GeneralSnapSet> snapSets = solution.getChildrenByClass(GeneralSnapSet.class, false, true);
			for(GeneralSnapSet snapSet : snapSets){	
				if(boundsIntersect(entityArg, snapSet, getTolerance())){
					allILines.addAll(snapSet.getChildrenByClass(BasicILine.class, false, true));
				}
			}
		}
		
		Point3f lineP1, lineP2;
		
		float minDistance = Float.MAX_VALUE;
		
		// When no line qualifies, the solution itself is returned as the host, which may be null.
		EntityObject closestObject = solution;
		for(BasicILine ILine : allILines){
			lineP1 = ILine.getStartPoint3f();
			lineP2 = ILine.getEndPoint3f();
			
			float distance = MathUtilities.calculateDistanceFromPointToLine(entityArg.getGeometricCenterPointWorld(), lineP1, lineP2, true);
			// A line must be strictly closer than the best so far and within the buffer, so on
			// ties the earlier line wins.
			if(distance < minDistance && distance <= managedBuffer){
				minDistance = distance;
				closestObject = ILine;
			}
		}
		
		return closestObject;
	}
}
