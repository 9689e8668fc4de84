package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/** 
 * The default provisory implementation for solve. When the host has its modified flag set, it calls an internal solve step.
 * Then regardless of that step, it solves all child aspects.
 * 
 * This class is a convienience so most entities define the base behaviour of a solve step before they rely on the specifics
 * of their implementation.
 * 
 * @param <T>	The host entity which defines the cast for getHostEntity()
 */
public class DefaultSolveProvisoryAspect<T extends IceEntity> implements IceSolveProvisoryAspect, IceAspectInitialization {
	
	private T hostEntity;
	
	/** The direct link to the underlying IceEntity.
	 * {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#assignHost(com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void assignHost(IceEntity host) {
		// Unchecked cast: T erases to IceEntity, so a host of the wrong type is not caught here
		// but only where a subclass uses it as T.
		hostEntity = (T) host;
	}
	
	/**
	 * Gives subclasses access to the host entity.
	 * 
	 * @return	{@link T} 	The host entity stored with generic as the IceEntity it hosts. 
	 */
	protected T getHostEntity(){
		return hostEntity;
	}
	
	
	/** {@inheritDoc}<br />
	 *
	 * Provisory method that calls the internal solve step iff there is required to modify on the host entity it owns.
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect#solve()
	 */
	@Override
	public void solve() {
		// The host must carry IceModificationProvisoryAspect for solve to get past this line.
		IceModificationProvisoryAspect mod = getHostEntity().getAspect(IceModificationProvisoryAspect.class);
		if(mod.isModified()){
			internalSolve();
			// Cleared only after internalSolve returns; if it throws, the flag stays set.
			mod.setModified(false);
		}
		// Children are solved whether or not this host was modified.
		solveChildren();
	}
	
	/**
	 * Adds to the behavior for children to solve themselves, iff the children themselves have the aspect 
	 * {@link IceSolveProvisoryAspect}
	 */
	protected void solveChildren(){
		IceNodeAspect node = hostEntity.getAspect(IceNodeAspect.class);
		for(IceSolveProvisoryAspect solver : node.getChildAspects(IceSolveProvisoryAspect.class)){
			solver.solve();
		}
	}
	
	/**
	 * A generic function storing the overriding implementation of the solving behavior that needs to be performed
	 * in the case the host entity {@link T} is modified.
	 */
	protected void internalSolve(){
		// Left blank so subclasses can define their behavior.
	}

	@Override
	public void initialize() {
		// No-op.
	}

}
