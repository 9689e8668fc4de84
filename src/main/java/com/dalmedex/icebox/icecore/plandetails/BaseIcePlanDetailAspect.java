/*
 * Stores the host given to assignHost so subclasses can read it through getHostEntity; initialize
 * does nothing.
 */
package com.dalmedex.icebox.icecore.plandetails;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public abstract class BaseIcePlanDetailAspect implements IcePlanDetailAspect
{
	private IceEntity hostEntity;

	@Override
	public void assignHost(IceEntity hostEntity) {
		this.hostEntity = hostEntity;
		
	}
	
	@Override
	public void initialize()
	{
	}
	
	protected IceEntity getHostEntity()
	{
		return hostEntity;
	}
}
