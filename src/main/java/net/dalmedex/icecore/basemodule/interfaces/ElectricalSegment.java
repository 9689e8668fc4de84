/*
 * Describes a piece that carries electrical runs: its length for electrical purposes, its raceway
 * and beltway, and the electrical segments connected to it.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;

public interface ElectricalSegment
{
	abstract public float getLengthForElectrical();
	abstract public RacewayInterface getRaceWay();
	abstract public BeltwayInterface getBeltway();
	abstract public Collection<ElectricalSegment> getConnectingElectricalSegments(Collection<ElectricalSegment> alreadyFoundCollection);
}
