package net.dalmedex.vecmath;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Tuple4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.openmali.spatial.bodies.Plane;

/**
 * Converts between the two vector math libraries the program uses: javax.vecmath and
 * javax.media.j3d ("Java") on one side, OpenMaLi and Xith3D ("Xith") on the other. Every
 * conversion makes a new object; a null input gives null.
 */
public class MathLibraryConversions
{
	public static org.openmali.vecmath2.Point3f toXithPoint3f(Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Point3f(t.x, t.y, t.z);
	}

	public static org.openmali.vecmath2.Point3f toXithPoint3f(Tuple3d t)
	{
		if (t == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Point3f((float) t.x, (float) t.y, (float) t.z);
	}

	public static org.openmali.vecmath2.Vector3f toXithVector3f(Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Vector3f(t.x, t.y, t.z);
	}

	/**
	 * The w component is dropped.
	 */
	public static org.openmali.vecmath2.Vector3f toXithVector3f(Tuple4f t)
	{
		if (t == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Vector3f(t.x, t.y, t.z);
	}

	public static org.openmali.vecmath2.Point3f[] toXithArrayPoint3f(Point3f[] points)
	{
		if (points == null)
		{
			return null;
		}
		org.openmali.vecmath2.Point3f[] result = new org.openmali.vecmath2.Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			result[i] = toXithPoint3f(points[i]);
		}
		return result;
	}

	public static org.openmali.vecmath2.Point3f[] toXithArrayPoint3f(Point3d[] points)
	{
		if (points == null)
		{
			return null;
		}
		org.openmali.vecmath2.Point3f[] result = new org.openmali.vecmath2.Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			result[i] = toXithPoint3f(points[i]);
		}
		return result;
	}

	public static org.openmali.vecmath2.Vector3f[] toXithArrayVector3f(Vector3f[] vectors)
	{
		if (vectors == null)
		{
			return null;
		}
		org.openmali.vecmath2.Vector3f[] result = new org.openmali.vecmath2.Vector3f[vectors.length];
		for (int i = 0; i < vectors.length; i++)
		{
			result[i] = toXithVector3f(vectors[i]);
		}
		return result;
	}

	public static Point3f toJavaPoint3f(org.openmali.vecmath2.Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new Point3f(t.getX(), t.getY(), t.getZ());
	}

	public static Point3d toJavaPoint3d(org.openmali.vecmath2.Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new Point3d(t.getX(), t.getY(), t.getZ());
	}

	public static Vector3f toJavaVector3f(org.openmali.vecmath2.Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new Vector3f(t.getX(), t.getY(), t.getZ());
	}

	public static Vector3d toJavaVector3d(org.openmali.vecmath2.Tuple3f t)
	{
		if (t == null)
		{
			return null;
		}
		return new Vector3d(t.getX(), t.getY(), t.getZ());
	}

	public static Point3f[] toJavaArrayPoint3f(org.openmali.vecmath2.Point3f[] points)
	{
		if (points == null)
		{
			return null;
		}
		Point3f[] result = new Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			result[i] = toJavaPoint3f(points[i]);
		}
		return result;
	}

	public static org.openmali.vecmath2.Matrix4f toXithMatrix4f(Matrix4f m)
	{
		if (m == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Matrix4f(
				m.m00, m.m01, m.m02, m.m03,
				m.m10, m.m11, m.m12, m.m13,
				m.m20, m.m21, m.m22, m.m23,
				m.m30, m.m31, m.m32, m.m33);
	}

	public static org.openmali.vecmath2.Matrix4f toXithMatrix4f(Matrix4d m)
	{
		if (m == null)
		{
			return null;
		}
		return new org.openmali.vecmath2.Matrix4f(
				(float) m.m00, (float) m.m01, (float) m.m02, (float) m.m03,
				(float) m.m10, (float) m.m11, (float) m.m12, (float) m.m13,
				(float) m.m20, (float) m.m21, (float) m.m22, (float) m.m23,
				(float) m.m30, (float) m.m31, (float) m.m32, (float) m.m33);
	}

	public static org.openmali.vecmath2.Matrix4f toXithMatrix4f(Transform3D t)
	{
		if (t == null)
		{
			return null;
		}
		Matrix4f m = new Matrix4f();
		t.get(m);
		return toXithMatrix4f(m);
	}

	public static Matrix4f toJavaMatrix4f(org.openmali.vecmath2.Matrix4f m)
	{
		if (m == null)
		{
			return null;
		}
		return new Matrix4f(
				m.m00(), m.m01(), m.m02(), m.m03(),
				m.m10(), m.m11(), m.m12(), m.m13(),
				m.m20(), m.m21(), m.m22(), m.m23(),
				m.m30(), m.m31(), m.m32(), m.m33());
	}

	public static Matrix4f toJavaMatrix4f(org.xith3d.scenegraph.Transform3D t)
	{
		if (t == null)
		{
			return null;
		}
		return toJavaMatrix4f(t.getMatrix4f());
	}

	public static Transform3D toJavaTransform3D(org.xith3d.scenegraph.Transform3D t)
	{
		if (t == null)
		{
			return null;
		}
		return new Transform3D(toJavaMatrix4f(t.getMatrix4f()));
	}

	public static org.xith3d.scenegraph.Transform3D toXithTransform3D(Transform3D t)
	{
		if (t == null)
		{
			return null;
		}
		return new org.xith3d.scenegraph.Transform3D(toXithMatrix4f(t));
	}

	/**
	 * Copies t into target (a new transform when target is null) and returns it.
	 */
	public static org.xith3d.scenegraph.Transform3D toXithTransform3D(Transform3D t, org.xith3d.scenegraph.Transform3D target)
	{
		if (t == null)
		{
			return target;
		}
		if (target == null)
		{
			return toXithTransform3D(t);
		}
		target.set(toXithMatrix4f(t));
		return target;
	}

	/**
	 * Sets m to the rotation by angleX about the x axis, then angleY about the y axis, then
	 * angleZ about the z axis (radians, counter-clockwise, fixed axes): m = Rz * Ry * Rx. Any
	 * translation or scale in m is replaced.
	 */
	public static void rotXYZ(Matrix4f m, float angleX, float angleY, float angleZ)
	{
		Matrix4f rx = new Matrix4f();
		rx.rotX(angleX);
		Matrix4f ry = new Matrix4f();
		ry.rotY(angleY);
		Matrix4f rz = new Matrix4f();
		rz.rotZ(angleZ);
		m.mul(rz, ry);
		m.mul(rx);
	}

	/**
	 * Sets t to the same rotation as rotXYZ(Matrix4f, ...).
	 */
	public static void rotXYZ(Transform3D t, float angleX, float angleY, float angleZ)
	{
		Matrix4f m = new Matrix4f();
		rotXYZ(m, angleX, angleY, angleZ);
		t.set(m);
	}

	/**
	 * Intersects the ray origin + t * direction with the plane and stores the point in
	 * intersection.
	 * @return t, or NaN (leaving intersection unchanged) when the ray runs parallel to the plane
	 */
	public static float rayIntersectionParametric(Plane plane, Point3f origin, Vector3f direction, Point3f intersection)
	{
		org.openmali.vecmath2.Point3f hit = new org.openmali.vecmath2.Point3f();
		float t = plane.rayIntersectionParametric(toXithPoint3f(origin), toXithVector3f(direction), hit);
		if (!Float.isNaN(t) && intersection != null)
		{
			intersection.set(hit.getX(), hit.getY(), hit.getZ());
		}
		return t;
	}
}
