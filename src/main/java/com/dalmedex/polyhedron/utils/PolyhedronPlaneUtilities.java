package com.dalmedex.polyhedron.utils;

import com.dalmedex.polyhedron.math.Plane3d;

import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Plane computations of polyhedron meshes.
 */
public class PolyhedronPlaneUtilities {

	/** Distances below this count as zero. */
	public static final double EPSILON = 1e-6;

	/**
	 * The normal of a polygon by Newell's method, which also copes with slightly non-planar and
	 * concave polygons. It points to the side from which the vertices run counter-clockwise.
	 *
	 * @return the unit normal; the zero vector for a degenerate polygon
	 */
	public static Vector3d calculatePolygonNormalUsingNewellsMethod(List<? extends Tuple3d> points) {
		Vector3d normal = new Vector3d();
		int n = points.size();
		for (int i = 0; i < n; i++) {
			Tuple3d current = points.get(i);
			Tuple3d next = points.get((i + 1) % n);
			normal.x += (current.y - next.y) * (current.z + next.z);
			normal.y += (current.z - next.z) * (current.x + next.x);
			normal.z += (current.x - next.x) * (current.y + next.y);
		}
		if (normal.length() > 0.0) {
			normal.normalize();
		}
		return normal;
	}

	/**
	 * @return the plane through the point with the given normal
	 */
	public static Plane3d getPlane(Point3d point, Vector3d normal) {
		return new Plane3d(normal, -(normal.x * point.x + normal.y * point.y + normal.z * point.z));
	}

	/**
	 * @return the plane through the three points, its normal by the right-hand rule
	 * @throws IllegalArgumentException when the points are on one line
	 */
	public static Plane3d getPlane(Point3d p1, Point3d p2, Point3d p3) {
		Vector3d u = new Vector3d();
		u.sub(p2, p1);
		Vector3d v = new Vector3d();
		v.sub(p3, p1);
		Vector3d normal = new Vector3d();
		normal.cross(u, v);
		return getPlane(p1, normal);
	}

	/**
	 * @return the plane of the polygon, through its first vertex with its Newell normal
	 * @throws IllegalArgumentException when the polygon is degenerate
	 */
	public static Plane3d getPlane(List<? extends Point3d> polygon) {
		return getPlane(polygon.get(0), calculatePolygonNormalUsingNewellsMethod(polygon));
	}

	public static boolean isPointOnPlane(Plane3d plane, Point3d point) {
		return Math.abs(plane.signedDistance(point)) < EPSILON;
	}

	/**
	 * @see Plane3d#rayIntersectionParametric(Point3d, Vector3d, Tuple3d)
	 */
	public static double rayPlaneIntersectionParametric(Plane3d plane, Point3d origin, Vector3d direction, Point3d intersection) {
		return plane.rayIntersectionParametric(origin, direction, intersection);
	}

	/**
	 * @return the plane moved by the transform (points by the transform, the normal by its inverse
	 *         transpose)
	 */
	public static Plane3d transformPlane(Plane3d plane, Transform3D transform) {
		Vector3d normal = plane.getNormal();
		Point3d point = new Point3d(normal);
		point.scale(-plane.getD());
		transform.transform(point);

		Matrix4d m = new Matrix4d();
		transform.get(m);
		m.invert();
		m.transpose();
		m.transform(normal);
		normal.normalize();
		return getPlane(point, normal);
	}

	public static boolean arePlanesParallel(Plane3d a, Plane3d b) {
		Vector3d cross = new Vector3d();
		cross.cross(a.getNormal(), b.getNormal());
		return cross.length() < EPSILON;
	}

	/**
	 * @return the distance between two parallel planes
	 */
	public static double calculateDistance(Plane3d a, Plane3d b) {
		double sameSide = a.getNormal().dot(b.getNormal()) >= 0 ? 1.0 : -1.0;
		return Math.abs(a.getD() - sameSide * b.getD());
	}
}
