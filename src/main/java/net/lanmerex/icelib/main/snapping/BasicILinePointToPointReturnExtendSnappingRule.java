/*
 * Narrows the superclass point-to-point snap to two BasicILines meeting near a right angle, and
 * can then extend one line onto the other. getRuleQuality takes the superclass score and the best
 * entities it chose, then cancels the score unless geometry and worksurface conditions hold.
 * processRule turns the chosen pair into a midpoint-to-midpoint shift plus a rotation. extendILine
 * works on the same chosen entities: it moves the nearer end of one line onto its projection on
 * the other and records a worksurface for the gap.
 */
package net.lanmerex.icelib.main.snapping;

import java.util.ArrayList;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

/**
 * BasicILinePointToPointReturnExtendSnappingRule.java
 * <p>
 * Description: 
 * This rule will take a Point and snap it to a point.
 */
public class BasicILinePointToPointReturnExtendSnappingRule extends BasicILinePointToPointSnappingRule {

    public BasicILinePointToPointReturnExtendSnappingRule(String mySnapKey, String basicSnapDef, boolean contextual) {
        super(mySnapKey, basicSnapDef, contextual);
    }
    
    public BasicILinePointToPointReturnExtendSnappingRule(String mySnapKey, String basicSnapDef, boolean contextual, String description, int handicap) {
        super(mySnapKey, basicSnapDef, contextual, description, handicap);
    }
    
	public BasicILinePointToPointReturnExtendSnappingRule(SnapKey mySnapKey, SnapKey basicSnapDef, boolean contextual, String description, int handicap) {
		super(mySnapKey, basicSnapDef, contextual, description, handicap);
	}
    

	/**
	 * Fills std only when both owners are BasicILines; otherwise std is returned without fields
	 * set here. The shift is snappee midpoint minus snapper midpoint, so (4,0) and (3,1) give
	 * (1,−1).
	 */
	public SnapTransformData processRule(SnapTransformData std) {

		if (std==null) {
			std = new SnapTransformData();
		}

		Point3f pds = ((EntityObject) snapper).getSolution().getBasePoint3f();
		if ((pds.x==0f) && (pds.y==0f) && (pds.z==0f)) {
			pds = ((EntityObject) snapper).getBasePoint3f();
		}

		if (	(bestSnappeeSnapEntity.getOwner() instanceof BasicILine) &&
				(bestSnapperSnapEntity.getOwner() instanceof BasicILine)) {

			BasicILine newline = (BasicILine) bestSnapperSnapEntity.getOwner();        		
			BasicILine worldline = (BasicILine) bestSnappeeSnapEntity.getOwner();


			float a = getSnapRotation(worldline, newline);
			std.setSnapRotation(a);
			std.setBestSnappeeEnt( bestSnappeeSnapEntity );
			std.setBestSnapperEnt( bestSnapperSnapEntity );
			
			float sx = bestSnappeeSnapEntity.getWorldMidPoint3f().x - bestSnapperSnapEntity.getWorldMidPoint3f().x;
			float sy = bestSnappeeSnapEntity.getWorldMidPoint3f().y - bestSnapperSnapEntity.getWorldMidPoint3f().y;
			
			std.setSnapPoint( bestSnapperSnapEntity.getWorldMidPoint3f() );
			std.setSnapShiftX( sx );
			std.setSnapShiftY( sy );

		}





		return std;
	}

	/**
	 * Leaves the list unchanged.
	 */
	public void getAllSatisfiedSnapTransforms(Snappable snappable, Snappable snappee, ArrayList al) {
	}

	// extend ILine
	public void extendILine() {
		
		Point3f pds = ((EntityObject) snapper).getSolution().getBasePoint3f();
		if ((pds.x==0f) && (pds.y==0f) && (pds.z==0f)) {
			pds = ((EntityObject) snapper).getBasePoint3f();
		}

		if (	(bestSnappeeSnapEntity.getOwner() instanceof BasicILine) &&
				(bestSnapperSnapEntity.getOwner() instanceof BasicILine)) {

			BasicILine snapInitiatorOrSnapperLine = (BasicILine) bestSnapperSnapEntity.getOwner();        		
			BasicILine partnerMeasured = (BasicILine) bestSnappeeSnapEntity.getOwner();
			
			
			// When the snapper's snap info text contains "[BI, RP, 1]", the roles swap. The
			// snappee's line is then the one extended, and the snapper's line becomes the one
			// projected onto.
			Object o = bestSnapperSnapEntity.getSnapInfo();
			String s = o.toString();
			
			
			int indx = (s.indexOf("[BI, RP, 1]"));
			
			
			
			if (indx!=-1) {
				
				
				BasicILine temp_measurer = snapInitiatorOrSnapperLine;
				snapInitiatorOrSnapperLine = partnerMeasured;
				partnerMeasured = temp_measurer;
			}
		
	

			// we need to add a worksurface
			Point3f closestPointOnLine = MathUtilities.calculatePointNormalProjection3D(partnerMeasured.getStartPoint3f(), partnerMeasured.getEndPoint3f(), bestSnappeeSnapEntity.getWorldMidPoint3f());
			
			// The new end point is the projection of the snappee midpoint onto the partner line. A
			// line without worksurfaces is not changed.
			if (snapInitiatorOrSnapperLine.hasWorksurfaces()) {
				// determine if which end of a wall does a worksurface get applied to.
				// go from endpoint to worksurfaces
	        	if (snapInitiatorOrSnapperLine.getStartPoint3f().distance(bestSnappeeSnapEntity.getWorldMidPoint3f()) < snapInitiatorOrSnapperLine.getEndPoint3f().distance(bestSnappeeSnapEntity.getWorldMidPoint3f())) {
					// The end nearer the snappee midpoint moves. A start at (0,0) with the
					// projection at (0,2) adds a start worksurface of 2, then moves the start to
					// (0,2).
					snapInitiatorOrSnapperLine.addStartWorksurface(closestPointOnLine.distance(snapInitiatorOrSnapperLine.getStartPoint3f()));
					snapInitiatorOrSnapperLine.getILine().setStartPoint(closestPointOnLine);
					snapInitiatorOrSnapperLine.setFromILine();
				} else {
					snapInitiatorOrSnapperLine.addEndWorksurface(closestPointOnLine.distance(snapInitiatorOrSnapperLine.getEndPoint3f()));
					snapInitiatorOrSnapperLine.getILine().setEndPoint(closestPointOnLine);
					snapInitiatorOrSnapperLine.setFromILine();
				}
			}
			
		}
		
	}
	
	
    /**
     * Keeps the superclass score unless every check below passes. When either best entity is null,
     * that score is returned unchanged. A null or non-BasicILine owner gives Float.MAX_VALUE.
     */
    public float getRuleQuality(Snappable snapper, Snappable snappee, boolean contextual) {
    	
        float abd = super.getRuleQuality(snapper, 	snappee, contextual);

        Point3f pdse = null;
        Point3f pdsn = null;
        
        Point3f pos3f = null;
        
        if ((bestSnappeeSnapEntity!=null) && (bestSnapperSnapEntity!=null)) {
        	
        	if ( (bestSnappeeSnapEntity.getOwner()==null) ||
        		 (bestSnapperSnapEntity.getOwner()==null)) {
        		return Float.MAX_VALUE;
        	}
            
        	
        	if (!(	(bestSnappeeSnapEntity.getOwner() instanceof BasicILine) &&
            (bestSnapperSnapEntity.getOwner() instanceof BasicILine))) {
            		 return Float.MAX_VALUE;
            }
        
        	BasicILine worldline = (BasicILine)bestSnappeeSnapEntity.getOwner();
            BasicILine ngshz    =  (BasicILine)bestSnapperSnapEntity.getOwner();


    	    Point3f ildash1 = null;
    	    Point3f ildash2 = null;
        
            Point3f ilasterix1 = null;
    	    Point3f ilasterix2 = null;

            

            pos3f = bestSnappeeSnapEntity.getWorldMidPoint3f();					

            ildash1 = worldline.getStartPoint3f();
			ildash2 = worldline.getEndPoint3f();
			
			
			// pdse is the world line's end nearer the snappee midpoint, and pdsn is its other end.
			if (ildash1.distance(pos3f) < ildash2.distance(pos3f)) {
				pdse = new Point3f(worldline.getStartPoint3f());
				pdsn = new Point3f(worldline.getEndPoint3f());
			} else  {
				pdse = new Point3f(worldline.getEndPoint3f());
				pdsn = new Point3f(worldline.getStartPoint3f());
			} 
            
			ilasterix1 = ngshz.getStartPoint3f();
			ilasterix2 = ngshz.getEndPoint3f();
			
			
			Point3f pdsnu = null;
			Point3f pdseu = null;
			
			// pdseu is the snapper line's end farther from the snap point
			if (ilasterix1.distance(pos3f) < ilasterix2.distance(pos3f)) {
				pdseu = ngshz.getEndPoint3f();
				pdsnu = ngshz.getStartPoint3f();
			} else  {
				pdseu = ngshz.getStartPoint3f();
				pdsnu = ngshz.getEndPoint3f();
			} 

            // Compares the direction from pdse to the snapper's far end with the direction along
            // the world line. The score survives only if the two differ by π/2 within
            // isSameFloat's 0.5 tolerance.
            float a1 = MathUtilities.calculateRotation(pdse,  pdseu);
            float a2 = MathUtilities.calculateRotation(pdse, pdsn);
            
            float na1 = MathUtilities.normalizeRotation(a1);            
            float na2 = MathUtilities.normalizeRotation(a2);  
            
        	float dif = MathUtilities.findDifferenceBetweenAngles(a1, a2);
            boolean f = MathUtilities.isSameFloat(dif, (float)Math.PI/2, .5f );
            
            if (f==false) {
             	abd = Float.MAX_VALUE;
             }
            
            
    		float distStart = pdsnu.distance(pdse);
			
			// A snapper of length 3 whose far end lies 2.5 from pdse is rejected.
			if (pdseu.distance(pdse)<ngshz.getLength()) {
				abd = Float.MAX_VALUE;
			}
			
			// A snapper line with no worksurfaces never qualifies.
			if (ngshz.hasWorksurfaces()==false) {
				abd = Float.MAX_VALUE;
			}
			
        }
 
		return abd;
		
    }

}
