/*
 * Contract for entities that can build their electrical structure on request.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

public interface BuildableElectricalStructure
{
	public void buildElectricalStructure();
}
