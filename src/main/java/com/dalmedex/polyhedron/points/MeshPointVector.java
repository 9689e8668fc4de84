package com.dalmedex.polyhedron.points;

import java.util.Vector;

/**
 * An ordered run of mesh vertices, such as the outline of a face.
 */
public class MeshPointVector extends Vector<MeshPoint3d> {
	private static final long serialVersionUID = 1L;
}
