package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportContributor;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportTrigger;
import net.dalmedex.icecore.basemodule.util.SupportCreator;

/**
 * This an entity that is meant to contain support components.
 * 
 *
 */
public class BasicSupportContainer extends TypeableEntity implements SupportContainerInterface {
	/**
	 * Registered contributors are never removed here. Every solve offers them again.
	 */
	private Collection<SupportContributor> contributorsToAddOnSolve = new Vector<SupportContributor>();
	
	public BasicSupportContainer(String id, TypeObject currentType, OptionObject currentOption){
		super(id, currentType, currentOption);
	}
	
	public BasicSupportContainer buildClone(BasicSupportContainer clone){
		super.buildClone(clone);
		return clone;
	}

	public BasicSupportContainer buildClone2(BasicSupportContainer clone){
		super.buildClone2(clone);
		return clone;
	}

	@Override
	public Object clone() {
		BasicSupportContainer clonedSC = new BasicSupportContainer(this.getId(), this.currentType, this.currentOption);
		return buildClone(clonedSC);
	}

	public EntityObject buildFrameClone(BasicSupportContainer clone, EntityObject frame){
		super.buildFrameClone(clone, frame );
		return clone;
	}
	
	/**
	 * Performs "solve" operations on SupportContainer. Iterates over all Contributor's and
	 * offers each one to the supports, so that the contributors that have been registered
	 * contribute their triggers to Supports.
	 * 
	 */
	@Override
	public void solve(){
		if(isModified()){
		}
		// Offering a contributor again on each solve is harmless for BasicSupport, because it
		// stores triggers by ID and replaces the entry.
		for (SupportContributor contributor : contributorsToAddOnSolve) {
			addSupportForTrigger(contributor);
		}
		super.solve();
	}

	/**
	 * This is a method that should be implemented by any Entity object
	 * that submits to changes in the SupportContainerInterface through
	 * a AttributeDependent through its Attributes. For example, if a
	 * SoftwareOptionAttribute has a BasicSupportSystem attached to it
	 * as an AttributeDependent, the BasicSupportSystem and the Entity
	 * have an opportunity to add anything that they need to the as
	 * children through this method.
	 */
	@Override
	public boolean addSupportContributor(SupportContributor contributor) {
		// No duplicate check. The contributor is applied at the next solve rather than now, and
		// the method always returns true.
		contributorsToAddOnSolve.add(contributor);
		return true;
	}
	
	/**
	 * This is a method that should be implemented by any Entity object
	 * that submits to changes in the SupportContainerInterface through
	 * a AttributeDependent through its Attributes. For example, if a
	 * SoftwareOptionAttribute has a BasicSupportSystem attached to it
	 * as an AttributeDependent, the BasicSupportSystem and the Entity
	 * have an opportunity to add anything that they need to the as
	 * children through this method.
	 */
	@Override
	public boolean addSupportCreator(SupportCreator creator) {
		// The creator is tried on existing supports first. A new support is created only when none
		// accepts it. The new support is added to the tree before the creator is attached. No
		// support is made when createNewSupport-like lookup yields null.
		boolean trigger_used =	addSupportForTrigger(creator); 
		if (!trigger_used) {  //if no current support accepts the new support creator, let the creator supply a new support
			SupportInterface newSupport = creator.getNewSupport(this);
			if (newSupport != null)  {
				addToTree((EntityObject) newSupport);
				newSupport.addSupportTrigger(creator);
			}
		}
		return true;  //always return true
	}
	
	/**
	 * Asks each support if they want to the SupportTrigger added. If they do, then they must return true. 
	 * If any of them say yes, then return true, otherwise return false.
	 * @param trigger
	 * @return
	 */	
	private boolean addSupportForTrigger(SupportTrigger trigger) {
		boolean result = false;
		Collection<SupportInterface> supports = getSupports();
		// Supports are tried in child order. A contributor goes to every support that accepts it;
		// a creator goes only to the first.
		for (SupportInterface si : supports) {
			if(si.canAcceptTrigger(trigger)){
				si.addSupportTrigger(trigger);
				result = true;
				if(trigger instanceof SupportCreator)
				  return result;   //a SupportCreator is placed on the first accepting support only
			}
		}
		return result;
	}
	
	public Collection<SupportInterface> getSupports(){
		// Builds a new list on every call from the current children, so changes to it do not
		// affect the tree.
		Collection<SupportInterface> returnList = new Vector<SupportInterface>();
		Iterator<EntityObject> childIterator = getChildren();
		while (childIterator.hasNext()) {
			EntityObject entityObject = childIterator.next();
			if(entityObject instanceof SupportInterface){
				returnList.add((SupportInterface)entityObject);
			}
		}
		return returnList;
	}


	@Override
	public SupportInterface createNewSupport() {
		SupportInterface siToAdd = null;
		// Null when the type defines no child type for SupportInterface; the method then returns
		// null.
		TypeObject childTypeFor= getChildTypeFor(SupportInterface.class);
		if(childTypeFor != null){
			siToAdd =  (SupportInterface) EntityObject.createNewEntity(childTypeFor.getId(), childTypeFor, childTypeFor.getDefaultOption());
		}
		return siToAdd;
	}

	@Override
	public void clearSupportTriggers() {
		Collection<SupportInterface> supports = getSupports(); 
		for (SupportInterface si : supports) {
			si.clearSupportTriggers();
		}
	}

	/**
	 * @param trigger - the 'creator' we are looking for in children
	 * @return the support that represents this trigger if one exists
	 * 
	 * Allows querying of supports based on the creating trigger that has been added
	 * to the supportTriggers collection.
	 */
	@Override
	public SupportInterface getSupportBySupportCreator(SupportCreator trigger) {
		// Returns the first child holding the creator, or null if no child does.
		for(int i = 0; i < getChildCount(); i++){
			EntityObject child = getChildEntityAt(i);
			if(child instanceof SupportInterface){
				SupportInterface sSI = (SupportInterface)child;
				if(sSI.containsSupportTrigger(trigger)){
					return sSI;
				}
			}
		}
		return null;
	}
	
}
