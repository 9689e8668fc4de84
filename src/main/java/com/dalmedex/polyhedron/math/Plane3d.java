package com.dalmedex.polyhedron.math;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * The plane a*x + b*y + c*z + d = 0. The normal (a, b, c) is kept at unit length.
 */
public class Plane3d {
	private final Vector3d normal;
	private final double d;

	/**
	 * @throws IllegalArgumentException when (a, b, c) is the zero vector
	 */
	public Plane3d(double a, double b, double c, double d) {
		double length = Math.sqrt(a * a + b * b + c * c);
		if (length == 0.0) {
			throw new IllegalArgumentException("A plane needs a non-zero normal");
		}
		this.normal = new Vector3d(a / length, b / length, c / length);
		this.d = d / length;
	}

	/**
	 * The plane with the given normal whose equation has the given constant.
	 */
	public Plane3d(Vector3d normal, double d) {
		this(normal.x, normal.y, normal.z, d);
	}

	/**
	 * @return a copy of the unit normal
	 */
	public Vector3d getNormal() {
		return new Vector3d(normal);
	}

	/**
	 * @return the constant of the plane's equation (with the unit normal)
	 */
	public double getD() {
		return d;
	}

	/**
	 * @return the signed distance of the point from the plane, positive on the normal's side
	 */
	public double signedDistance(Tuple3d point) {
		return normal.x * point.x + normal.y * point.y + normal.z * point.z + d;
	}

	/**
	 * @return the distance of the point from the plane, positive on the normal's side
	 */
	public double distanceTo(Point3d point) {
		return signedDistance(point);
	}

	/**
	 * Where the ray origin + t * direction meets the plane.
	 *
	 * @param intersection receives the point met (left unchanged when there is none)
	 * @return t, which is negative when the plane lies behind the origin; NaN when the ray runs
	 *         parallel to the plane
	 */
	public double rayIntersectionParametric(Point3d origin, Vector3d direction, Tuple3d intersection) {
		double denominator = normal.dot(direction);
		if (Math.abs(denominator) < 1e-12) {
			return Double.NaN;
		}
		double t = -signedDistance(origin) / denominator;
		if (intersection != null) {
			intersection.set(origin.x + t * direction.x, origin.y + t * direction.y, origin.z + t * direction.z);
		}
		return t;
	}

	@Override
	public String toString() {
		return "Plane3d[" + normal.x + ", " + normal.y + ", " + normal.z + ", " + d + "]";
	}
}
