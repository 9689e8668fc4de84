/*
 * Pairs a Point3f with a GridLine in one mutable holder; the constructor stores both references as
 * given, and the setters can replace either one later.
 */
package net.lanmerex.icelib.main.shape.gridmaker;

import javax.vecmath.Point3f;

public class IntersectInfo{
	
	private Point3f intersect = null;
	private GridLine edge = null; 
	
	public IntersectInfo(Point3f pt, GridLine line){
		intersect = pt;
		edge = line;
	}
	public GridLine getEdge() {
		return edge;
	}
	public void setEdge(GridLine edge) {
		this.edge = edge;
	}
	public Point3f getIntersect() {
		return intersect;
	}
	public void setIntersect(Point3f intersect) {
		this.intersect = intersect;
	}
}
