package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Interface which specifies the provisional initialization steps for aspects.
 * Ideally an {@link EntityFactory} creates an Entity, where its aspects are
 * assigned and stored. Then when requested from an {@link EntityFactoryProvider}
 * , any provisional methods are applied in order to bring an IceEntity instance
 * fully operational. Only set methods are allowed here, any methods however that
 * get(...) must be restricted. These are tools that provide glue between the
 * state machines that exist through their lifetime (a one time step during
 * initialization). Most of these methods will exist as no-ops, however a few
 * require special cases.
 */
public interface IceAspectInitialization {
	/** A one-way back pointer that allows the object to be constructed without cyclic references. 
	 * Pretty much said, assigns the host Entity to utilize the Aspect where it is added.
	 * @param host the entity this aspect is added to
	 */
	void assignHost(IceEntity host);

	
	/** The provisional operations for initiation call this once the object is hooked up.
	 * Do not call public methods, as they are prone to changing behavior depending on the object
	 * state. This should be limited to non-public assimilation methods.
	*/
	void initialize();
}
