/*
 * Picks the best pair of free snap points between a snapper and a snappee, and works out the shift
 * and the rotation that bring the snapper onto the snappee. getRuleQuality runs first: it stores
 * the snapper, the snappee and the closest qualifying point pair in shared fields, and returns a
 * weighted distance where lower is better. processRule then reads those fields and fills a
 * SnapTransformData with the midpoint-to-midpoint shift. When both owners are lines, or the
 * snapper owner is a line and the snappee owner an intersection, it also sets a rotation. Both
 * rotation cases build two direction segments and pass them to calcRot, which picks the closest
 * allowed angle offset.
 */
package net.lanmerex.icelib.main.snapping;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;

/**
 * <p>Title: BasicILinePointToPointSnappingRule</p>
 * <p>Description: Allows any two objects of certain classes to snap to each other</p>
 */
public class BasicILinePointToPointSnappingRule extends ILinePointToPointSnappingRule{


    /**
     * Thirty degrees in radians, the spacing of the replacement angle table below.
     */
    public static double step = (Math.PI / 6);

    /**
     * Thirteen multiples of step, from 0 through 12 * step, which is 2π, so every 30-degree
     * heading on a full turn is a candidate, with 0 and 2π both present.
     */
    public static double[] hackAngleConstraints = new double[]
                                                   { 0,step, 2 * step,
                                                   3 * step, 4 * step,
                                                   5 * step, 6 * step,
                                                   7 * step, 8 * step,
                                                   9 * step, 10 * step,
                                                   11 * step, 12 * step
    };

    public BasicILinePointToPointSnappingRule(String mySnapKeyName, String otherSnapKeyName, boolean autoSnap){
        super(mySnapKeyName,otherSnapKeyName, autoSnap);
    }

    public BasicILinePointToPointSnappingRule(String mySnapKeyName, String otherSnapKeyName, boolean autoSnap, String ruleSuffix, int phase){
        super(mySnapKeyName,otherSnapKeyName, autoSnap,ruleSuffix, phase);
    }


    /**
     * Constructs the object.
     *
     * @param mySnapKey         Key name for me
     * @param otherSnapKey      Key name for you
     * @param autoSnap          The auto snap
     */
    public BasicILinePointToPointSnappingRule( SnapKey mySnapKey, SnapKey otherSnapKey, boolean autoSnap, String ruleSuffix, int phase ){
        super(mySnapKey, otherSnapKey, autoSnap, ruleSuffix, phase);
    }



    /**
     * Relies on the snapper and the best snapper and snappee entities last stored by
     * getRuleQuality, so it should follow a call to getRuleQuality that found a pair; a null
     * transformData is replaced with a fresh one.
     */
    public SnapTransformData processRule(SnapTransformData transformData){

        if(transformData == null){
            transformData = new SnapTransformData();
        }

        Point3f cp = ((EntityObject)snapper).getSolution().getBasePoint3f();

        // A solution base point at the exact origin is treated as unset, and the entity's own base
        // point is used instead.
        if( cp.x == 0 && cp.y == 0 && cp.z == 0){
            cp = ((EntityObject)snapper).getBasePoint3f();
        }


        // A rotation is set only when the snapper entity's owner is a BasicILine; for any other
        // pair of owners, transformData keeps whatever rotation it already had.
        if( bestSnapperSnapEntity.getOwner() instanceof BasicILine){

            if( bestSnappeeSnapEntity.getOwner() instanceof BasicILine){
                BasicILine myLine = (BasicILine)bestSnapperSnapEntity.getOwner();
                BasicILine youLine = (BasicILine)bestSnappeeSnapEntity.getOwner();
                transformData.setSnapRotation(getSnapRotation(youLine,myLine));
            }
            else if(bestSnappeeSnapEntity.getOwner() instanceof BasicIntersection){

                BasicILine myLine = (BasicILine)bestSnapperSnapEntity.getOwner();
                BasicIntersection youIntersection = (BasicIntersection)bestSnappeeSnapEntity.getOwner();
                transformData.setSnapRotation(getSnapRotation(youIntersection,myLine));
            }
        }


        transformData.setBestSnappeeEnt( bestSnappeeSnapEntity);
        transformData.setBestSnapperEnt( bestSnapperSnapEntity);

        // The shift runs from the snapper's snap midpoint to the snappee's, so for a snappee at
        // (5,2,0) and a snapper at (3,1,0) the shift is (2,1,0).
        float snapShiftX = bestSnappeeSnapEntity.getWorldMidPoint3f().x - bestSnapperSnapEntity.getWorldMidPoint3f().x;
        float snapShiftY = bestSnappeeSnapEntity.getWorldMidPoint3f().y - bestSnapperSnapEntity.getWorldMidPoint3f().y;
        float snapShiftZ = bestSnappeeSnapEntity.getWorldMidPoint3f().z - bestSnapperSnapEntity.getWorldMidPoint3f().z;


        transformData.setSnapPoint(bestSnapperSnapEntity.getWorldMidPoint3f());
        transformData.setSnapShiftX(snapShiftX);
        transformData.setSnapShiftY(snapShiftY);

        //snap to Z unless the current 2D tool is 41
       IceBoxMainPanel iceBoxPanel = IceBoxApp.getMainPanel();
        // With no main panel or no Render2D, the Z shift is never set, only X and Y.
        if(iceBoxPanel != null && iceBoxPanel.getRender2D() != null){
            if( iceBoxPanel.getRender2D().getTool() != 41){
                transformData.setSnapShiftZ(snapShiftZ);
            }
        }

        return transformData;

    }


    /**
     * Returns 0 unless both lines disallow other-angle snapping, and also when the snapper
     * midpoint lies within 0.02 of neither end of myLine, because the null points make calcRot
     * return 0.
     */
    protected float getSnapRotation(BasicILine youLine, BasicILine myLine){
        float rotation = 0.0f;

        //Compute snap rotation between any two ilines, even if they have double angle constraints

        if( !youLine.allowOtherAngleSnapping() && !myLine.allowOtherAngleSnapping()){
            // The allowed offsets come from youLine's constraints for myLine.
            double[] angleConstraints = youLine.getSnapAngleConstraints(myLine);

            Point3f myLineStartPoint3f = null;
            Point3f myLineEndPoint3f = null;

            Point3f youStartPoint3f = null;
            Point3f youEndPoint3f = null;

            // Orders myLine's points so the segment starts at the end being snapped and points
            // along the line away from it.
            if( bestSnapperSnapEntity.getWorldMidPoint3f().distance(myLine.getStartPoint3f()) < 0.02 ){

                myLineStartPoint3f = new Point3f(myLine.getStartPoint3f());
                myLineEndPoint3f = new Point3f(myLine.getEndPoint3f());
            }
            else  if( bestSnapperSnapEntity.getWorldMidPoint3f().distance(myLine.getEndPoint3f()) < 0.02){

                myLineStartPoint3f = new Point3f(myLine.getEndPoint3f());
                myLineEndPoint3f = new Point3f(myLine.getStartPoint3f());
            }


            // The snappee midpoint must lie within this distance of one of youLine's ends to count
            // as sitting on that end; the panel-mount case below widens it to half of youLine's
            // length.
            float minMatePointDistance = 0.02f;
            //         if my line only has a panel mount task light, accept any snap point
            //         within half of your length
            if(myLine.hasOnlyPanelMountTaskLight()){
                minMatePointDistance = youLine.getLength() / 2;
            }


            //find the closer end point of the line you want to rotate by checking  them against each other
            float youStartAgainstMySnapPoint = bestSnappeeSnapEntity.getWorldMidPoint3f().distance(youLine.getStartPoint3f());
            float youEndAgainstMySnapPoint = bestSnappeeSnapEntity.getWorldMidPoint3f().distance(youLine.getEndPoint3f());

            //what do you do if you are closer to snap point than any of your endpoints?
            //  just rotate yourself at your mysnappoint
            if( youStartAgainstMySnapPoint < minMatePointDistance ){

                // Snappee point on youLine's start: the direction is start to end.
                youStartPoint3f = new Point3f(youLine.getStartPoint3f());
                youEndPoint3f = new Point3f(youLine.getEndPoint3f());
            }
            else if( youEndAgainstMySnapPoint < minMatePointDistance){
                // Snappee point on youLine's end: the direction is reversed, end to start.
                youStartPoint3f = new Point3f(youLine.getEndPoint3f());
                youEndPoint3f = new Point3f(youLine.getStartPoint3f());
            }
            else if(youStartAgainstMySnapPoint < youEndAgainstMySnapPoint){
                youStartPoint3f = new Point3f(bestSnappeeSnapEntity.getWorldMidPoint3f());
                youEndPoint3f = new Point3f(youLine.getStartPoint3f());
            }
            else{
                youStartPoint3f = new Point3f(bestSnappeeSnapEntity.getWorldMidPoint3f());
                youEndPoint3f = new Point3f(youLine.getEndPoint3f());
            }

            rotation = calcRot(youStartPoint3f, youEndPoint3f, myLineStartPoint3f, myLineEndPoint3f, angleConstraints);
        }
        return rotation;
    }



    /**
     * Returns 0 at once if myLine allows other-angle snapping. Otherwise it aligns myLine with a
     * 10-unit segment drawn from the intersection's world base point along an arm angle.
     */
    protected float getSnapRotation(BasicIntersection youIntersection, BasicILine myLine){
        float rotation = 0.0f;

        if(myLine.allowOtherAngleSnapping()){
            return rotation;
        }

        double defaultRightAngle = (Math.PI / 2) * 3.0;

        // If any of myLine's own constraints is within 0.02 of π/3, the whole set is replaced by
        // the 30-degree table.
        double[] angleConstraints = myLine.getSnapAngleConstraints(myLine);
        for( int i=0; i< angleConstraints.length;i++){
            if(MathUtilities.isSameFloat((float)angleConstraints[i],(float)Math.PI / 3.0f,0.02f)){
                angleConstraints = hackAngleConstraints;
                break;
            }
        }
        Point3f myLineStartPoint3f = null;
        Point3f myLineEndPoint3f = null;

        Point3f youStartPoint3f = null;
        Point3f youEndPoint3f = null;

        // Same end selection as in the line-to-line case; when neither end is within 0.02 of the
        // snapper midpoint, calcRot returns 0.
        if( bestSnapperSnapEntity.getWorldMidPoint3f().distance(myLine.getStartPoint3f()) < 0.02 ){
            myLineStartPoint3f = new Point3f(myLine.getStartPoint3f());
            myLineEndPoint3f = new Point3f(myLine.getEndPoint3f());
        }
        else  if( bestSnapperSnapEntity.getWorldMidPoint3f().distance(myLine.getEndPoint3f()) < 0.02){
            myLineStartPoint3f = new Point3f(myLine.getEndPoint3f());
            myLineEndPoint3f = new Point3f(myLine.getStartPoint3f());
        }

        youStartPoint3f = new Point3f(youIntersection.getBasePointWorldSpace());
        Vector arms = youIntersection.getArmVector();

        //take the first intersection arm and follow it to the other end for the pick point

        float armAngle = youIntersection.getRotationWorldSpace();

        if(arms.size()>0){
            Iterator it = arms.iterator();
            if(it.hasNext()){
                armAngle = ((IntersectionArmInterface)it.next()).getWorldRotation();
            }
        }
        else{
            Iterator it = youIntersection.getGeneralSnapSet().getAllILines().iterator();
            // Every line with an end within 0.2 of the base point overwrites armAngle, so the last
            // such line in iteration order decides.
            while(it.hasNext()){
                ILineInterface ili = (ILineInterface)it.next();
                //use the rotation of a line that ends at the intersection base point
                if(MathUtilities.isSamePoint(ili.getStartPoint3f(),youIntersection.getBasePointWorldSpace(),.2f) ||
                   MathUtilities.isSamePoint(ili.getEndPoint3f(),youIntersection.getBasePointWorldSpace(),.2f) ){
                    armAngle = ili.getRotationWorldSpace();
                }
            }
        }

        float planLength = 10.0f; //plan line length away from the base point
        youEndPoint3f = MathUtilities.calculateNextPoint(armAngle,planLength,youStartPoint3f);

        rotation = calcRot(youStartPoint3f, youEndPoint3f, myLineStartPoint3f, myLineEndPoint3f, angleConstraints);

        return rotation;

    }
    // You have 4 points: start and end point of first line segment. start and end point of second line segment.
    // Returns the rotation that brings the first line onto the second line at the closest of the
    // angleConstraints (in radians).
    public float calcRot( Point3f fromLineStartPoint3f, Point3f fromLineEndPoint3f, Point3f toLineStartPoint3f, Point3f toLineEndPoint3f, double[] angleConstraints){

        // Any missing point yields a rotation of 0.
        if(fromLineStartPoint3f == null || fromLineEndPoint3f == null || toLineStartPoint3f == null || toLineEndPoint3f == null){
            return 0.0f;
        }

        // If angleConstraints is empty, the loop never runs and Float.MAX_VALUE is returned.
        float matchRotationAngle = Float.MAX_VALUE;
        float targetRotationAngle = Float.MAX_VALUE;

        float fromLineRot = MathUtilities.calculateRotation(fromLineStartPoint3f, fromLineEndPoint3f);
        float toLineRot = MathUtilities.calculateRotation(toLineStartPoint3f, toLineEndPoint3f);

        fromLineRot = MathUtilities.normalizeRotation(fromLineRot);
        toLineRot = MathUtilities.normalizeRotation(toLineRot);

        //find the smallest difference between any angle and all target rotation constraint angles
        for(int i = 0; i < angleConstraints.length; i++){

            //add the rotation constraint to the angle you are rotating
            float rotatedAngle = MathUtilities.normalizeRotation( fromLineRot + (float)angleConstraints[i]);

            float realDeltaAngle = MathUtilities.findDifferenceBetweenAngles(rotatedAngle, toLineRot);
            // The 0.02 tolerance lets a later constraint replace an earlier one whose difference
            // is almost as small, so near-ties go to the later entry in the array.
            if ( Math.abs(realDeltaAngle ) < Math.abs(targetRotationAngle) + 0.02f ){
                targetRotationAngle = realDeltaAngle;
                matchRotationAngle = rotatedAngle - toLineRot;
            }
        }

        return matchRotationAngle;
    }

    /**
     * Stores the snapper and snappee for processRule. It returns Float.MAX_VALUE when no pair
     * qualifies, or when the snappee is an intersection already among a snapper line's sorted
     * intersections.
     */
    public float getRuleQuality(Snappable snapper, Snappable snappee, boolean snapToCritical){
        float quality = Float.MAX_VALUE;

        this.snappee = snappee;
        this.snapper = snapper;

        if ( snapper instanceof BasicILine && snappee instanceof BasicIntersection ){
            Iterator it = ((BasicILine)snapper).getSortedIntersections().iterator();
            while(it.hasNext()){
                GeneralIntersectionInterface gii = (GeneralIntersectionInterface)it.next();
                if(gii == snappee){
                    //already attached, return
                    return quality;
                }
            }
        }

        WorldSnappingData myWorldSnapData = snapper.getWorldSnapData();
        WorldSnappingData otherWorldSnapData = snappee.getWorldSnapData();

        // Only snap points registered under this rule's two keys take part, and every free snapper
        // point is compared with every free snappee point.
        Vector mySPvector = myWorldSnapData.getAllInstancesByKey(mySnapKey);
        Vector otherSPvector = otherWorldSnapData.getAllInstancesByKey(otherSnapKey);

        // for each snap point which matches the other Key
        for ( SnappingEntity otherSP : (Vector<SnappingEntity>)otherSPvector ){

            if(!otherSP.isFree()){
                continue;
            }

            // do not have ilines snap to anything if in "SnapHide" Mode
            if(otherSP.getOwner().isSnapHide()){
                continue;
            }

            // there could be multiple matches for this snap point so we will compare them all
            for ( SnappingEntity mySP : (Vector<SnappingEntity>)mySPvector ){

                if(!mySP.isFree()){
                    continue;
                }

                // The raw world distance between the two midpoints, before weighting.
                tempDistance = otherSP.getWorldMidPoint3f().distance(mySP.getWorldMidPoint3f());
                float priorityMultiplier = 1.0f;

                // Priority multipliers from ILineSnapPoints on either side multiply together, so
                // two points with 2 each give 4.
                if(mySP instanceof ILineSnapPoint){
                    priorityMultiplier *= ((ILineSnapPoint)mySP).getPriorityMultiplier();
                }

                if(otherSP instanceof ILineSnapPoint){
                    priorityMultiplier *= ((ILineSnapPoint)otherSP).getPriorityMultiplier();
                }

                //we are snapping to the other snap point, so compute the value
                EntityObject otherOwner = (EntityObject)mySP.getOwner();
                // myOwner holds the owner of otherSP, so the intersection weighting below applies
                // when the snappee point belongs to an intersection.
                EntityObject myOwner = (EntityObject)otherSP.getOwner();

                //check to see if you are part of the others targets
                boolean alreadyTargetingTarget = false;

                if(otherSP instanceof ILineSnapPoint){
                        alreadyTargetingTarget = ((ILineSnapPoint)otherSP).getSnappingTargetsVector().contains(mySP);
                }

                float pairRangeMultiplier = rangeMultiplier;

                if((myOwner instanceof BasicIntersection) ){

                    int intersectionType = ((BasicIntersection)myOwner).getIntersectionType();


                    // A type above 1 widens the range to 1.5 times the type, so type 3 gives 4.5;
                    // types up to 1 use 2.
                    if(intersectionType >1){
                        pairRangeMultiplier = 1.5f * intersectionType;
                    }
                    else{
                        pairRangeMultiplier = 2;
                    }
                    float colorFloat = ((BasicIntersection)myOwner).getIntersectionType();

                    // keep the multiplier at least 1
                    if(colorFloat<1){
                        colorFloat = 1;
                    }

                    priorityMultiplier *= colorFloat;
                }

                // With priority 1 and multiplier 2, a distance of 6 weighs as 3, so higher
                // multipliers rank a pair as closer.
                tempDistance = tempDistance / priority / priorityMultiplier;

                // When priority and the multiplier are positive, they divide both sides of the
                // range test equally. The pair is accepted only when the raw distance is below
                // iLineSnapRange / viewScaleModified * pairRangeMultiplier, so the weighting
                // affects ranking but not reach.
                if( tempDistance < quality
                        && tempDistance < ILine.iLineSnapRange / priority / priorityMultiplier / Render2D.viewScaleModified * pairRangeMultiplier){

                    quality = tempDistance;
                    bestSnapperSnapEntity = mySP;
                    bestSnappeeSnapEntity = otherSP;
                }

            }
        }
        return quality;
    }
    public String toString(){
        // Shows the short rule tag, the identity hash and both snap keys.
        return "BILPtoP: " + this.hashCode() + " " + mySnapKey + " -> " + otherSnapKey ;
    }
}
