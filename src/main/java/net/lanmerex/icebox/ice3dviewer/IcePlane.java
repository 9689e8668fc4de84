/*
 * Builds a plane through three points and measures point distances against it through the openmali
 * Plane.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Matrix3f;
import javax.vecmath.Point3f;

import org.openmali.spatial.bodies.Plane;

public class IcePlane
{
    private float coeffA, coeffB, coeffC, coeffD;
    private Plane plane;

    public IcePlane(Point3f v1, Point3f v2, Point3f v3)
    {
        Matrix3f m = new Matrix3f(1.0f, v1.y, v1.z, 1.0f, v2.y, v2.z, 1.0f, v3.y, v3.z);
        Matrix3f n = new Matrix3f(v1.x, 1.0f, v1.z, v2.x, 1.0f, v2.z, v3.x, 1.0f, v3.z);
        Matrix3f p = new Matrix3f(v1.x, v1.y, 1.0f, v2.x, v2.y, 1.0f, v3.x, v3.y, 1.0f);
        Matrix3f q = new Matrix3f(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z, v3.x, v3.y, v3.z);
        // The determinants give the coefficients of A x + B y + C z + D = 0; for the points
        // (1,0,0), (0,1,0) and (0,0,1), A, B and C are 1 and D is -1, which is the plane x + y + z
        // = 1.
        coeffA = m.determinant();
        coeffB = n.determinant();
        coeffC = p.determinant();
        coeffD = -q.determinant();

        plane = new Plane(coeffA, coeffB, coeffC, coeffD);
    }

    public float getDistance(Point3f p)
    {
        return plane.distanceTo(p.x, p.y, p.z);
    }

    public Point3f getRayIntersection(Point3f position, Point3f ray)
    {
        Point3f p = new Point3f();
        plane.rayIntersectionParametric(null, null, null);
        return p;
    }
}
