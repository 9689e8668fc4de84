/*
 * Draws a vertical connector edge between two electrical nodes as a transparent arrow. The arrow
 * is built on the first draw and reused on every later draw. The edge also carries an optional
 * world-space position, which clones share with the original.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphVerticalEdge extends ElectricalGraphConnectorEdge {
	/**
	 * Not used when drawing; only get, set and clone touch it, and it stays null until set.
	 */
	private Point3f worldSpacePosition = null;
	
	public ElectricalGraphVerticalEdge(ElectricalNode startNode, ElectricalNode destinationNode) { super(startNode, destinationNode); }

	@Override
	public void draw3D(Group rootNode, int layer, Color color) {
		// The arrow is built only once, so any color passed on later calls is ignored; a null
		// color on that first call gives yellow.
		if (line==null) {
			Color colorToUse = null;
			if (color==null) {
				colorToUse = Color.YELLOW;
			} else {
				colorToUse = color;
			}
			
			// Despite its name, destinationPoint holds the start node's location.
			Point3f destinationPoint = ((ElectricalNode) startNode).getLocation();
			Point3f destinationPoint2 = ((ElectricalNode) destinationNode).getLocation();
			TransformableEntity entity = ((TransformableEntity)((ElectricalNode) startNode).getEntity());
			// Converts the destination point from the destination entity's space into the start
			// entity's space, the same entity the arrow is created with.
			destinationPoint2 = MathUtilities.convertSpaces(destinationPoint2, (EntityObject)((ElectricalNode) destinationNode).getEntity(), entity);
			line = new ElectricalGraphArrow(entity, "Graph_Layer", destinationPoint, destinationPoint2, colorToUse);
			((ElectricalGraphArrow)line).setTransparent3D(true);
		}		
		line.draw3D(rootNode, layer);		
	}
	
	@Override 
	public ElectricalGraphVerticalEdge clone() throws CloneNotSupportedException {
		// Builds a new edge from the same two nodes instead of using Object.clone, and hands over
		// the same Point3f reference rather than a copy.
		ElectricalGraphVerticalEdge edge = new ElectricalGraphVerticalEdge((ElectricalNode) startNode, (ElectricalNode) destinationNode);
		edge.setWorldSpacePosition(worldSpacePosition);
		return edge;
	}	
	
	@Override
	public String toString() { 
		return "Vertical Edge: " + super.toString();
	}

	public Point3f getWorldSpacePosition() {
		return worldSpacePosition;
	}

	public void setWorldSpacePosition(Point3f worldSpacePosition) {
		this.worldSpacePosition = worldSpacePosition;
	}
}
