/*
 * Contract for a stacked electrical contributor that exposes its graph nodes by position: bottom,
 * top, and front or back at a given rack level.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.util.List;

public interface ElectricalStackGraphContributor extends ElectricalGraphContributor {
	public List<ElectricalNode> getBottomNodes();
	public List<ElectricalNode> getTopNodes();
	public List<ElectricalNode> getFrontNodesAtRackLevel(int Level);
	public List<ElectricalNode> getBackNodesAtRackLevel(int Level);
}
