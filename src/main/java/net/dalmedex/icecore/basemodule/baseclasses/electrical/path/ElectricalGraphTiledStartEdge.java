/*
 * A flagged edge drawn cyan by default, with the end point converted into the start entity's space
 * and the arrow cached after the first draw.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphTiledStartEdge extends ElectricalGraphFlaggedEdge {

	public ElectricalGraphTiledStartEdge(ElectricalNode startNode, ElectricalNode destinationNode) {
		super(startNode, destinationNode);
	}

	public void draw3D(Group graphLayer, int width, Color col) {
		if(line == null) {
			if(col == null)
				col = Color.CYAN;
			
			Point3f start = ((ElectricalNode)startNode).getLocation();
			Point3f end = ((ElectricalNode)destinationNode).getLocation();
			TransformableEntity entity = (TransformableEntity)((ElectricalNode)startNode).getEntity();
			end = MathUtilities.convertSpaces(end, (EntityObject)((ElectricalNode)destinationNode).getEntity(), (EntityObject)entity);
			line = new ElectricalGraphArrow(entity, "Graph_Layer", start, end, col);
			line.setTransparent3D(true);
		}
		
		line.draw3D(graphLayer, width);
	}
	
	public String toString() {
		// The text reads "Tiled Start Flagged Connector " followed by the inherited edge text.
		return "Tiled Start " + super.toString();
	}
	
	/**
	 * Like the parent's clone, the copy keeps the nodes and the flag but not the creator or the
	 * weight buffer.
	 */
	public ElectricalGraphTiledStartEdge clone() throws CloneNotSupportedException {
		ElectricalGraphTiledStartEdge eGTTSE = new ElectricalGraphTiledStartEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode);
		if(isFlagged())
			eGTTSE.setFlag(true);
		return eGTTSE;
	}

}
