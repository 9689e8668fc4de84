/*
 * A factory that creates aspects by calling the no-argument constructor of one fixed class, and
 * reports the interface and lifetime it was constructed with.
 */
package com.dalmedex.icebox.icecore.aspects;

public class ConstructedAspectFactory<E extends IceAspect> implements IceAspectFactory<E> {

	private Class<E> aspectInterface;
	private Class<E> aspectClass;
	private AspectLifetime expectedLifetime;
	
	public ConstructedAspectFactory(Class<E> aspectInterface, Class<E> aspectClass, AspectLifetime expectedLifetime) {
		// Both classes are required, but the lifetime may be null and is returned as given.
		if (aspectInterface == null) {
			throw new IllegalArgumentException(getClass().getName() + "::ctor requires an aspect interface.");
		}
		if (aspectClass == null) {
			throw new IllegalArgumentException(getClass().getName() + "::ctor requires an aspect class.");
		}
		
		this.aspectInterface = aspectInterface;
		this.aspectClass = aspectClass;
		this.expectedLifetime = expectedLifetime;
	}
	
	@Override
	public E build() {
		try {
			// Each call returns a new instance. Reflection failures are wrapped in an
			// IllegalStateException that names the class, while checked exceptions thrown by the
			// constructor itself pass through Class.newInstance unwrapped.
			return aspectClass.newInstance();
		}
		catch (InstantiationException e) {
			throw new IllegalStateException(String.format(getClass().getName()
					+ "::build could not instantiate %s", aspectClass.getName()), e);
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(String.format(getClass().getName()
					+ "::build could not access %s", aspectClass.getName()), e);
		}
	}

	@Override
	public Class<E> getExpectedInterface() {
		return aspectInterface;
	}

	@Override
	public AspectLifetime getExpectedLifetime() {
		return expectedLifetime;
	}

}
