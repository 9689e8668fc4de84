package com.dalmedex.polyhedron.mesh;

import com.dalmedex.polyhedron.points.MeshPoint3d;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

/**
 * A polyhedron given by its vertices and its faces (each face lists the indices of its vertices
 * in order).
 */
public class PolyhedronMesh {

	/** How a mesh is drawn. */
	public enum DrawStyle {
		WIREFRAME, SOLID, SOLID_WITH_EDGES
	}

	private final List<MeshPoint3d> vertices;
	private final List<int[]> faces;

	public PolyhedronMesh(List<MeshPoint3d> vertices, List<int[]> faces) {
		this.vertices = new ArrayList<MeshPoint3d>(vertices);
		this.faces = new ArrayList<int[]>();
		for (int[] face : faces) {
			for (int index : face) {
				if (index < 0 || index >= this.vertices.size()) {
					throw new IllegalArgumentException("A face refers to vertex " + index + " of " + this.vertices.size());
				}
			}
			this.faces.add(face.clone());
		}
	}

	/**
	 * @return the corner of the mesh's bounding box with the smallest coordinates (the origin for
	 *         a mesh without vertices)
	 */
	public Point3d getMinPoint() {
		if (vertices.isEmpty()) {
			return new Point3d();
		}
		Point3d min = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
		for (Point3d p : vertices) {
			min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
		}
		return min;
	}

	/**
	 * @return the corner of the mesh's bounding box with the largest coordinates (the origin for a
	 *         mesh without vertices)
	 */
	public Point3d getMaxPoint() {
		if (vertices.isEmpty()) {
			return new Point3d();
		}
		Point3d max = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		for (Point3d p : vertices) {
			max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
		}
		return max;
	}
}
