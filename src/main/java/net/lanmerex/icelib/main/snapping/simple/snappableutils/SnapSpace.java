/*
 * A BasicSpace that forwards all four constructor strings to its parent and also holds a
 * LightWeightTypeObject, which stays null until setLWType is called.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.dalmedex.icecore.basemodule.triggersystem.BasicSpace;

public class SnapSpace extends BasicSpace
{
	private LightWeightTypeObject lwType;
	
	public SnapSpace(String ssBaseAddressSpace, String title, String compatability, String transModeAddressSpace)
	{
		super(ssBaseAddressSpace, title, compatability, transModeAddressSpace);
	}
	
	public void setLWType(LightWeightTypeObject lwType)
	{
		this.lwType = lwType;
	}
	
	public LightWeightTypeObject getLWType()
	{
		return lwType;
	}
}
