/*
 * Edits an entity's place in a tree by working through the host's IceNodeAspect. Read calls go
 * straight to that aspect. The two-sided edits (addChild, removeChild, setParent) update both the
 * child's parent link and the parent's child list by calling the one-sided Reflexive methods on
 * each entity's IceEditableNodeAspect. Those Reflexive methods change only their own host, through
 * the node aspect's IceNodeModification interface, and throw IllegalStateException when it does
 * not implement that interface.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public class BasicEditableNodeAspect extends BasicAspect implements IceEditableNodeAspect {

	@Override
	public IceEntity getParent() {
		return getHostEntity().getAspect(IceNodeAspect.class).getParent();
	}


	@Override
	public <E extends IceAspect> E findParentAspect(Class<E> iFace) {
		return getHostEntity().getAspect(IceNodeAspect.class).findParentAspect(iFace);
	}

	@Override
	public <E extends IceAspect> E getParentAspect(Class<E> iFace) {
		return getHostEntity().getAspect(IceNodeAspect.class).getParentAspect(iFace);
	}

	@Override
	public Iterable<IceEntity> getChildren() {
		return getHostEntity().getAspect(IceNodeAspect.class).getChildren();
	}	

	@Override
	public <E extends IceAspect> Iterable<E> getChildAspects(Class<E> iFace) {
		return getHostEntity().getAspect(IceNodeAspect.class).getChildAspects(iFace);
	}

	@Override
	public void addChild(IceEntity iceEntity) {
		if (iceEntity == null){
			throw new IllegalArgumentException("NodeEntity::addChild was given \"null\" as a child to add.");
		}
		// The current parent is read before the child's link is overwritten, so the child is
		// dropped from its old parent's list before it joins this one.
		IceEntity curParent = iceEntity.getAspect(IceNodeAspect.class).getParent();

		if(curParent != null) curParent.getAspect(IceEditableNodeAspect.class).removeChildReflexive(iceEntity);

		iceEntity.getAspect(IceEditableNodeAspect.class).setParentReflexive(getHostEntity());
		addChildReflexive(iceEntity);
	}

	@Override
	public void removeChild(IceEntity iceEntity){
		if (iceEntity == null){
			throw new IllegalArgumentException("BasicEditableNodeAspect::removeChild was given \"null\" as a child to remove.");
		}
		// Unlike addChild, this does not look up the old parent; the child's link is cleared and
		// then this host's list is updated.
		iceEntity.getAspect(IceEditableNodeAspect.class).setParentReflexive(null);
		removeChildReflexive(iceEntity);
	}

	@Override
	public void setParent(IceEntity node) {
		// Leaves the old parent's list first, then sets the host's own link, then joins the new
		// parent's list; a null node leaves the host with no parent.
		IceEntity oldParent = getParent();
		if(oldParent != null){
			IceEditableNodeAspect oldParentOA = IceEditableNodeAspect.class.cast(oldParent.getAspect(IceEditableNodeAspect .class));
			oldParentOA.removeChildReflexive(getHostEntity());
		}

		setParentReflexive(node);

		if(node != null){
			IceEditableNodeAspect newParentOA = IceEditableNodeAspect.class.cast(node.getAspect(IceEditableNodeAspect.class));
			newParentOA.addChildReflexive(getHostEntity());
		}
	}

	@Override
	public void addChildReflexive(IceEntity iceEntity) {
		// One-sided edit: only this host's child list changes, so callers must update the child's
		// parent link themselves, as addChild does.
		IceNodeAspect nodeAccess = getHostEntity().getAspect(IceNodeAspect.class);
		if (nodeAccess instanceof IceNodeModification){
			IceNodeModification nodeModification = (IceNodeModification)nodeAccess;
			nodeModification.addChild(iceEntity);
		} else {
			throw new IllegalStateException("BasicEditableNodeAspect::addChildReflexive needs IceNodeModification access to the regular IceNodeAccess, but that node indicates no support.");
		}
	}

	@Override
	public void removeChildReflexive(IceEntity iceEntity) {
		IceNodeAspect nodeAccess = getHostEntity().getAspect(IceNodeAspect.class);
		if (nodeAccess instanceof IceNodeModification){
			IceNodeModification nodeModification = (IceNodeModification)nodeAccess;
			nodeModification.removeChild(iceEntity);
		} else {
			throw new IllegalStateException("BasicEditableNodeAspect::removeChildReflexive needs IceNodeModification access to the regular IceNodeAccess, but that node indicates no support.");
		}
	}

	@Override
	public void setParentReflexive(IceEntity node) {
		IceNodeAspect nodeAccess = getHostEntity().getAspect(IceNodeAspect.class);
		if (nodeAccess instanceof IceNodeModification){
			IceNodeModification nodeModification = (IceNodeModification)nodeAccess;
			nodeModification.setParent(node);
		} else {
			throw new IllegalStateException("BasicEditableNodeAspect::setParentReflexive needs IceNodeModification access to the regular IceNodeAccess, but that node indicates no support.");
		}
	}

	@Override
	public IceEntity getChildAt(int index) {
		return getHostEntity().getAspect(IceNodeAspect.class).getChildAt(index);
	}
}
