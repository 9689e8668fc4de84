/*
 * Deep-copies the host entity. The host is copied through its MutableTreeNodeEntity clone, the
 * aspects held by this handler are copied onto that copy, and then each child of the host is
 * cloned and attached under the copy's editable node aspect. EntityObject children use their own
 * clone. Other children go through their own clone aspect when they have one, which makes the copy
 * recurse down the tree.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import net.lanmerex.icelib.main.EntityObject;

public class CleanCloneProvisoryAspect extends AbstractAspectHandlingAspect implements IceCloneProvisoryAspect {
	@Override
	public IceEntity clone() {
		final IceEntity baseClone = clone(getHostEntity());

		CloneProvisoryAspectUtilities.cloneAspectsOntoClone( baseClone, this.getAspectsSet() );

		this.cloneChildren( baseClone );

		return baseClone;
	}

	/**
	 * Children are copied only when the host has an IceNodeAspect. The copy's
	 * IceEditableNodeAspect is fetched before that check and receives every cloned child through
	 * addChild.
	 */
	protected void cloneChildren( final IceEntity baseClone ) {
		final IceNodeAspect hostNodeAspect = this.getHostEntity().getAspect( IceNodeAspect.class );

		final IceEditableNodeAspect cloneNodeAspect = baseClone.getAspect( IceEditableNodeAspect.class );

		if ( hostNodeAspect != null ) {
			for ( final IceEntity hostChild : hostNodeAspect.getChildren() ) {
				IceEntity cloneChild;

				if ( hostChild instanceof EntityObject ) {
					cloneChild = (IceEntity) ( (EntityObject) hostChild ).clone();
				}
				else {
					cloneChild = cloneRecursive( hostChild );
				}

				cloneNodeAspect.addChild( cloneChild );
			}
		}
	}

	private IceEntity clone( final IceEntity iceEntity ) {
		return (IceEntity) ( (MutableTreeNodeEntity) iceEntity ).clone();
	}

	/**
	 * Prefers the child's own clone aspect, so its aspects and children are copied the same way;
	 * without one, the child is cast to MutableTreeNodeEntity and cloned directly.
	 */
	private IceEntity cloneRecursive( final IceEntity hostChild ) {
		final IceCloneProvisoryAspect cloneAspect = hostChild.getAspect( IceCloneProvisoryAspect.class );

		if ( cloneAspect != null ) {
			return cloneAspect.clone();
		}

		return (IceEntity) ( (MutableTreeNodeEntity) hostChild ).clone();
	}

	@Override
	public void initialize() {
	}
}
