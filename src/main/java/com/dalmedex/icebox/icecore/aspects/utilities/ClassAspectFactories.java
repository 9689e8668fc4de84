package com.dalmedex.icebox.icecore.aspects.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Static access to aspect factories keyed by the {@link Class} of an {@link IceEntity}
 * and the expected aspect interface.
 * 
 *
 */
public class ClassAspectFactories
{
	/**
	 * Maps an entity class to a map from aspect interface to factory. The outer map and each inner
	 * map are locked separately, each on itself.
	 */
	private static Map<Class<?>, Map<Class<? extends IceAspect>,IceAspectFactory<? extends IceAspect>>> classFactories = 
		new HashMap<Class<?>, Map<Class<? extends IceAspect>,IceAspectFactory<? extends IceAspect>>>();
	
	/**
	 * Add a factory for a particular entity class
	 * @param expectedClass The class of the expected entity. Can be a parent class if it should apply to all subtypes.
	 * @param factory The factory to add. Must have a {@link IceAspectFactory#getExpectedInterface()} that is not null and supports all entities of expectedClass.
	 */
	public static void add(Class<? extends IceEntity> expectedClass,	IceAspectFactory<? extends IceAspect> factory)
	{
		Map<Class<? extends IceAspect>,IceAspectFactory<? extends IceAspect>> perClass;
		
		synchronized (classFactories)
		{
			perClass = classFactories.get(expectedClass);
			if(perClass == null)
			{
				perClass = new HashMap<Class<? extends IceAspect>, IceAspectFactory<? extends IceAspect>>();
				classFactories.put(expectedClass, perClass);
			}
		}
		
		// The inner map is locked after the outer lock is released. Inner maps are never removed
		// here, so the reference stays valid.
		synchronized (perClass)
		{
			// A later factory for the same entity class and interface replaces the earlier one.
			perClass.put(factory.getExpectedInterface(), factory);
		}
	}
	
	/**
	 * Find the best factory for a given entity and aspect. The entity doesn't have to exist yet.
	 * 
	 * @param <E> the type of the aspects
	 * @param entityClass The class of an entity. Does not have to exist yet.
	 * @param toFind the type of the aspects
	 * @return The factory that matches the given class and aspect.
	 */
	@SuppressWarnings("unchecked")
	public static <E extends IceAspect>  IceAspectFactory<E> find(final Class<? extends IceEntity>  entityClass, final Class<? extends IceAspect> toFind)
	{
		// Walks from the exact class up through its superclasses, so a factory registered on a
		// subclass wins over one on an ancestor. Interfaces are not searched, and null is returned
		// when no level matches.
		for(Class<?> current = entityClass;
				current!=null;
				current = current.getSuperclass())
		{
			// first get hold of the perobject map
			Map<Class<? extends IceAspect>,IceAspectFactory<? extends IceAspect>> perClass;
			
			synchronized (classFactories)
			{
				perClass = classFactories.get(current);
			}
			// if this fails, try the next level
			if(perClass != null)
			{
				// now see if we can find this specific entiity
				synchronized (perClass)
				{
					IceAspectFactory<? extends IceAspect> potential = perClass.get(toFind);
					if(potential != null)
					{
						// found it return it
						return (IceAspectFactory<E>) potential;
					}
				}
			}
		}
		
		// no success
		return null;
	}
}
