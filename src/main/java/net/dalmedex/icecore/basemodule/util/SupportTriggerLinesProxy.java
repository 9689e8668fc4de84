package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleLineContributorRequestManager;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;

/*
 * This is a proxy facade class. It provides an interface requested by other classes, but implementing 
 * that interface requires extracting data or managing data strutures. This is for TriggerLines.
 * 
 */
public class SupportTriggerLinesProxy implements SupportContributor {
	private TransformableEntity entity;
	private TriggerLine triggerLine;
	/**
	 * Built during field initialization, before the constructor assigns entity and triggerLine, so
	 * both are still null at that point.
	 */
	private SimpleLineContributorRequestManager requestManager = new SimpleLineContributorRequestManager(this);
	
	public SupportTriggerLinesProxy(TriggerLine trigger, TransformableEntity entity){
				
		this.entity = entity;		
		triggerLine = trigger;
		
	}
	
	@Override
	public String getAttributeValue(String key){			
		return entity.getAttributeValueAsString(key);				
	}

	@Override
	public boolean belongsWithSupport(SupportInterface supp) {
		return requestManager.belongsWithSupport(supp);
	}
	
	/*
	 * Returns the ID of the trigger implemented by this proxy
	 */
	@Override
	public String getID(){
		return triggerLine.getTriggerID();
	}
	
	/**
	 * Both ends are named points of the entity in world coordinates, read afresh on each call.
	 */
	public Point3f getStartPoint(){
		return entity.getNamedPointWorld(triggerLine.getStartNamedPoint());
	}
	
	public Point3f getEndPoint(){
		return entity.getNamedPointWorld(triggerLine.getEndNamedPoint());
	}
	
	@Override
	public String toString(){
		return "Trigger Line: "+triggerLine;
	}

}
