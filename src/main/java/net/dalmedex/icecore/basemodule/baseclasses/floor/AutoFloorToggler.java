package net.dalmedex.icecore.basemodule.baseclasses.floor;

/**
 * Method set for viewing/controlling the AutoFloor toggling behavior
 *
 */
public interface AutoFloorToggler
{
	/**
	 * is This instance maintained in the AutoFloor state? 
	 */
	public abstract boolean isAutoFloor();
	
	/**
	 * destroy this instance 
	 */
	public abstract void destroy();
}
