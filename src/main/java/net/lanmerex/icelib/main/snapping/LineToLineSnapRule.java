package net.lanmerex.icelib.main.snapping;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * Pairs free edges of the snapper and snappee whose lengths match within a tolerance and scores
 * the pair by squared distance. A lower score is a better snap, and Float.MAX_VALUE means nothing
 * qualified.
 */
public class LineToLineSnapRule extends SnappingRule {
	private boolean snapToSnappeeEntStart = false;
  
	private int snapDetail;
	
	/**
	 * Creates a new Rule using specified keys
	 * @param mySnapKey
	 * @param otherSnapKey
	 */
	public LineToLineSnapRule(String mySnapKey, String otherSnapKey, int snapDetail) {
		super(mySnapKey, otherSnapKey);
		this.snapDetail = snapDetail;
	}

  public LineToLineSnapRule(String mySnapKey, String otherSnapKey, int snapDetail,
      String description, float priority) {
    super(mySnapKey, otherSnapKey, description, priority);
    this.snapDetail = snapDetail;
  }
  
  public LineToLineSnapRule(SnapKey mySnapKey, SnapKey otherSnapKey, int snapDetail, String description, float priority) {
    super(mySnapKey, otherSnapKey, description, priority);
    this.snapDetail = snapDetail;
  }
  
  /**
   * Gets the quality score of this rule including all registered sub-rules
   */
  @Override
  public float getRuleQuality(Snappable snapper, Snappable snappee) {
    return getRuleQuality(snapper, snappee, true);
  }
  
  /**
   * Gets the quality score of this rule including all registered sub-rules
   * @param checkCoincidence - set to true if you want other rules to coincide
   */
  @Override
  public float getRuleQuality(Snappable snapper, Snappable snappee, boolean checkCoincidence) {
    // The rule keeps the pair it last scored in fields, so scoring another pair overwrites them.
    this.snappee = snappee;
    this.snapper = snapper;
    // used to sort the ranks
    float minDistance = Float.MAX_VALUE;

    // used when determining closest connector
    SnappingEdge closestEdge;
    
    WorldSnappingData snapperData = snapper.getWorldSnapData();
    WorldSnappingData snappeeData = snappee.getWorldSnapData();

    Vector snapperCandidates = snapperData.getAllInstancesByKey(mySnapKey);
    Vector snappeeCandidates = snappeeData.getAllInstancesByKey(otherSnapKey);
    
    Iterator<?> snappeeCandidate = snappeeCandidates.iterator();
    Iterator<?> snapperCandidate = null;
    
    while (snappeeCandidate.hasNext()) {
    	
      closestEdge = (SnappingEdge) snappeeCandidate.next();

      // if not a free edge, it does not post
      if (closestEdge.isFree()) {
    	  snapperCandidate = snapperCandidates.iterator();
    	  while (snapperCandidate.hasNext()) {
    		  SnappingEdge tempSnapperCandidate = (SnappingEdge) snapperCandidate.next();

    		  // if not a free edge, it does not post
    		  if (tempSnapperCandidate.isFree()) {
    			  // Only edges that MathUtilities.isSameFloat accepts with tolerance argument 100
    			  // are compared. The SnapEnts variant passes 5.
    			  if (MathUtilities.isSameFloat(tempSnapperCandidate.getLength(), closestEdge.getLength(), 100)) {
    				  // DEBUG -- update debugger rendering
    				  if ((( TypeableEntity ) tempSnapperCandidate.getOwner()).getGeometricCenterPointWorld() != null) {
    					  Render2D.debugCalcPoint = new Point3f((( TypeableEntity ) tempSnapperCandidate.getOwner()).getGeometricCenterPointWorld());

    					  tempDistance = closestEdge.getWorldMidPoint3f().distanceSquared((( TypeableEntity ) tempSnapperCandidate.getOwner()).getGeometricCenterPointWorld());
    					  
    					  // Only candidates already closer than maxSnapDistance go through the
    					  // coincidence check. Farther ones keep their raw squared distance.
    					  if (checkCoincidence && tempDistance < SnappingRule.maxSnapDistance)
    						  tempDistance = checkOtherRuleCoincidence(snapper, snappee, tempSnapperCandidate, closestEdge, tempDistance);
    					  
    					  // The cutoff scales with priority: priority 2 gives 3000 *
    					  // qualityTreshold. An accepted 400 at priority 2 is stored as 400 / 4 =
    					  // 100, and later candidates are scaled the same way before the comparison.
    					  float scaledDistance = tempDistance / (priority * priority);
    					  if (scaledDistance < minDistance && tempDistance < (1500.0F * priority) * qualityTreshold) {
    						  minDistance = scaledDistance;
    						  resetRelatedSnapFields(closestEdge, tempSnapperCandidate);
    					  }
    				  }
    				}
    			}
    		}
    	}
      }
    // Empty candidate lists, or no free pair with matching lengths, leave Float.MAX_VALUE.
    return minDistance;
  }
   
  /**
   * Gets the quality sub-rules only for SnapEnts class
   */
  @Override
  public float getRuleQualitySnapEnts(Snappable snapper, Snappable snappee, float maxDistToCompareWith) {
    this.snappee = snappee;
    this.snapper = snapper;
    // used to sort the ranks
    float minDistance = Float.MAX_VALUE;
    
    // used when determining closest connector
    SnappingEdge closestEdge;
    
    WorldSnappingData snapperData = snapper.getWorldSnapData();
    WorldSnappingData snappeeData = snappee.getWorldSnapData();

    Vector snapperCandidates = snapperData.getAllInstancesByKey(mySnapKey);
    Vector snappeeCandidates = snappeeData.getAllInstancesByKey(otherSnapKey);
    
    Iterator<?> snappeeCandidate = snappeeCandidates.iterator();
    Iterator<?> snapperCandidate = null;
    
    while (snappeeCandidate.hasNext()) {
      closestEdge = (SnappingEdge) snappeeCandidate.next();

      // if not a free edge, it does not post
      if (closestEdge.isFree()) {
        
        snapperCandidate = snapperCandidates.iterator();

        while (snapperCandidate.hasNext()) {
          SnappingEdge tempSnapperCandidate = (SnappingEdge) snapperCandidate.next();

          // if not a free edge, it does not post
          if (tempSnapperCandidate.isFree()) {
            if (MathUtilities.isSameFloat(tempSnapperCandidate.getLength(), closestEdge.getLength(), 5)) {
              tempDistance = closestEdge.getWorldMidPoint3f().distanceSquared(tempSnapperCandidate.getWorldMidPoint3f());
              
              // The cap is exclusive: a distance equal to maxDistToCompareWith is rejected.
              if (tempDistance < minDistance && tempDistance < maxDistToCompareWith) {
                minDistance = tempDistance;
                resetRelatedSnapFields(closestEdge, tempSnapperCandidate);
              }
            }
          }
        }
      }
    }

    return minDistance;
  }
  
  /**
   * Picks the snappee end nearer the snapper center offset by its solution base point. If the
   * snappee edge is shorter than the candidate, the start/end choice is inverted. Reads
   * snapperCenter, which must already be set.
   */
  private float getEndToEndDistance(SnappingEdge snappeeEdge, SnappingEdge tempSnapperCandidate) {
    float minDistance = Float.MAX_VALUE;

    Point3f startPoint = snappeeEdge.getStartPoint().getWorldPoint(), endPoint = snappeeEdge.getEndPoint()
        .getWorldPoint();

    // The target point is flattened to z = 0, so only its plan position counts.
    float startDistance = startPoint
        .distanceSquared(new Point3f(snapperCenter.x + (( EntityObject ) snapper).getSolution().getBasePoint3f().x,
        		snapperCenter.y + (( EntityObject ) snapper).getSolution().getBasePoint3f().y, 0.0f));
    float endDistance = endPoint
    .distanceSquared(new Point3f(snapperCenter.x + (( EntityObject ) snapper).getSolution().getBasePoint3f().x,
    		snapperCenter.y + (( EntityObject ) snapper).getSolution().getBasePoint3f().y, 0.0f));

    if (endDistance < startDistance) {
      minDistance = endDistance;
      snapToSnappeeEntStart = false;

      if (snappeeEdge.getLength() < tempSnapperCandidate.getLength()) {
        snapToSnappeeEntStart = true;
      }
    }
    else {
      minDistance = startDistance;
      snapToSnappeeEntStart = true;

      if (snappeeEdge.getLength() < tempSnapperCandidate.getLength()) {
        snapToSnappeeEntStart = false;
      }
    }

    return minDistance;
  }

    
  /**
   * Helper method
   * @return A clone of the rule
   */
  @Override
  public Object clone() {
    // Keys are cloned and snapDetail, description and priority are copied. snapToSnappeeEntStart
    // starts fresh in the clone.
    return buildClone(new LineToLineSnapRule((SnapKey) mySnapKey.clone(), (SnapKey) otherSnapKey.clone(),
        snapDetail, description, priority));
  }
  
  protected LineToLineSnapRule buildClone(LineToLineSnapRule newPoint) {
    super.buildClone(newPoint);
    
    return newPoint;
  }

}
