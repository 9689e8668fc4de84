package com.dalmedex.icebox.icecore.aspects;

/**
 * 
 * A provisory aspect to define how amounts should be supplied by an {@link IceEntity}.
 *
 */
public interface IceAmountsProvisoryAspect extends IceAspect{
	/** Get the amount the <code>IceEntity</code> being inspected owns, and that it's children
	* provision out, if it supports {@link IceAmountsProvisoryAspect}.
	* @return the amount that this entity owns and that it's children provide.
	*/
	public int getCount();
	/** Get the amount the <code>IceEntity</code> being inspected owns, and does not provision out.
	* @return the amount that this entity owns.
	*/
	public int getOwnCount();
	/**
	 * @return the quantity defined within the {@link BasicIceEntity}
	 */
	public float getQuantity();
}
