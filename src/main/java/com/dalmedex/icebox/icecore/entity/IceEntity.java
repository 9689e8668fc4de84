/*
 * Lets callers look up an entity's aspects by the interface they are registered under.
 */
package com.dalmedex.icebox.icecore.entity;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

public interface IceEntity {

	public <E extends IceAspect> E findAspect(Class<E> expectedClass);
	public <E extends IceAspect> E getAspect(Class<E> expectedClass);
	
}
