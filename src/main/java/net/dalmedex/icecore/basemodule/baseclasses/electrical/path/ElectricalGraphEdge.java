/*
 * Base class for electrical graph edges. It gives every edge a positive weight, holds the cached
 * line used for drawing, and removes that line on destroy. Its own draw3D draws nothing, so only
 * subclasses show up.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.path.util.ElectricalGraphUtilities;
import net.dalmedex.icecore.basemodule.dijkstra.graph.GraphEdge;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceLine;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphEdge extends GraphEdge implements Cloneable {

	protected IceLine line = null;
	
	private ElectricalGraphEdge(ElectricalNode startNode, ElectricalNode destinationNode, float weight) {
		super(startNode, destinationNode, weight);
	}
	
	public ElectricalGraphEdge(ElectricalNode startNode, ElectricalNode destinationNode) {
		// The weight falls back to 0.001 whenever the computed weight is zero, negative or NaN, so
		// the path search never sees a weight at or below zero; the calculation runs twice when it
		// is positive.
		this(startNode, destinationNode, (ElectricalGraphUtilities.calculateEdgeWeight(startNode, destinationNode) > 0) ? ElectricalGraphUtilities.calculateEdgeWeight(startNode, destinationNode) : 0.001f);
	}
	
	/**
	 * Removes the line from the 3D, 2D and CAD views. destroy3D below removes only the 3D view and
	 * keeps the line object, so a later draw3D reuses it.
	 */
	public void destroy() {
		if(line != null) {
			line.destroy3D();
			line.destroy2D();
			line.destroyCad();
		}
	}
		
	public void draw3D(Group graphLayer, int width, Color col) {}
	
	public ElectricalGraphEdge clone() throws CloneNotSupportedException {
		return new ElectricalGraphEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode);
	}

	public void destroy3D() {
		if(line != null) {
			line.destroy3D();
			
		}
	}
	
	/**
	 * Direction matters: an edge from A to B is not equal to one from B to A. The concrete
	 * subclass is not checked, so two edge kinds on the same nodes compare equal.
	 */
	public boolean equals(Object o) {
		if(o instanceof ElectricalGraphEdge) {
			ElectricalGraphEdge ed = (ElectricalGraphEdge)o;
			
			if(ed.getDestinationNode().equals(this.getDestinationNode()) && ed.getStartNode().equals(this.getStartNode())) {
				return true;
			}
		}
		return false;
	}
}
