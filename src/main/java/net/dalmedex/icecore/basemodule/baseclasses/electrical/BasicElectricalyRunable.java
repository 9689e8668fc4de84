/*
 * Contract for an electrical run: its receptacles (all of them, or the real ones on one side), its
 * cable, its X, Y and Z dimensions, length, power module type, segment, and per-side base areas.
 * BasicElectricalVerticalJumper reaches one through its parent cable.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.interfaces.Segment;

public interface BasicElectricalyRunable
{
	public Collection<BasicElectricalReceptacle> getReceptacles();
	public BasicElectricalCable getElectricCable();
	
	public float getXDimension();
	public float getYDimension();
	public float getZDimension();
	public float getLength();
	
	public String getPowerModuleType();
	
	public Segment getSegment();
	
	public BasicElectricalArea getBaseArea(int side);
	public Collection<BasicElectricalArea> getBaseAreas();
	Collection<BasicElectricalReceptacle> getRealReceptacles(int side);
}
