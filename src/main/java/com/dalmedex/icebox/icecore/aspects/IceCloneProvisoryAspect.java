package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Interface that abstracts the required {@link IceEntity#clone()} functionality
 * for duplicating an IceEntity.
 */
public interface IceCloneProvisoryAspect extends IceAspect {
	
	/** Defines the operations necessary for this <code>IceEntity</code> to be cloned;
	 * this performs a full clone of itself and it's children, and then
	 * assimilates these objects into the live model, and fully assigns translation chains. Failing to
	 * cleanly pull Entities into a parent Node destroys data, preventing future save operations
	 * to be a success. (This data includes user assigned data, attribute data, etc.)<br /><br />
	 * 
	 * <b>Implementation Notes</b>: Requires provisional methods on {@link IceNodeAspect} in order
	 * to cleanly handle bridging this chasm of indirection. (Since we have it, might as well apply it).<br />
	 * <br />
	 * <b>Warning</b>: This is now a consultative cross-entity operation. This can no longer be accomplished by
	 * adding additional operations to the implementation within {@link BaseEntityCloneAspect}; it cannot be sub-classed to
	 * accomplish a different behavior for the sake of implementation reasons. 
	 * Checks will pre-emptively will check if they can short-circuit and prevent the drawing of uncloneable IceEntity points.
	 *
	 * @return Cloned version of this object, aligned to be part of the same root Node
	 */
	public IceEntity clone();
}
