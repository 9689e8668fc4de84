package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * <p>
 * The sub-interface for {@link IceEntity} that defines the necessary methods for
 * supporting {@link IceAspect} data storage within external classes. This
 * instantiation is necessary for classes that must extend BasicEntity in order
 * to keep the graph an independent directed graph, where all elements referenced
 * are kept in that graph. As a result, entities mirroring other definitions that
 * are obtained as an {@link IceAspect}  must be represented within it directly, 
 * not by instance of the target class. This object supports the customization of 
 * that specification of representation.
 * </p>
 * <p>
 * <b>Note</b>: This abstracts to the {@link IceEntity} and
 * {@link IceAspect} classes. The inner usage of the {@link IceAspect} is
 * generic, but makes no reference to {@link IceEntity} or those extensions.
 * Classes that use this must stem from IceEntity, as it doesn't save the object
 * mapping (since it can't actually instantiate objects, except for enum classes
 * which can use reflection to rebuild itself without model knowledge).
 * </p>
 *
 */
public interface IceAspectizedObject extends IceEntity {
	/**
	 * Find an aspect based on the expected aspect interface.
	 * 
	 * @param aspectClass
	 * @return the instance of the parameterized type aspect that is found within
	 * this IceEntity's reference set of aspects, or null if one is not found.
	 */
	@Override
	<E extends IceAspect> E findAspect(Class<E> aspectClass);

	/**
	 * Get an aspect based on the expected aspect interface, without needing a cast
	 * from the Object.
	 * 
	 * Default implementation provided as this is not strictly necessary for any
	 * integration.
	 * 
	 * @param aspectClass
	 * @return the instance of the parameterized type aspect that is found within
	 * this IceEntity's reference set of aspects.
	 * @throws IllegalArgumentException
	 *             If the aspect interface is null or the IceEntity does not have
	 *             the aspect that is supplied as the aspect interface.
	 */
	@SuppressWarnings("unchecked")
	@Override
	default <E extends IceAspect> E getAspect(Class<E> aspectClass) {
		// A null class is rejected here rather than passed on to findAspect.
		if (aspectClass == null) {
			throw new IllegalArgumentException(
					"BasicEntity::getAspect was given a null interface for the expected aspect.");
		}
		IceAspect aspect = findAspect(aspectClass);
		// Unlike findAspect, a missing aspect is an error, not a null return. The messages name
		// BasicEntity whichever class implements this.
		if (aspect == null) {
			throw new IllegalArgumentException(String.format(
					"BasicEntity::getAspect was given an unsupported aspect \"%s\".", aspectClass.getName()));
		}
		// Unchecked: relies on findAspect returning an instance of the requested interface.
		// Otherwise the ClassCastException surfaces in the caller, not here.
		return (E) aspect;
	}
}
