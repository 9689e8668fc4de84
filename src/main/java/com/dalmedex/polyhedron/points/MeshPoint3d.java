/*
 * A vecmath double point used as a mesh vertex, built by copying another point's coordinates.
 */
package com.dalmedex.polyhedron.points;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

/**
 * A vertex of a polyhedron mesh.
 */
public class MeshPoint3d extends Point3d {
	private static final long serialVersionUID = 1L;

	public MeshPoint3d(Point3d point) {
		super(point);
	}

	/**
	 * Float coordinates are widened to double.
	 */
	public MeshPoint3d(Point3f point) {
		super(point);
	}
}
