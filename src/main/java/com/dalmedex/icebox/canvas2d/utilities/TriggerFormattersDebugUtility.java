/*
 * Tracks one current entity and its trigger formatter collection, and notifies listeners when that
 * pair is replaced. update first sends a hide event for the old pair, but only if an entity was
 * set, then stores the new pair, then sends a show event if the new entity is non-null. Listeners
 * therefore see the hide for the old pair before the show for the new one. Hide and show listeners
 * are kept in separate lists, and each listener gets its own event object.
 */
package com.dalmedex.icebox.canvas2d.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Vector;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerFormatter;

public class TriggerFormattersDebugUtility {

	private IceEntity entity = null;
	/**
	 * Starts as an empty list; update replaces this reference with the caller's collection instead
	 * of filling it.
	 */
	private Collection<? extends TriggerFormatter> triggerFormatterNodes = new Vector<TriggerFormatter>();
	private Collection<ChangeListener<IceEntity, Collection<? extends TriggerFormatter>>> hideFormattersChangeListeners = new Vector<ChangeListener<IceEntity, Collection<? extends TriggerFormatter>>>();
	private Collection<ChangeListener<IceEntity, Collection<? extends TriggerFormatter>>> showFormattersChangeListeners = new Vector<ChangeListener<IceEntity, Collection<? extends TriggerFormatter>>>();
	
	/**
	 * Compares by identity, not equals; a null argument matches while no entity is set.
	 */
	public boolean appliesToEntity(IceEntity entity) {
		return (entity == this.entity);
	}
	
	public IceEntity getEntity() {
		return entity;
	}
	
	public Collection<? extends TriggerFormatter> getTriggerFormatterNodes() {
		return triggerFormatterNodes;
	}
	
	public void update(IceEntity entity, Collection<? extends TriggerFormatter> triggerFormatterNodes) {
		// The hide event must use the previous entity and nodes, so it has to fire before the
		// fields are overwritten below.
		if (this.entity != null)
			fireHideTriggerIndicatorNodesEvent(this.entity, this.triggerFormatterNodes);
		
		this.entity = entity;
		this.triggerFormatterNodes = triggerFormatterNodes;
		
		// Passing a null entity clears the current one: the old nodes get a hide event and no show
		// event follows.
		if (entity != null)
			fireShowTriggerIndicatorNodesEvent(entity, triggerFormatterNodes);
	}
	
	private void fireHideTriggerIndicatorNodesEvent(IceEntity entity, Collection<? extends TriggerFormatter> triggerFormatterNodes) {
		for (ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener : hideFormattersChangeListeners)
			listener.stateChanged(new BasicChangeEvent<IceEntity, Collection<? extends TriggerFormatter>>(entity, triggerFormatterNodes));		
	}
	
	private void fireShowTriggerIndicatorNodesEvent(IceEntity entity, Collection<? extends TriggerFormatter> triggerFormatterNodes) {
		for (ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener : showFormattersChangeListeners)
			listener.stateChanged(new BasicChangeEvent<IceEntity, Collection<? extends TriggerFormatter>>(entity, triggerFormatterNodes));		
	}
	
	public void addHideFormattersChangeListener(ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener) {
		// Duplicates are allowed, so a listener added twice is notified twice; remove takes out
		// one occurrence.
		hideFormattersChangeListeners.add(listener);
	}
	
	public void addShowFormattersChangeListener(ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener) {
		showFormattersChangeListeners.add(listener);
	}

	public void removeHideFormattersChangeListener(ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener) {
		hideFormattersChangeListeners.remove(listener);
	}

	public void removeShowFormattersChangeListener(ChangeListener<IceEntity, Collection<? extends TriggerFormatter>> listener) {
		showFormattersChangeListeners.remove(listener);
	}		
	
}
