package com.dalmedex.icebox.icecore.aspects.offset;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A common base implementation of {@link IceOffsetAspect}, mostly 
 * this exists to remove boilerplate method implementations.
 */
public abstract class BaseIceOffsetAspect 
		implements IceOffsetAspect 
{	
	/**
	 * Null until assignHost is called; getHostEntity and the default getEntityToOffset both return
	 * null before then.
	 */
	private IceEntity hostEntity = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void assignHost(IceEntity host) 
	{
		hostEntity = host;
	}
	
	@Override
	public void initialize() 
	{
		// intentionally empty
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canOffset() 
	{
		// Offsetting is allowed by default; subclasses override this to refuse it.
		return true;
	}
	
	/**
	 * @return the host of this aspect.
	 */
	public IceEntity getHostEntity() 
	{
		return hostEntity;
	}
	
	/**
	 * @return the entity that should offset.  By default this is the host.
	 * Sub-classes might wish to override this method to provide a child entity that will do the actual offsetting
	 * but have the result given back to this aspect (e.g. a panel accepting a door).
	 */
	@Override
	public IceEntity getEntityToOffset() 
	{
		return getHostEntity();
	}
}
