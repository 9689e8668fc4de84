/*
 * An internal edge that draws magenta by default. Unlike its parent, it converts the end point
 * from the destination entity's space into the start entity's space before building the arrow. The
 * arrow is built once and reused.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphIntersectionEdge extends ElectricalGraphInternalEdge {

	public ElectricalGraphIntersectionEdge(ElectricalNode startNode, ElectricalNode destinationNode) {
		super(startNode, destinationNode);
	}
	
	/**
	 * Returns the same subclass, so a copy keeps the magenta drawing and the conversion; the
	 * cached arrow is not copied.
	 */
	public ElectricalGraphIntersectionEdge clone() throws CloneNotSupportedException {
		return (new ElectricalGraphIntersectionEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode));
	}
	
	public void draw3D(Group graphLayer, int width, Color col) {
		if(line == null) {
			if(col == null)
				col = Color.MAGENTA;
			
			Point3f start = ((ElectricalNode)startNode).getLocation();
			Point3f end = ((ElectricalNode)destinationNode).getLocation();
			TransformableEntity entity = (TransformableEntity)((ElectricalNode)startNode).getEntity();
			end = MathUtilities.convertSpaces(end, (EntityObject)((ElectricalNode)destinationNode).getEntity(), (EntityObject)entity);
			line = new ElectricalGraphArrow(entity, "Graph_Layer", start, end, col);
			line.setTransparent3D(true);
		}
		
		line.draw3D(graphLayer, width);
	}
}
