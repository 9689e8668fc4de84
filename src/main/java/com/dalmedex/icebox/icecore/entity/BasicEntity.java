/*
 * Holds aspects in a map keyed by the interface each is registered under, and answers lookups by
 * that key. The factory-group constructor builds every aspect first. It then gives each
 * IceAspectInitialization aspect its host, and only after all hosts are set does it call
 * initialize on each, so initialization can find sibling aspects already in the map. getAspect
 * wraps findAspect and turns a missing aspect into an exception.
 */
package com.dalmedex.icebox.icecore.entity;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactoryGroup;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import java.util.HashMap;
import java.util.Map;

public class BasicEntity implements IceEntity  {
	
	private Map<Class<? extends IceAspect>, IceAspect> aspects = new HashMap<Class<? extends IceAspect>, IceAspect>();

	public BasicEntity() { }
	
	public BasicEntity(IceAspectFactoryGroup factories) {
		for(IceAspectFactory cur : factories.getFactories()) {
			// The map keeps one aspect per key, so a later factory with the same expected
			// interface replaces the earlier factory's aspect.
			aspects.put(cur.getExpectedInterface(), cur.build());
		}
		for(IceAspect cur : aspects.values()) {
			if(cur instanceof IceAspectInitialization) {
				((IceAspectInitialization)cur).assignHost(this);
			}
		}
		for(IceAspect cur : aspects.values()) {
			if(cur instanceof IceAspectInitialization) {
				((IceAspectInitialization)cur).initialize();
			}
		}
	}
	
	@Override
	public <E extends IceAspect> E findAspect(Class<E> expectedClass) {
		IceAspect candidate = aspects.get(expectedClass);
		// An absent key yields null; the cast throws ClassCastException only if the stored aspect
		// does not implement the key it was put under.
		return expectedClass.cast(candidate);
	}

	@Override
	public <E extends IceAspect> E getAspect(Class<E> expectedClass) {
		if(expectedClass == null) {
			throw new IllegalArgumentException("BasicEntity::getAspect was given a null interface for the expected aspect.");
		}
		
		E candidate = findAspect(expectedClass);
		
		if(candidate == null) {
			throw new IllegalArgumentException(String.format("BasicEntity::getAspect was given an unsupported aspect \"%s\".", expectedClass.getName()));
		}
		
		return candidate;
	}
	
	public Iterable<IceAspect> getAspects() {
		return this.aspects.values();
	}
	
	public void putAspect(Class<? extends IceAspect> expectedClass, IceAspect aspect) {
		if(expectedClass == null) {
			throw new IllegalArgumentException("BasicEntity::putAspect was given a null interface for the expected aspect.");
		}
		if(aspect == null) {
			// A null aspect removes the entry instead of storing null, so findAspect reports the
			// key as absent.
			this.aspects.remove(expectedClass);
		} else {
			this.aspects.put(expectedClass, aspect);
		}
	}
	
}
