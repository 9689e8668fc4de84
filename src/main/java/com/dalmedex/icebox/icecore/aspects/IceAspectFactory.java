package com.dalmedex.icebox.icecore.aspects;

/**
 * A factory type with design to create IceAspect instances of a specific
 * interface type E. Must be extended to provide constructor operations.
 * 
 * @param <E> the aspect interface the built instances implement
 */
public interface IceAspectFactory<E extends IceAspect> {
	/**
	 * Builds an aspect instance from the internal knowledge of what aspect
	 * should be instantiated. If not provided otherwise, it will be built with a
	 * null constructor.
	 * 
	 * @return new instance of an aspect of the concrete type corresponding to the
	 * implemented interface it was extracted with.
	 */
	E build();

	/**
	 * From the supplied constructor, extracts the interface that is expected to
	 * be returned by the generated IceAspect.
	 * 
	 * This is to be used for reference. If a collection has this factory placed
	 * within, it will be placed in a map, keyed by this interface, to be
	 * extracted at a later time when the concrete implementation instances are
	 * returned for the interface.
	 * 
	 * @return Class instance of the aspect interface.
	 */
	Class<E> getExpectedInterface();

	/**
	 * The time the component is supported for. Defines if a recycle or pool request
	 * can be made for this particular component.
	 * 
	 * @return enumeration of the lifetime that this aspect factory supports.
	 */
	AspectLifetime getExpectedLifetime();
}
