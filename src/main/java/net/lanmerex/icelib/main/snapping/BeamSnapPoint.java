package net.lanmerex.icelib.main.snapping;

import java.util.HashSet;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;

import org.apache.log4j.Logger;

/**
 * <p>Title: BeamSnapPoint.java</p>
 * <p>Description: Snap point that keeps a set of snapping targets.</p>
 */
public class BeamSnapPoint extends SnapPoint{
    private static Logger logger = Logger.getLogger(BeamSnapPoint.class);
    /**
     * A set, so a target is held once no matter how often it is added.
     */
    protected HashSet<SnappingEntity> snapTargets;//i can track multiple beam targets if necessary

    public BeamSnapPoint(Point3f point3f){
        super(point3f);
        this.snapTargets = new HashSet<SnappingEntity>();
    }

    public BeamSnapPoint(Point3f point3f, String snapPointId){
        super(point3f,snapPointId);
        this.snapTargets = new HashSet<SnappingEntity>();
    }

    public BeamSnapPoint(String snapPointId, Point3f point3f, String color){
        super(snapPointId,point3f,color);
        this.snapTargets = new HashSet<SnappingEntity>();
    }

    public BeamSnapPoint(Point3f point3f, SnapKey snapKey){
        super(point3f,snapKey);
        this.snapTargets = new HashSet<SnappingEntity>();
    }

    /**
     * Returns the live set, not a copy. Changes made by callers change this point's targets.
     */
    public HashSet<SnappingEntity> getSnappingTargetsVector(){
        return this.snapTargets;
    }


    /**
     * Null is ignored.
     */
    public void addTarget(SnappingEntity entity){
        if(entity != null){
            snapTargets.add(entity);
        }
    }


    public void removeTarget(SnappingEntity entity){
        snapTargets.remove(entity);

    }

    public void clearAllTargets(){
        this.snapTargets.clear();
    }

    /*
     * Clone the entity's attributes to the cloned snap point.
     */
    public Object clone(){
        BeamSnapPoint points = new BeamSnapPoint(new Point3f(getLocalPoint()));
        return this.buildClone(points);
    }

    /*
     * Clone the entity's attributes to the cloned snap point.
     */
    protected BeamSnapPoint buildClone(BeamSnapPoint clonePoint){
        super.buildClone(clonePoint);

        // copy over the target list
        clonePoint.snapTargets = (HashSet<SnappingEntity>)this.snapTargets.clone();

        return clonePoint;
    }
//------------------------- Snapping Methods ----------------------------//

    public void setSnappingTarget(SnappingEntity target){
        this.addTarget(target);
    }

    /**
     * Always null here. Targets are reached only through the set.
     */
    public SnappingEntity getSnappingTarget(){
        return null;
    }

    // Free unless the owner's solution is a typical solution.
    public boolean isFree(){

        try{

            // The free field is consulted only when this lookup throws, for example when the owner
            // is not an EntityObject.
            if(!((EntityObject)this.getOwner()).getSolution().isTypicalSolution()){
                return true;
            }
            else{
                return false;
            }

        }
        catch(Exception ex){
            logger.error("Problem getting free flag", ex);
        }

        return free;
    }

    // Marks this snap point as free.
    public void setFree(){
        free = true;
    }

    /**
     * @param snappingEntity SnappingEntity
     * @return boolean true if the entity is one of this point's targets
     */
    protected boolean checkIfTarget(SnappingEntity snappingEntity){
        return this.snapTargets.contains(snappingEntity);
    }

    public String toString(){
        return "BLSP: " + getSnapPointId() + " " + this.getWorldMidPoint3f() + " TRGTS:" + this.snapTargets.size();
    }



}
