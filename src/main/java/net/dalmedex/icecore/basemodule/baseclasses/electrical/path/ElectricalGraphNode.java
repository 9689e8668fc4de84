/*
 * A graph node tied to the ElectricalGraphContributor that made it, with two clone variants that
 * keep the identifier, location and contributor.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphNode;

public class ElectricalGraphNode extends GraphNode implements ElectricalNode {
	
	private ElectricalGraphContributor entity;
	
	public ElectricalGraphNode(String identifier, Point3f physicalLocation, ElectricalGraphContributor entity) {
		super(identifier, physicalLocation);
		
		this.entity = entity;
	}

	public ElectricalGraphContributor getEntity() {
		return entity;
	}

	public void setEntity(ElectricalGraphContributor entity) {
		this.entity = entity;
	}

	/**
	 * Only drops the contributor reference; the inherited node state is left as it is.
	 */
	public void destroy() {
		entity = null;
	}

	@Override
	public String toString() {
		// The hashCode is appended so that nodes sharing an identifier can still be told apart in
		// output.
		return super.toString() + "Node's hashcode: " + this.hashCode();
	}
	
	public ElectricalGraphNode clone() throws CloneNotSupportedException {
		return new ElectricalGraphNode(getIdentifier(), getLocation(), getEntity());
	}
	
	// clones this node and clears the clone's adjacent nodes
	public ElectricalGraphNode cloneWithClear() throws CloneNotSupportedException {
		ElectricalGraphNode node = new ElectricalGraphNode(getIdentifier(), getLocation(), getEntity());
		// Any adjacency that the inherited constructor set up is emptied, so the copy starts
		// unlinked.
		node.getAdjacentNodes().clear();
		return node;
	}
}
