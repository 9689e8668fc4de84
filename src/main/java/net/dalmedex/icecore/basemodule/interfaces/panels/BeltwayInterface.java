/*
 * Contract for the electrical parts of a beltway: its cables, receptacles and vertical jumpers, a
 * removal of receptacles by side, and a check for horizontal connection. RacewayInterface declares
 * the same five electrical getters, but the two interfaces share no common supertype for them.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Collection;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;

public interface BeltwayInterface extends VerticalyWireable{
	public BasicElectricalCable getElectricCable();

	public Collection<BasicElectricalCable> getElectricalCables();

	public Collection<BasicElectricalReceptacle> getAllReceptacles();

	public BasicElectricalVerticalJumper getAvailableJumperForVerticalJump();

	public Collection<BasicElectricalVerticalJumper> getAllJumpers();

	public void destroyReceptacles(int side);

	public boolean canConnectHorizontally();
}
