package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * Amounts are fixed at 1 whatever the host is; the host is kept only for subclasses through
 * getHostEntity.
 */
public class CleanAmountsProvisoryAspect implements IceAmountsProvisoryAspect,IceAspectInitialization{
	private IceEntity hostEntity;
	
	public 	  CleanAmountsProvisoryAspect(){
		super();
	}
	
	@Override
	public void    assignHost(IceEntity entity){
		this.hostEntity=entity;
	}
	
	@Override
	public void   initialize(){
		//Nothing to initialize, the amounts of this aspect are always 1.
	}
	
	/**
	 * Getter of the count property
	 * @return count - the type is integer number,
	 */
	@Override
	public int getCount() {
		return 1;
	}
	
	/**
	 * Getter of the count property of own
	 * @return own count - the type is integer number
	 */
	@Override
	public int getOwnCount() {
		return  1;
	}
	/**
	 * Getter of the quantity property
	 * @return quantity - the type is floating point
	 */
	@Override
	public float getQuantity() {
		return 1.0f;
	}
	
	/**
	 * Returns null until assignHost has been called.
	 */
	protected IceEntity getHostEntity(){
		return this.hostEntity;
	}	
	
	
}
