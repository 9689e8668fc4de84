/*
 * A graph node that can report the electrical contributor it belongs to and be destroyed.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import net.dalmedex.icecore.basemodule.dijkstra.graph.Node;

public interface ElectricalNode extends Node, Cloneable {
	public ElectricalGraphContributor getEntity();
	
	public void destroy();
}
