/*
 * Contract for a part that can carry a cable vertically. It names and returns its cable solver,
 * exposes its segment and cable, and decides whether another part may take a vertical jump.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public interface VerticalyWireable
{
	String getRequiredCableSolver();

	BasicElectricalCableSolver getCableSolver();

	boolean canAcceptVerticalJump(VerticalyWireable wireable);

	Segment getSegment();

	BasicElectricalCable getElectricCable();

	void setModified(boolean modified);

	boolean hasWireableParts();
}
