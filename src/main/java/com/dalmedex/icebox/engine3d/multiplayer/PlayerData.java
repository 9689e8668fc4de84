package com.dalmedex.icebox.engine3d.multiplayer;

import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;

/**
 * The live state of one player that drives an avatar: where it is and which way it faces. Its
 * position and orientation are kept in place and updated with set, so holders of the objects see
 * the updates; a new player stands at the origin with no rotation.
 */
public class PlayerData {

	private final Point3d position = new Point3d();
	private final Quat4d orientation = new Quat4d(0.0, 0.0, 0.0, 1.0);

	public Point3d getPosition() {
		return position;
	}

	public Quat4d getOrientation() {
		return orientation;
	}
}
