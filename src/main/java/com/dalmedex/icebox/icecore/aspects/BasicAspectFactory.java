/*
 * Redeclares build, getExpectedInterface and getExpectedLifetime abstract, leaving all three to
 * subclasses.
 */
package com.dalmedex.icebox.icecore.aspects;

public abstract class BasicAspectFactory<E extends IceAspect> implements IceAspectFactory<E> {

	@Override
	public abstract E build();

	@Override
	public abstract Class<E> getExpectedInterface();

	@Override
	public abstract AspectLifetime getExpectedLifetime();

}
