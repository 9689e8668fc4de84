/*
 * Contract for an object that can be joined to a host entity: it exposes a connection code, its
 * world-space center point and rotation, and derives a connection vector and angle from a
 * connection matrix it calculates.
 */
package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public interface Connectable {

	public String getConnectionCode();
	
	public Matrix4f calculateConnectionMatrix();
	
	public Point3f getCenterPointWorldSpace();
	
	public double getConnectionRotationWorldSpace();
	
	public Vector3f calculateConnectionVector(Matrix4f connectionMatrix);

	public Float calculateConnectionAngle(Matrix4f connectionMatrix);
	
	public Point3f applyConnectionAdjustment(double wallThickness);
	
	public IceEntity getConnectionHost();
	
}
