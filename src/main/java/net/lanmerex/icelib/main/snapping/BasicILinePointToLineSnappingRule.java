/*
 * Snaps a free point of a snapper entity onto an edge of a snappee, and can turn the two lines to
 * an allowed angle when both are BasicILines. getRuleQuality scans every visible snappee edge
 * against every free snapper point, scoring each pair by their 2D distance. It stores the winning
 * pair and its on-edge location in the inherited fields bestSnapperSnapEntity,
 * bestSnappeeSnapEntity and calcPoint. processRule reads those fields, so it must run after
 * getRuleQuality has found a pair. It then fills SnapTransformData with the shift from the snapper
 * point to calcPoint and with the rotation from getSnapRotation.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.geom.Line2D;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

/**
 * BasicILinePointToLineSnappingRule.java
 * <p>
 * Description:
 * This rule will take a Midpoint and snap it to an ILine.
 */
public class BasicILinePointToLineSnappingRule extends ILinePointToLineSnappingRule {

    public BasicILinePointToLineSnappingRule(String mySnapKey, String basicSnapDef) {
        super(mySnapKey, basicSnapDef);
    }

    public BasicILinePointToLineSnappingRule(String mySnapKey, String basicSnapDef, String description, int priority) {
        super(mySnapKey, basicSnapDef, description, priority);
    }

	public BasicILinePointToLineSnappingRule(SnapKey mySnapKey, SnapKey basicSnapDef) {
		super(mySnapKey, basicSnapDef);
	}


    /**
     * Creates std when null. The shift is calcPoint minus the snapper midpoint; a midpoint (1,2,0)
     * with calcPoint (1.5,2,0) gives X 0.5 and Y 0.
     */
    public SnapTransformData processRule(SnapTransformData std) {

    	if (std==null) {
    		std = new SnapTransformData();
    	}

    	KeyPointSnapEntity btp1 = null;
    	KeyPointSnapEntity btp2 = null;

    	Point3f p1 = bestSnapperSnapEntity.getWorldMidPoint3f();
        Point3f p3f = calcPoint;

        std.setBestSnappeeEnt( bestSnappeeSnapEntity );
		std.setBestSnapperEnt( bestSnapperSnapEntity );

		// Reset to 0 so that a pair that is not two BasicILines carries no rotation.
		std.setSnapRotation(0);


		if (	(bestSnappeeSnapEntity.getOwner() instanceof BasicILine ) &&
				(bestSnapperSnapEntity.getOwner() instanceof BasicILine)) {

			BasicILine newline = (BasicILine) bestSnapperSnapEntity.getOwner();
			BasicILine worldline = (BasicILine) bestSnappeeSnapEntity.getOwner();
			float a = getSnapRotation(worldline, newline);
			std.setSnapRotation(a);
		}


        float sx = p3f.x - p1.x;
        float sy = p3f.y - p1.y;
        float sz = p3f.z - p1.z;

        std.setSnapPoint( new Point3f(p1) );
        std.setSnapShiftX( sx );
        std.setSnapShiftY( sy );

        // When there is no main panel or no Render2D, the Z shift is also left unset.
        IceBoxMainPanel mp = IceBoxApp.getMainPanel();

        // the vertical shift is not applied while tool 41 is active
        if ((mp!=null) && (mp.getRender2D()!=null)) {
	        if (mp.getRender2D().getTool()!=41) {
	        	std.setSnapShiftZ( sz );
	        }
        }


    	return std;
    }


    /**
     * Returns 0 when either line allows other-angle snapping, or when the ends of either line
     * can't be oriented. If angles is empty the loop never runs and Float.MAX_VALUE comes back.
     */
    private float getSnapRotation( BasicILine worldline, BasicILine newline ) {

    	float bestSnapRotation = Float.MAX_VALUE;


		if (	(newline.allowOtherAngleSnapping()) ||
				(worldline.allowOtherAngleSnapping()) )  {
			return 0f;
		}


		double[] angles = worldline.getSnapAngleConstraints( newline );


        float minDiff = Float.MAX_VALUE;


		Point3f worldPoint1 = null;
		Point3f worldPoint2 = null;

		Point3f newPoint1 = null;
		Point3f newPoint2 = null;


		// The new line is oriented from whichever end lies within 0.05 of the snapper midpoint. If
		// neither end is that close, newPoint1 stays null and the result is 0.
		if (bestSnapperSnapEntity.getWorldMidPoint3f().distance(newline.getStartPoint3f())<.05) {

			newPoint1 = new Point3f( newline.getStartPoint3f()  );
			newPoint2 = new Point3f( newline.getEndPoint3f()  );

		} else if (bestSnapperSnapEntity.getWorldMidPoint3f().distance(newline.getEndPoint3f())<.05){

			newPoint1 = new Point3f( newline.getEndPoint3f()  );
			newPoint2 = new Point3f( newline.getStartPoint3f()  );

		}

		// The world line is oriented from the end that lies within half its length of the snapper
		// midpoint. For a length of 10, the start must be nearer than 5.
		if (bestSnapperSnapEntity.getWorldMidPoint3f().distance(worldline.getStartPoint3f())<worldline.getLength()/2) {

			worldPoint1 = new Point3f( worldline.getStartPoint3f()  );
			worldPoint2 = new Point3f( worldline.getEndPoint3f()  );

		} else if (bestSnapperSnapEntity.getWorldMidPoint3f().distance(worldline.getEndPoint3f())<worldline.getLength()/2){

			worldPoint1 = new Point3f( worldline.getEndPoint3f()  );
			worldPoint2 = new Point3f( worldline.getStartPoint3f()  );

		}


		if ((worldPoint1!=null) && (worldPoint2!=null) &&
			(newPoint1!=null) && (newPoint2!=null)) {

	        float wrldRot = MathUtilities.calculateRotation(worldPoint1, worldPoint2);
	        float newRot  = MathUtilities.calculateRotation(newPoint1, newPoint2);

	        float normWrldRot = MathUtilities.normalizeRotation(wrldRot);
	        float normNewRot  = MathUtilities.normalizeRotation(newRot);

	        // pick the allowed angle closest to the new line's current direction
	        for (int i=0; i < angles.length; i++) {

	        	// Each constraint angle is added to the world direction. For a world direction of
	        	// 0, angles {0, π/2} and a new direction of 1.4, the candidate π/2 is nearest,
	        	// giving a rotation of about 1.571 − 1.4 = 0.171.
	        	float wrldRotAdd = MathUtilities.normalizeRotation(normWrldRot+(float)angles[i]);

	           float diff = MathUtilities.findDifferenceBetweenAngles(wrldRotAdd, normNewRot);

	           // The strict < keeps the first of two equally close angles.
	           if ( Math.abs(diff) < Math.abs(minDiff) ) {
	                   minDiff = diff;
	                   bestSnapRotation = (wrldRotAdd-normNewRot);
	           }
	        }




		} else {
			return 0;
		}


		return bestSnapRotation;
    }



	/**
	 * Stores snapper and snappee in fields and returns the best score. The result is
	 * Float.MAX_VALUE when no pair passes or the best score exceeds localThreshold.
	 */
	public float getRuleQuality(Snappable snapper, Snappable snappee, boolean snapData) {
		final float SNAP_THRESHOLD_MODIFIER = 8f;
		this.snappee = snappee;
		this.snapper = snapper;

		float bestDistance = Float.MAX_VALUE;

		tempDistance = Float.MAX_VALUE;
		final WorldSnappingData snapperWSD = snapper.getWorldSnapData();
		final WorldSnappingData snappeeWSD = snappee.getWorldSnapData();
		final Vector snapperPoints = snapperWSD.getAllInstancesByKey(mySnapKey);
		final Vector snappeeEdges =  snappeeWSD.getAllInstancesByKey(otherSnapKey);


		for (SnappingEntity snappeeSE: (Vector<SnappingEntity> )snappeeEdges) {

			if (snappeeSE.getOwner().isSnapHide()) {
				continue;
			}

			for (SnappingEntity snapperSE: (Vector<SnappingEntity>)snapperPoints) {
				if (snapperSE.isFree()) {
					SnapPoint pos = (SnapPoint) snapperSE;
					SnappingEdge ssl = (SnappingEdge) snappeeSE;
					tempPoint1 = ssl.getWorldMidPoint3f();
					Point3f slp1 = ssl.getStartPoint().getWorldPoint();
					Point3f slp2 = ssl.getEndPoint().getWorldPoint();

					Point3f pos3f = pos.getWorldMidPoint3f();
					Line2D.Float l2d = new Line2D.Float(slp1.x, slp1.y, slp2.x, slp2.y );
					float tempd1 = pos.getWorldMidPoint3f().distance(calcPoint);
					float tempd2 = ssl.getStartPoint().getWorldPoint().distance(calcPoint);
					float tempd3 = ssl.getEndPoint().getWorldPoint().distance(calcPoint);

					// Only x and y count; z is ignored. Dividing by priority lowers the score, so
					// a distance of 2 at priority 4 becomes 0.5.
					tempDistance = (float) l2d.ptSegDist(pos.getWorldMidPoint3f().x, pos.getWorldMidPoint3f().y);
					tempDistance = tempDistance / priority;
					float a = 0f;
					float b = 0f;

					Snappable gocOsnappee = snappeeSE.getOwner();
					Snappable gocOsnapper = snapperSE.getOwner();

					if (gocOsnappee instanceof TransformableEntity) {
						TransformableEntity gocWrld = (TransformableEntity) gocOsnappee;
						a = gocWrld.getRotationWorldSpace();
					}

					if (gocOsnapper instanceof TransformableEntity) {
						TransformableEntity gocWrld = (TransformableEntity) gocOsnapper;
						b = gocWrld.getRotationWorldSpace();
					}

					// a non-ILine snapper lying parallel to the edge is rejected
					if (!(gocOsnapper instanceof BasicILine)) {



						// Parallel here means within 0.005 rad, in the same or the opposite
						// direction.
						boolean sameNewRot  = MathUtilities.isSameFloat(a, b, 0.005f);
						boolean sameNewRot2 = MathUtilities.isSameFloat(a, b+(float) Math.PI, 0.005f );
						boolean sameNewRot3 = MathUtilities.isSameFloat(a, b-(float) Math.PI,  0.005f);

						if (sameNewRot ||
							sameNewRot2 ||
							sameNewRot3) {
							tempDistance = Float.MAX_VALUE;
						}
					}

					// With <=, a later pair wins a tie. The size cap below is 8/priority divided
					// by the view scale, so priority 2 at a scale of 4 allows scores under 1.
					if (tempDistance <= bestDistance) {

						//Was it really good enough on a relative scale?
						if (tempDistance < ((SNAP_THRESHOLD_MODIFIER/priority) / Render2D.viewScaleModified)) {
							Point3f candidatePoint = calculateSnapLocation(slp1, slp2, pos3f);

							Render2D.debugCalcPoint = new Point3f(candidatePoint);
							// debugCalcPoint is set for every candidate tested. calcPoint changes
							// only if the candidate lies on the segment in x and y within 0.0001.
							if (MathUtilities.isSameFloat((float)l2d.ptSegDist(candidatePoint.x, candidatePoint.y),  0, .0001f)) {
								calcPoint = candidatePoint;
								bestDistance = tempDistance;
								bestSnappeeSnapEntity = ssl;
								bestSnapperSnapEntity = pos;
							}
						}
					}
				}


			}
		}

		// A pair that beat the view-scaled cap can still be dropped here by the fixed
		// localThreshold.
		if (bestDistance>localThreshold) {
			bestDistance = Float.MAX_VALUE;
		}

		return bestDistance;
	}




}
