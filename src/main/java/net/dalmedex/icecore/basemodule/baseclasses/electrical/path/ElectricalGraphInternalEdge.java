/*
 * An edge between two nodes of the same contributor, drawn as a blue arrow by default; the arrow
 * is built on the first draw3D and then reused.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphInternalEdge extends ElectricalGraphEdge {

	public ElectricalGraphInternalEdge(ElectricalNode startNode, ElectricalNode destinationNode) {
		super(startNode, destinationNode);
	}

	public void draw3D(Group graphLayer, int width, Color col) {
		if(line == null) {
			if(col == null)
				col = Color.BLUE;
			
			// Both node locations are used as they are, with no space conversion, so both are
			// taken to lie in the start node entity's space.
			line = new ElectricalGraphArrow((TransformableEntity)((ElectricalNode)startNode).getEntity(), "Graph_Layer", ((ElectricalNode)startNode).getLocation(), ((ElectricalNode)destinationNode).getLocation(), col);
			line.setTransparent3D(true);
		}
		
		line.draw3D(graphLayer, width);
	}
	
	public ElectricalGraphInternalEdge clone() throws CloneNotSupportedException {
		return(new ElectricalGraphInternalEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode));
	}
	
	public String toString() {
		return "Internal Edge: " + super.toString();
	}
}
