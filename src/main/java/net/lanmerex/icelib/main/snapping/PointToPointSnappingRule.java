package net.lanmerex.icelib.main.snapping;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;

/**
 * Pairs the closest free snapper point with a free snappee entity by midpoint distance, and when
 * rotate is set swings the snapper about its base point.
 */
public class PointToPointSnappingRule extends SnappingRule {
	
	// Tells if the rule should rotate to drive the snap location
	public boolean rotate = false;
	
	// Constants
	static public float	beamPointToBeamPointQualityMultiplier = 100;
	
	public PointToPointSnappingRule(String mySnapKey, String otherSnapKey, boolean rotate){
		super(mySnapKey, otherSnapKey);
		this.rotate = rotate;
	}
	
	public PointToPointSnappingRule(String mySnapKey, String otherSnapKey, boolean rotate,
			String description, float priority) {
		super(mySnapKey, otherSnapKey, description, priority);
		this.rotate = rotate;
	}

	public PointToPointSnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey, boolean rotate, String description, float priority) {
		super(mySnapKey, otherSnapKey, description, priority);
		this.rotate = rotate;
	}

	/**
	 * getRuleQuality - get how good the rule snapping is.
	 * @param snapper - the snapping target
	 * @param snappee - the snapping source
	 * @return the quality of the snap
	 */
	public float getRuleQuality(Snappable snapper, Snappable snappee, boolean full){
		// Lower is better; Float.MAX_VALUE means no pair under qualityTreshold was found.
		float bestQuality = Float.MAX_VALUE;
		float myQuality;
		SnappingEntity edge, point;
		
		// Set the mappings
		this.snappee = snappee;
		this.snapper = snapper;

		// Get the snappable entities
		WorldSnappingData snapperS = snapper.getWorldSnapData();
		WorldSnappingData snappeeS = snappee.getWorldSnapData();
		
		// Get all the points from the snapper
		Vector snapperVector = snapperS.getAllInstancesByKey(mySnapKey);
		
		// For each edge, find out all the possible matches
		Vector targetVector = snappeeS.getAllInstancesByKey(otherSnapKey);
		for(Object targetObj : targetVector){
			
			// Grab a free edge
			edge = (SnappingEntity) targetObj;
			if(edge.isFree()){
				// Iterate through the snap points and find the best match
				for(Object snappingEntity : snapperVector){
					point = (SnappingEntity) snappingEntity;
					
					// If the point is free find the best edge
					if(point.isFree()){
						// Set local storage
						tempDistance = edge.getWorldMidPoint3f().distance(point.getWorldMidPoint3f());
						EntityObject rightEntyObj = (EntityObject) point.getOwner();
						EntityObject leftEntyObj  = (EntityObject) edge.getOwner();
						
						myQuality = tempDistance / priority;
						
						// Check for the best quality and set it
						if(myQuality < bestQuality && tempDistance < qualityTreshold){
							// The stored value is scaled by priority, e.g. distance 20 at priority
							// 2 becomes 10, so a higher priority gives a better score.
							bestQuality = myQuality;
							
							// Set the best edge info
							bestSnappeeSnapEntity = edge;
							bestSnapperSnapEntity = point;
						}
					}
				}
			}
		}
		
		// Return the best match
		return bestQuality;
	}

	/**
	 * processRule - process a snapping rule to determine it's deltas.
	 * @param data - a data class that is created by the calling processor.
	 * @return the SnapTransformData with the snap data added in.
	 */
	public SnapTransformData processRule(SnapTransformData data){
		// The rotate branch dereferences the best entities and casts snapper to EntityObject and
		// both sides to DesignEntity, so getRuleQuality must have found a pair first.
		float rotationStart, rotationEnd, rotation, shiftX, shiftY;
		
		if(data == null){
			data = new SnapTransformData();
		}
		
		// If we are rotating, then snap by this
		if(rotate){
		    Point3f basePointLoc3f = ((EntityObject)snapper).getSolution().getBasePoint3f();
		    // A solution base point at exactly the origin counts as unset, and the entity's own
		    // base point is used instead.
		    if(basePointLoc3f.x==0&&basePointLoc3f.y==0&&basePointLoc3f.z==0){
		        basePointLoc3f = ((EntityObject)snapper).getBasePoint3f();
		    }
		    // Rotation is the difference of the angles from the base point to the snapper point
		    // and to the snappee point, turning the snapper so both lie on one ray.
		    Point3f bestSnappeeEntPoint = bestSnappeeSnapEntity.getWorldMidPoint3f();
		    Point3f bestSnapperEntPoint = bestSnapperSnapEntity.getWorldMidPoint3f();
		    
			// Get the start origin
			rotationStart = MathUtilities.calculateRotation(basePointLoc3f.x, 
			        						   				basePointLoc3f.y,
			        						   				bestSnapperEntPoint.x,
			        						   				bestSnapperEntPoint.y);
			// Get the end location
			rotationEnd = MathUtilities.calculateRotation(basePointLoc3f.x, 
														  basePointLoc3f.y,
														  bestSnappeeEntPoint.x,
														  bestSnappeeEntPoint.y);
			// Rotate by the difference between the two
			rotation = rotationEnd - rotationStart;
			
			// Set the data
			data.setSnapRotation(rotation);
		
			// Set the best entities
			data.setBestSnappeeEnt( bestSnappeeSnapEntity );
			data.setBestSnapperEnt( bestSnapperSnapEntity );
			((DesignEntity)snappee).setSnapDebugPoint(bestSnappeeSnapEntity.getWorldMidPoint3f());
	        ((DesignEntity)snapper).setSnapDebugPoint(bestSnapperSnapEntity.getWorldMidPoint3f());
			
			// Set the data
			shiftX = bestSnappeeSnapEntity.getWorldMidPoint3f().x - bestSnapperSnapEntity.getWorldMidPoint3f().x; 
			// The shift is measured between the midpoints as they are before the rotation is
			// applied.
			shiftY = bestSnappeeSnapEntity.getWorldMidPoint3f().y - bestSnapperSnapEntity.getWorldMidPoint3f().y;
			
			// Set the snap points
			data.setSnapPoint( bestSnapperSnapEntity.getWorldMidPoint3f() );
			data.setSnapShiftX( shiftX );
			data.setSnapShiftY( shiftY );
		}
		else{
			// Without rotation the base SnappingRule decides the snap.
			data = super.processRule(data);
		}
		
		return data;
	}

	public Object clone() {
		// The cloned keys are new SnapKey objects but share their key vector with the originals
		// and carry no owner.
		return buildClone( new PointToPointSnappingRule((SnapKey)mySnapKey.clone(), (SnapKey)otherSnapKey.clone(), rotate, description, priority) );
	}
	
	protected PointToPointSnappingRule buildClone(PointToPointSnappingRule rule){
		super.buildClone(rule);
		return rule;
	}
}
