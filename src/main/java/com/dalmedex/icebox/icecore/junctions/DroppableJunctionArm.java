/*
 * Base for an arm attached to a junction at a 1-based point index; it keeps that index and its
 * junction, and subclasses supply the connected object.
 */
package com.dalmedex.icebox.icecore.junctions;

public abstract class DroppableJunctionArm {

	private DroppableILineJunction junction;
	private int index = -1;
	
	public DroppableJunctionArm(int armLocation, DroppableILineJunction junctionWall) {
		this.index = armLocation;
		this.junction = junctionWall;
	}
	
	public int getIndex() {
		return index;
	}

	public abstract Object getArmObject();
	
	public DroppableILineJunction getJunction() {
		return junction;
	}
	
}
