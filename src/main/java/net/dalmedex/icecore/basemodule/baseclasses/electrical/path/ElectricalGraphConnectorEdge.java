/*
 * An edge joining nodes that may belong to different entities, drawn as an arrow that is built on
 * the first draw3D and reused afterwards. Intersection connectors always draw orange; other edges
 * use the given colour, or green when none is given. clone carries the intersection setting over
 * but not the drawn arrow.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphConnectorEdge extends ElectricalGraphEdge {
	protected boolean intersectionConnector = false;
	
	public ElectricalGraphConnectorEdge(ElectricalNode start, ElectricalNode destination) {
		super(start, destination);
	}

	@Override public void draw3D(Group graphLayer, int width, Color col) {
		// The arrow is built only once; later calls reuse it, so a different col passed after the
		// first draw has no effect.
		if(line == null) {
			if(intersectionConnector) {
				col = Color.ORANGE;
			}
			else if(col == null)
				col = Color.GREEN;
			
			Point3f start = ((ElectricalNode)startNode).getLocation();
			Point3f end = ((ElectricalNode)destinationNode).getLocation();
			TransformableEntity entity = (TransformableEntity)((ElectricalNode)startNode).getEntity();
			// The end point is converted from the destination node's entity space into the start
			// node's entity space, because the arrow is attached to the start entity.
			end = MathUtilities.convertSpaces(end, (EntityObject)((ElectricalNode)destinationNode).getEntity(), (EntityObject)entity);
			line = new ElectricalGraphArrow(entity, "Graph_Layer", start, end, col);
			line.setTransparent3D(true);
		}
		
		line.draw3D(graphLayer, width);
	}
	
	@Override public ElectricalGraphConnectorEdge clone() throws CloneNotSupportedException {
		ElectricalGraphConnectorEdge conEdge = new ElectricalGraphConnectorEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode);
		conEdge.setIntersectionConnector(intersectionConnector);
		return conEdge;
	}

	@Override public String toString() {
		return "Connector " + super.toString();
	}
	
	public boolean isIntersectionConnector() {
		return intersectionConnector;
	}

	public void setIntersectionConnector(boolean intersectionConnector) {
		this.intersectionConnector = intersectionConnector;
	}
}
