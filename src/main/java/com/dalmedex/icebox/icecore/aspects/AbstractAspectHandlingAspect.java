/*
 * Base for aspects that work with their host's other aspects: assignHost accepts only
 * IceAspectsHolder hosts, and the protected helpers read the aspect map and the aspect set from
 * the stored host, cast to IceAspectsSource.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Map;
import java.util.Set;

public abstract class AbstractAspectHandlingAspect implements IceAspectInitialization {

	/**
	 * Null until assignHost succeeds, so the helpers throw NullPointerException if called before
	 * that.
	 */
	private IceEntity hostEntity;
	
	protected IceEntity getHostEntity(){
		return hostEntity;
	}

	@Override
	public void assignHost(IceEntity hostEntity) {
		if (!(hostEntity instanceof IceAspectsHolder)){
			throw new IllegalArgumentException("The host entity must implement the " +IceAspectsSource.class.getName() +" interface");
		}
		this.hostEntity = hostEntity;
	}

	@Override
	public void initialize() {}

	protected Iterable<Map.Entry<Class<? extends IceAspect>, IceAspect>> getAspectsMapIterable(){
		return ((IceAspectsSource)hostEntity).getAspectsMapIterable();
	}
	
	protected Set<IceAspect> getAspectsSet(){
		return ((IceAspectsSource)hostEntity).getAspectsSet();
	}
}
