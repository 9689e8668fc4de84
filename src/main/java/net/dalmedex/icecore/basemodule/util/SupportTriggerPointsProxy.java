/*
 * Adapts one trigger point on a worksurface to the SupportCreator contract. Location and rotation
 * come from the worksurface's named point and named rotation for this trigger. Attributes and the
 * container type name are read straight from the worksurface. Matching and creating supports are
 * passed to a SimpleSupportRequestManager built with this proxy.
 */
package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleSupportRequestManager;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportRequestManager;
import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

/*
 * This is a proxy facade class. It provides an interface requested by other classes, but implementing 
 * that interface requires extracting data or managing data strutures. This is for TriggerPoints.
 * 
 */
public class SupportTriggerPointsProxy implements SupportCreator {
	private WorksurfaceInterface entity;
	private TriggerPoint triggerPoint;
	private SupportRequestManager supportRequestManager;
	
	
	public SupportTriggerPointsProxy(TriggerPoint trigger, WorksurfaceInterface entity){
		// Every belongsWithSupport and getNewSupport call on this proxy goes to this manager.
		supportRequestManager = new SimpleSupportRequestManager(this);
		
		this.entity = entity;		
		triggerPoint = trigger;
		
	}
	
	@Override
    public String getAttributeValue(String key){			
    	return entity.getAttributeValueAsString(key);				
    }

	@Override
	public Point3f getLocation() {
		// The worksurface converts the trigger's named point into world coordinates.
		return entity.getNamedPointWorld(triggerPoint.getNamedPoint());
	}
	
	/**
	 * Every trigger point asks for a support.
	 */
	public boolean requiresSupport(){
		return true;
	}
	
	@Override
	public boolean belongsWithSupport(SupportInterface supp) {
		return supportRequestManager.belongsWithSupport(supp);
	}
	
	@Override
	public SupportInterface getNewSupport(SupportContainerInterface sci){		
		return supportRequestManager.getNewSupport(sci);
	}
	
	/*
	 * Returns the ID of the trigger implemented by this proxy
	 */
	@Override
	public String getID(){
		return triggerPoint.getTriggerID();
	}

	/**
	 * The result is the worksurface's world rotation plus the z component of the trigger's named
	 * local rotation, then normalized; for example, 1.0 plus 0.5 gives 1.5 before normalizing. The
	 * two print statements only log and do not stop the calculation.
	 */
	public float getRotation(){
        float entityRotation = entity.getRotationWorldSpace();
        if (triggerPoint == null) {
            System.out.println("TriggerPoint is null in " + entity.getOptionId() + " ID " + getID());
        }
		//check for null rotation
		if (entity.getNamedRotationLocal(triggerPoint.getNamedRotation())==null){
			System.out.println("TriggerPointProxy rotation is null for " + entity.getOptionId() + " ID " + getID() + ", named roation is " + triggerPoint.getNamedRotation());
		}
		return MathUtilities.normalizeRotation(entityRotation + entity.getNamedRotationLocal(triggerPoint.getNamedRotation()).z);
	}

	@Override
    public String getSharedSupportContainerTypeName(){
        return entity.getSharedSupportContainerTypeName();
    }
	
	@Override
	public String toString(){
		return "Trigger Point: "+triggerPoint;
	}

}
