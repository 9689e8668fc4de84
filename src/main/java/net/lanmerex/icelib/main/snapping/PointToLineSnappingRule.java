package net.lanmerex.icelib.main.snapping;

import java.awt.geom.Line2D;
import java.util.Vector;

import javax.vecmath.Point3f;

/**
 * Snaps a free snapper point onto a free snappee edge of another owner, moving it along the
 * perpendicular in the XY plane without rotation.
 */
public class PointToLineSnappingRule extends SnappingRule {
	
	// Data storage
	protected Point3f tempPoint1 = new Point3f();
	/**
	 * getRuleQuality writes tempPoint1 (the snapper point) and tempPoint2 (its projection on the
	 * edge), and processRule reads them, so processRule only reflects the last quality pass.
	 */
	protected Point3f tempPoint2 = new Point3f();
	protected Point3f calcPoint  = new Point3f();
	
	public PointToLineSnappingRule(String mySnapKey, String otherSnapKey){
		super(mySnapKey, otherSnapKey);
	}
	
	public PointToLineSnappingRule(String mySnapKey, String otherSnapKey,
			String description, float priority) {
		super(mySnapKey, otherSnapKey, description, priority);
	}

	public PointToLineSnappingRule(SnapKey mySnapKey, SnapKey otherSnapKey) {
		super(mySnapKey, otherSnapKey, null);
	}

	/**
	 * processRule - process a snapping rule to determine it's deltas.
	 * @param data - a data class that is created by the calling processor.
	 * @return the SnapTransformData with the snap data added in.
	 */
	public SnapTransformData processRule(SnapTransformData data){
		// Uses the pair left by getRuleQuality, which must run first; a null data gets a fresh
		// SnapTransformData.
		float rotation, shiftX, shiftY;
		
		if(data == null){
			data = new SnapTransformData();
		}
		
		// Set the best entities
		data.setBestSnappeeEnt( bestSnappeeSnapEntity );
		data.setBestSnapperEnt( bestSnapperSnapEntity );
		
		// This rule never rotates; the shift takes the point to its projection, e.g. point (10,5)
		// onto the edge y=0 at (10,0) gives shift (0,-5).
		rotation = 0;
		data.setSnapRotation( rotation );
		shiftX	 = tempPoint2.x - tempPoint1.x; 
		shiftY 	 = tempPoint2.y - tempPoint1.y;
		
		// Set the snap points
		data.setSnapPoint( new Point3f(tempPoint1) );
		
		// Set the data and return
		data.setSnapShiftX( shiftX );
		data.setSnapShiftY( shiftY );

		return data;
	}
	
	/**
	 * getRuleQuality - get how good the rule snapping is.
	 * @param snapper - the snapping target
	 * @param snappee - the snapping source
	 * @return the quality of the snap
	 */
	public float getRuleQuality(Snappable snapper, Snappable snappee, boolean full){
		// Lower quality is better; Float.MAX_VALUE means no usable pair.
		float quality = Float.MAX_VALUE;
		SnappingEntity target, candidate;
		SnappingEdge edge;
		SnapPoint point, startPoint, endPoint;
		float distance;
		
		// Set the mappings
		this.snappee = snappee;
		this.snapper = snapper;

		// Get the snappable entities
		WorldSnappingData snapperS = snapper.getWorldSnapData();
		WorldSnappingData snappeeS = snappee.getWorldSnapData();
		
		// Get all the points from the snapper
		Vector myVector = snapperS.getAllInstancesByKey(mySnapKey);
		
		// For each edge, find out all the possible matches
		Vector targetVector = snappeeS.getAllInstancesByKey(otherSnapKey);
		for(Object targetObj : targetVector){
			
			// Grab a free edge
			target = (SnappingEntity) targetObj;
			if(target.isFree()){
				// Iterate through the snap points
				for(Object snappingEntity : myVector){
					candidate = (SnappingEntity) snappingEntity;
					
					// Make sure this point isn't on the same parent node
					if((candidate.getOwner() != target.getOwner())  &&
					   (candidate.isFree())){
						point = (SnapPoint) candidate;
						// The casts assume otherSnapKey entries are SnappingEdges and mySnapKey
						// entries are SnapPoints; any other type throws ClassCastException.
						edge = (SnappingEdge) target;
						
						// Get the start and end points for the edge
						startPoint = edge.getStartPoint();
						endPoint   = edge.getEndPoint();
						calcPoint  = calculateSnapLocation(startPoint.getWorldPoint(), 
								endPoint.getWorldPoint(), point.getWorldMidPoint3f());               
						Line2D.Float line2D = new Line2D.Float(startPoint.getWorldPoint().x,
								startPoint.getWorldPoint().y, endPoint.getWorldPoint().x, 
								endPoint.getWorldPoint().y);

						// Get the distance from the line and also from the start and end points
						distance = point.getWorldMidPoint3f().distance(calcPoint);
						startPoint.getWorldPoint().distance(calcPoint);
						endPoint.getWorldPoint().distance(calcPoint);

						// The 30-unit limit is tested against the projection on the infinite line,
						// so a point beyond an end of the edge can still pass.
						// Quality is the distance to the segment, not the line, so past an end
						// it is larger than the distance tested above.
						float pairQuality = (float) line2D.ptSegDist(point.getWorldMidPoint3f().x, point.getWorldMidPoint3f().y);
						if(distance <= 30.0f && pairQuality < quality){
							// Set the snap points and the quality for this pair
							tempPoint2 = calcPoint;
							tempPoint1 = point.getWorldMidPoint3f();
							quality = pairQuality;
							
							// Set the best edge info
							bestSnappeeSnapEntity = edge;
							bestSnapperSnapEntity = point;
						}
					}
				}
			}
		}
		
		// Return the quality of the best pair found
		return quality;
	}
	
	/**
	 * calculateSnapLocation - from the startPoint and endPoint of the beam calculate the closest point on that 
	 * beam to the point passed in.
	 * @param startPoint - the start point of the beam in world coordinates
	 * @param endPoint   - the end point of the beam in world coordinates
	 * @param orthPoint  - the point that is orthogonal to the line described by the startPoint and endPoint.
	 * @return the projected point along the line.
	 */
    protected Point3f calculateSnapLocation(Point3f startPoint, Point3f endPoint, Point3f orthPoint){
        // Projects in XY with t unclamped, e.g. start (0,0), end (10,0), point (4,3): squared
        // length 100, t = 40/100 = 0.4, result (4,0); z comes from the start point.
        float beamLength;
        float pointValue;
        Point3f beamSnapPoint;
        
        // Pull out the raw values
        float startX = startPoint.x;
        float startY = startPoint.y;
        float startZ = startPoint.z;
        float endX   = endPoint.x;
        float endY   = endPoint.y;
        
        // Get the squared beam vector length
        beamLength = (float) (Math.pow(endX - startX, 2) + Math.pow((endY - startY), 2));
        
        // Get the pointValue used to calculate the projection
        pointValue = ( ((orthPoint.x - startX) * (endX - startX)) + ((orthPoint.y - startY) * (endY - startY))) 
            / beamLength;
        
        // A zero-length edge gives 0/0 = NaN, so the start point is returned instead.
        beamSnapPoint = ( !Float.isNaN(pointValue)) ? new Point3f(startX + pointValue * (endX - startX), startY+ (pointValue * (endY - startY)), startPoint.z) : new Point3f(startX, startY, startZ);
        
        return beamSnapPoint;
    }

}
