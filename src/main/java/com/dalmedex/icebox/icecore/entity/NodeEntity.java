/*
 * An entity that serves as its own node and editable-node aspect, keeping a parent reference and a
 * lazily created child list. The public edits (setParent, addChild and removeChild) update one
 * side and call the other side's Reflexive method. That method changes only its own field, so the
 * links stay paired without calling back. All other aspects come from BasicEntity's map.
 */
package com.dalmedex.icebox.icecore.entity;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactoryGroup;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeEntity extends BasicEntity implements IceEditableNodeAspect, IceNodeAspect, IceAspect {

	private IceEntity parentEntity = null;
	private List<IceEntity> childEntities = null;
	/**
	 * Shared unmodifiable list that getChildren returns before any child is added.
	 */
	private static List<IceEntity> emptyList = Collections.unmodifiableList(new ArrayList<IceEntity>());
	
	public NodeEntity() { }
	
	public NodeEntity(IceAspectFactoryGroup factories) {
		super(factories);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <E extends IceAspect> E findAspect(Class<E> expectedClass) {
		
		if(expectedClass.equals(IceNodeAspect.class) || expectedClass.equals(IceEditableNodeAspect.class)) {
			// Node-aspect requests return this object, so map entries under these keys are never
			// consulted; a null class throws NullPointerException here.
			return (E)this;
		}
		
		return super.findAspect(expectedClass);
	}

	@Override
	public IceEntity getParent() { return parentEntity; }

	@Override
	public <E extends IceAspect> E findParentAspect(Class<E> expectedClass) {
		if(this.parentEntity == null) return null;
		return this.parentEntity.findAspect(expectedClass);
	}

	@Override
	public <E extends IceAspect> E getParentAspect(Class<E> expectedClass) {
		if(this.parentEntity == null) throw new IllegalArgumentException("NodeEntity:getParentAspect does not have a parent.");
		return this.parentEntity.getAspect(expectedClass);
	}

	@Override
	public Iterable<IceEntity> getChildren() {
		// Once children exist, the live list is returned, so callers see later additions and
		// removals.
		if(childEntities == null) return emptyList;
		return childEntities;
	}

	@Override
	public <E extends IceAspect> Iterable<E> getChildAspects(Class<E> expectedClass) {
		ArrayList<E> retval = new ArrayList<E>();
		if(childEntities == null) return retval;
		// Children without the requested aspect are skipped, so the result can be shorter than the
		// child list.
		for(IceEntity cur : childEntities) {
			E curAspect = cur.findAspect(expectedClass);
			if(curAspect != null) retval.add(curAspect);
		}
		return retval;
	}

	@Override
	public void setParent(IceEntity newParent) {
		// First, make sure the old parent understands the child is leaving.
		if(parentEntity != null) {
			// getAspect throws if the old parent has no editable-node aspect, which happens before
			// any field changes.
			IceEditableNodeAspect oldParentAspect = IceEditableNodeAspect.class.cast(parentEntity.getAspect(IceEditableNodeAspect.class));
			oldParentAspect.removeChildReflexive(this);
		}
		// Second, set the parent to the new parent.
		this.parentEntity = newParent;
		// Third, make sure the new parent understands the child now has a parent.
		if(this.parentEntity != null) {
			IceEditableNodeAspect newParentAspect = IceEditableNodeAspect.class.cast(parentEntity.getAspect(IceEditableNodeAspect.class));
			// Setting the same parent again removes this node from that parent's list and appends
			// it, moving it to the end without duplicating it.
			newParentAspect.addChildReflexive(this);
		}
	}

	@Override
	public void addChild(IceEntity newChild) {
		if(newChild == null) throw new IllegalArgumentException("NodeEntity::addChild was given \"null\" as a child to add.");
		// getAspect throws if the child lacks a node aspect; a child without a parent skips the
		// removal step.
		IceEntity oldParent = newChild.getAspect(IceNodeAspect.class).getParent();
		if(oldParent != null) {
			IceEditableNodeAspect oldParentAspect = IceEditableNodeAspect.class.cast(oldParent.getAspect(IceEditableNodeAspect.class));
			oldParentAspect.removeChildReflexive(newChild);
		}
		IceEditableNodeAspect newChildAspect = newChild.getAspect(IceEditableNodeAspect.class);
		// The child's field is set directly, so it does not call back into this node. Adding an
		// existing child first removes it from this list, then appends it once.
		newChildAspect.setParentReflexive(this);
		if(childEntities == null) {
			childEntities = new ArrayList<IceEntity>();
		}
		childEntities.add(newChild);
	}

	@Override
	public void removeChild(IceEntity existingChild) {
		if(existingChild == null) throw new IllegalArgumentException("NodeEntity::removeChild was given \"null\" as a child to remove.");
		IceEditableNodeAspect existingChildAspect = existingChild.getAspect(IceEditableNodeAspect.class);
		existingChildAspect.setParentReflexive(null);
		// The child's parent field is cleared before the list is touched, whether or not the child
		// was in this list.
		childEntities.remove(existingChild);
	}

	@Override
	public void setParentReflexive(IceEntity newParent) { this.parentEntity = newParent; }

	@Override
	public void addChildReflexive(IceEntity newChild) {
		if(childEntities == null) {
			childEntities = new ArrayList<IceEntity>();
		}
		childEntities.add(newChild);
	}

	@Override
	public void removeChildReflexive(IceEntity existingChild) {
		// List.remove drops only the first matching entry.
		childEntities.remove(existingChild);
	}

	@Override
	public IceEntity getChildAt(int index) {
		if(childEntities != null) {
			// An index outside the list throws IndexOutOfBoundsException; null comes back only
			// while no child was ever added.
			return childEntities.get(index);
		}
		return null;
	}

}
