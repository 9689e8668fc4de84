/*
 * Keeps the triggers an entity owns in step with its state across solves. handleTriggerSpaces
 * destroys and rebuilds the triggers when a full solve is requested, or when the world rotation,
 * world base point, trigger manager or current option changed since the previous call. The rebuilt
 * triggers are registered with the entity's trigger manager. Each call then records the current
 * values for the next comparison. cutTriggers destroys the triggers and forgets the trigger
 * manager, so the next call rebuilds unless the entity's trigger manager is also null.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUtilities;

public class TriggerSpaceManager {
	private TransformableEntity entity;
	
	protected Collection<TriggerInterface> triggers;
	private OptionObject oldOption = null;
	private TriggerManager oldTriggerManager = null;
	/**
	 * With rotation 0 and a base at the origin as the starting values, a first call on an entity
	 * placed elsewhere counts as a move and rebuilds.
	 */
	private float oldWorldRot = 0;
	private Point3f oldWorldBase = new Point3f();
	
	public TriggerSpaceManager(TransformableEntity transformableEntity){
		this.entity = transformableEntity;
	}
	
	public void handleTriggerSpaces(boolean fullSolve){
		boolean resetTriggers = fullSolve;
		// Movement and manager change fold into the same reset flag as a full solve.
		if(resetTriggers || movedInWorldSpaceSinceLastSolve() || triggerManagerChangedSinceLastSolve()){
			resetTriggers = true;
		}
		boolean optionChanged = optionChangedSinceLastSolve();
		if(resetTriggers || optionChanged){
			//reset triggers if anything changed
			TriggerUtilities.destroyTriggers(triggers);
			triggers = TriggerUtilities.buildTriggersForEntity(entity);
			TriggerUtilities.addTriggersToTriggerManager(entity.getTriggerManager(), triggers);
		}
		// Runs on every call, even when nothing was rebuilt, so changes are always measured from
		// the latest call.
		rememberSomeSolveStuff();
	}
	
	public void collectTriggerDebugInfo( Collection<TriggerManager> retTriggerManagers, Collection<TriggerInterface> retAllTriggers, Collection<TriggerInterface> retTriggersListeningTo, Collection<TriggerRequest> retRequestsListeningTo){
		if(entity.getTriggerManager() != null){
			retTriggerManagers.add(entity.getTriggerManager());
		}
		if(triggers != null){
			retAllTriggers.addAll(triggers);
		}
	}
	
	private void rememberSomeSolveStuff(){
		oldWorldRot = entity.getRotationWorldSpace();
		oldWorldBase = entity.getBasePointWorldSpace();
		oldOption = entity.getCurrentOption();
		oldTriggerManager = entity.getTriggerManager();
	}
	
	public void cutTriggers(){
		TriggerUtilities.destroyTriggers(triggers);
		oldTriggerManager = null;
	}
		
	private boolean optionChangedSinceLastSolve(){
		// Uses identity, not equals: a distinct but equal option object counts as a change and
		// forces a rebuild.
		return oldOption != entity.getCurrentOption();
	}
	
	private boolean triggerManagerChangedSinceLastSolve(){
		return oldTriggerManager != entity.getTriggerManager();
	}
	
	private boolean movedInWorldSpaceSinceLastSolve(){
		boolean result = false;
		float newWorldRot = entity.getRotationWorldSpace();
		Point3f newWorldBase = entity.getBasePointWorldSpace();
		// Rotation and base point are each compared within 0.001f. For example, a rotation of 90.0
		// against 90.0005 is not a move, but 90.0 against 90.01 is.
		if(!(MathUtilities.isSameFloat(newWorldRot, oldWorldRot, 0.001f) && MathUtilities.isSamePoint(newWorldBase, oldWorldBase, 0.001f))){
			result = true;
		}
		return result;
	}
	
	public void printDebugInfo(){
		System.out.println("************************ Triggers Spaces ********************");
		if(triggers != null){
			Iterator<TriggerInterface> i = triggers.iterator();
			while(i.hasNext()){
				TriggerInterface trigger = i.next();
				trigger.printDebugInfo("\t");
			}
		}
		System.out.println("************************************************************");
	}
}
