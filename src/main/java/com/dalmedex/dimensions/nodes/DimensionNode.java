package com.dalmedex.dimensions.nodes;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Point3d;

/**
 * A point of an entity that a dimension can be drawn to, in world space.
 */
public class DimensionNode {
	private final IceEntity host;
	private final Point3d location;

	public DimensionNode(IceEntity host, Point3d location) {
		this.host = host;
		this.location = new Point3d(location);
	}

	public IceEntity getHost() {
		return host;
	}

	/**
	 * @return a copy of the node's world-space location
	 */
	public Point3d getLocation() {
		return new Point3d(location);
	}

	@Override
	public String toString() {
		return host + " @ (" + location.x + ", " + location.y + ", " + location.z + ")";
	}
}
