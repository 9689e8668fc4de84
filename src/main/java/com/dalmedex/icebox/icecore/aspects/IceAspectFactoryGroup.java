package com.dalmedex.icebox.icecore.aspects;

/**
 * An interface, acting as a single unit of processing, that defines a secondary layer to an {@link IceAspectFactory}
 * to act as a proxy class, and encapsulate multiple implementations to hand off to other factories to manage.
 *
 */
public interface IceAspectFactoryGroup {
	/**
	 * The group builds nothing itself; callers iterate and use each factory.
	 */
	public Iterable<IceAspectFactory<? extends IceAspect>> getFactories();
}
