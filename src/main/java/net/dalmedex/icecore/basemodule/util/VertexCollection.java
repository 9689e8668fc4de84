/*
 * Stores each vertex passed to handleVertex in a list, first transforming it in place by the
 * construction-time matrix if one was given.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.VertexHandler;

public class VertexCollection implements VertexHandler {

	private Collection<Point3f> vertices = new ArrayList<Point3f>();
	private Matrix4f transform;

	public VertexCollection(Matrix4f transform) {
		this.transform = transform;
	}

	@Override
	public void handleVertex(float x, float y, float z) {
		Point3f point = new Point3f(x, y, z);
		// A null matrix stores points as reported.
		if(transform != null) {
			transform.transform(point);
		}
		vertices.add(point);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<Point3f> getVertices() {
		return vertices;
	}
}
