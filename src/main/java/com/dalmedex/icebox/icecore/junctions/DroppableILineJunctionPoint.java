/*
 * Holds one junction point parsed from attribute data: its snap key, local location, rotation in
 * degrees and line width, set once in the constructor and read through getters; getLocation
 * returns the stored object itself, not a copy.
 */
package com.dalmedex.icebox.icecore.junctions;

import javax.vecmath.Point3f;

public class DroppableILineJunctionPoint {

	private String snapKey;
	private Point3f location;
	private float rotationDegrees = 0.0f;
	private float ilineWidth = 0.0f;
	
	public DroppableILineJunctionPoint(String snapKey, Point3f location, float rotationDegrees, float ilineWidth) {
		super();
		this.snapKey = snapKey;
		this.rotationDegrees = rotationDegrees;
		this.ilineWidth = ilineWidth;
		this.location = location;
	}
	
	public String getSnapKey() {
		return snapKey;
	}
	public Point3f getLocation() {
		return location;
	}
	public float getRotationDegrees() {
		return rotationDegrees;
	}
	public float getILineWidth() {
		return ilineWidth;
	}
	
}
