/*
 * Contract for a raceway, an extrusion that also exposes the electrical cables, receptacles and
 * vertical jumpers declared by BeltwayInterface, plus a receptacle for a vertical jump. A generic
 * children lookup returns a List typed by the Class token passed in, together with an isStrict
 * flag.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Collection;
import java.util.List;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;

public interface RacewayInterface extends ExtrusionInterface, VerticalyWireable {

	public BasicElectricalCable getElectricCable();

	public Collection<BasicElectricalCable> getElectricalCables();

	public Collection<BasicElectricalReceptacle> getAllReceptacles();

	public BasicElectricalReceptacle getAvailableReceptacleForVerticalJump();

	public BasicElectricalVerticalJumper getAvailableJumperForVerticalJump();

	public Collection<BasicElectricalVerticalJumper> getAllJumpers();

    <E> List<E> getChildrenByClass(Class<E> classes, boolean isStrict);

}
