/*
 * Integer codes 0 to 2 for simple, quad-spline and cubic-spline 3D polylines.
 */
package acad;

public interface Ac3DPolylineType
	{
	int acSimple3DPoly = 0;
	int acQuadSpline3DPoly = 1;
	int acCubicSpline3DPoly = 2;
	}
