/*
 * Tracks which triggers and trigger requests one trigger-using entity listens to. It reacts to
 * trigger events by marking the entity modified and queuing it with its solve manager. Arrival and
 * destruction of a trigger schedule a solve every time. A modification of a trigger's entity does
 * so only after setHasTriggerAttributeReferences has been called.
 * filterPossibleOptionsBasedOnTriggers first detaches the entity from its earlier triggers and
 * requests, then refilters the options through IndicatorUtilities, passing this object as both
 * listener and requester. Reads of the solve and trigger managers are wrapped in
 * SolveAspectUtilities access request and release calls.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.Trigger;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerListenerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequesterInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUtilities;

public class TriggerIndicatorManager implements TriggerListenerInterface, TriggerRequesterInterface{
	private TriggerUser entity;
	private Collection<TriggerInterface> triggersListeningTo;
	private Collection<TriggerRequest> requestsListeningTo;
	/**
	 * cleanTriggerPointers resets this flag. It must be set again after each filtering pass if
	 * changes to a trigger's entity are to cause a re-solve.
	 */
	private boolean referencesTriggerAttributes;
	
	public TriggerIndicatorManager(TriggerUser entity){
		this.entity = entity;
	}
	
	public void triggerDestroying(TriggerInterface trigger) {
		entity.setModified(true);
		scheduleSolve();
	}

	public void triggerEntityModified(Trigger trigger) {
		if(referencesTriggerAttributes){
			entity.setModified(true);
			scheduleSolve();
		}
	}
	
	public void setHasTriggerAttributeReferences(){
		referencesTriggerAttributes = true;
	}
	
	public void triggerHasArrived(TriggerInterface trigger) {
		entity.setModified(true);
		scheduleSolve();
	}
	
	/**
	 * Does nothing when the entity has no solve manager.
	 */
	protected void scheduleSolve(){
		EntitySolveManager solveManager = entity.getSolveManager();
		if(solveManager != null){
			solveManager.addEntityToSolve(entity);
		}
	}
	/**
	 * Only the lookup of the solve manager happens inside the ancestor-access window. The removal
	 * itself runs after the release.
	 */
	protected void removeScheduledSolve(){
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		EntitySolveManager solveManager = entity.getSolveManager();
		SolveAspectUtilities.releaseAncestorAccess();
		if(solveManager != null){
			solveManager.removeEntityToSolve(entity);
		}
	}

	public void listenerWasAddedToTrigger(TriggerInterface trigger) {
		if(triggersListeningTo == null){
			// The set is created on first use. A trigger that registers more than once is stored
			// once.
			triggersListeningTo = new HashSet();
		}
		triggersListeningTo.add(trigger);
	}
	
	public void requestHasBeenRegistered(TriggerRequest triggerRequest){
		if(requestsListeningTo == null){
			requestsListeningTo = new HashSet();
		}
		requestsListeningTo.add(triggerRequest);
	}
	
	/**
	 * Resets the attribute flag, unschedules any pending solve, then has TriggerUtilities detach
	 * this object from every recorded trigger and request.
	 */
	protected void cleanTriggerPointers(){
		referencesTriggerAttributes = false;
		removeScheduledSolve();
		if(triggersListeningTo != null){
			TriggerUtilities.clearTriggerListeners(this, triggersListeningTo);
		}
		if(requestsListeningTo != null){
			TriggerUtilities.clearTriggerRequestListeners(this, requestsListeningTo);
		}
	}
	
	public void cutTriggers(){
		cleanTriggerPointers();
	}
	
	/**
	 * Pointers are cleaned even when no filtering follows. With no transformable ancestor, the
	 * caller gets back the same origOptions instance. Otherwise the current type ID and trigger
	 * manager go to IndicatorUtilities.
	 */
	public Vector<OptionObject> filterPossibleOptionsBasedOnTriggers(Vector<OptionObject> origOptions){
		cleanTriggerPointers();
		String typeID = entity.getCurrentType().getId();
		SolveAspectUtilities.requestConcurrentRootAncestorAccess();
		TriggerManager retTriggerManager = entity.getTriggerManager();
		SolveAspectUtilities.releaseAncestorAccess();
		TransformableEntity parent = getFirstTransformableParent();
		if(parent != null){
			Vector<OptionObject> resultOptions = IndicatorUtilities.filterPossibleOptionsWithTriggerIndicators(entity, this, this, typeID, origOptions, retTriggerManager, null);
			return resultOptions;
		}else{
			return origOptions;
		}
	}
	
	/**
	 * Walks up the parent chain and returns the nearest transformable ancestor, or null when the
	 * chain ends without one.
	 */
	public TransformableEntity getFirstTransformableParent(){
		EntityObject parent = entity.getParentEntity();
		while(parent != null){
			if(parent instanceof TransformableEntity){
				return (TransformableEntity) parent;
			}else{
				parent = parent.getParentEntity();
			}
		}
		return null;
	}
	
	/**
	 * Only the trigger manager and the listened-to sets are reported. retAllTriggers is left
	 * untouched here.
	 */
	public void collectTriggerDebugInfo( Collection<TriggerManager> retTriggerManagers, Collection<TriggerInterface> retAllTriggers, Collection<TriggerInterface> retTriggersListeningTo, Collection<TriggerRequest> retRequestsListeningTo){
		if(entity.getTriggerManager() != null){
			retTriggerManagers.add(entity.getTriggerManager());
		}
		if(triggersListeningTo != null){
			retTriggersListeningTo.addAll(triggersListeningTo);
		}
		if(requestsListeningTo != null){
			retRequestsListeningTo.addAll(requestsListeningTo);
		}
	}
}
