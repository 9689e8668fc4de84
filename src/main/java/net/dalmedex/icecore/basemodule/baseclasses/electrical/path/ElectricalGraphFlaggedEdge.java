/*
 * A connector edge carrying an on/off flag, an optional creator entity and a weight buffer.
 * getWeight adds the buffer to the real weight, so raising the buffer makes the path search treat
 * the edge as longer, while getRealEdgeWeight still reports the underlying value. It draws black
 * by default and does not apply the parent's orange rule for intersection connectors.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical.path;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.entitypainting.ElectricalGraphArrow;

import org.xith3d.scenegraph.Group;

public class ElectricalGraphFlaggedEdge extends ElectricalGraphConnectorEdge {
	
	EntityObject creator = null;
	private float weightBuffer = 0;
	private boolean isOn = false;

	public ElectricalGraphFlaggedEdge(ElectricalNode startNode, ElectricalNode destinationNode) {
		super(startNode, destinationNode);
	}

	public ElectricalGraphFlaggedEdge(ElectricalNode startNode, ElectricalNode destinationNode, EntityObject c) {
		super(startNode, destinationNode);
		setCreator(c);
	}

	public void setFlag(boolean b) {
		isOn = b;
	}

	public boolean isFlagged() {
		return isOn;
	}
	
	/**
	 * The copy keeps the nodes and the flag only; its creator is null, its weight buffer is 0 and
	 * it has no arrow until drawn.
	 */
	public ElectricalGraphFlaggedEdge clone() throws CloneNotSupportedException {
		ElectricalGraphFlaggedEdge eGFE = new ElectricalGraphFlaggedEdge((ElectricalNode)startNode, (ElectricalNode)destinationNode);
		if(isFlagged())
			eGFE.setFlag(true);
		return eGFE;
	}
	
	public void draw3D(Group graphLayer, int width, Color col) {
		if(line == null) {
			if(col == null)
				col = Color.BLACK;
			
			Point3f start = ((ElectricalNode)startNode).getLocation();
			Point3f end = ((ElectricalNode)destinationNode).getLocation();
			TransformableEntity entity = (TransformableEntity)((ElectricalNode)startNode).getEntity();
			end = MathUtilities.convertSpaces(end, (EntityObject)((ElectricalNode)destinationNode).getEntity(), (EntityObject)entity);
			line = new ElectricalGraphArrow(entity, "Graph_Layer", start, end, col);
			line.setTransparent3D(true);
		}
		
		line.draw3D(graphLayer, width);
	}
	
	public EntityObject getCreator() {
		return creator;
	}
	
	public void setCreator(EntityObject c) {
		creator = c;
	}

	public String toString() {
		return "Flagged " + super.toString();
	}

	/**
	 * For a real weight of 2.5 and a buffer of 10 this returns 12.5, while getRealEdgeWeight
	 * returns 2.5.
	 */
	public float getWeight() {
		return super.getWeight() + weightBuffer;
	}

	public float getRealEdgeWeight() {
		return super.getWeight();
	}
	
	public float getWeightBuffer() {
		return weightBuffer;
	}

	public void setWeightBuffer(float weightBuffer) {
		this.weightBuffer = weightBuffer;
	}
}
