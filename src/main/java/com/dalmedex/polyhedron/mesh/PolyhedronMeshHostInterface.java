package com.dalmedex.polyhedron.mesh;

/**
 * An entity whose shape is a polyhedron mesh.
 */
public interface PolyhedronMeshHostInterface {
	public PolyhedronMesh getMesh();
}
