/*
 * Holds a snap target's creating entity and a terminating flag; a target starts as terminating and
 * without a creator until the setters change them.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import net.lanmerex.icelib.main.EntityObject;

public class SimpleSnapTarget
{
	private EntityObject creator;
	private boolean terminating;
	
	public SimpleSnapTarget()
	{
		this.terminating = true;
	}
	
	public EntityObject getCreator()
	{
		return this.creator;
	}
	
	public void setCreator(EntityObject creator)
	{
		this.creator = creator;
	}
	
	public boolean isTerminating()
	{
		return this.terminating;
	}
	
	public void setTerminating(boolean terminating)
	{
		this.terminating = terminating;
	}
}
