package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * IceCore interface for moving Icebox entities as light weight entities in a solution
 */
public interface LightWeightTreeNode
{
	/**
	 * 
	 * @return the solution containing this entity
	 */
	public Solution getSolution();
	
	/**
	 * 
	 * @return the host of this entity
	 */
	public EntityObject getParentEntity();
	
	/**
	 * LightWeightSubComponent always answers false here, and returns null from getParentEntity
	 * despite having a host.
	 */
	public boolean isSuppressedOrInvalid();
	
	/**
	 * @return a string used to identify the entity in an xml report
	 */
	public String getId();

}
