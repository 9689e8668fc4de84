/*
 * Builds a triangle from three points, keeping their mean depth, a unit normal and a 2D outline
 * traced from the x and y coordinates.
 */
package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Representation of a 2D triangle in 3D space
 */
public class Triangle3D extends Model3D
{

	public Triangle3D(Point3f A, Point3f B, Point3f C)
	{
		this.A = A;
		this.B = B;
		this.C = C;
		
		// Mean of the three depths, e.g. 0, 3 and 6 give 3.
		z = (A.z + B.z + C.z) / 3;
		
		calculateNormal();
		
		createShape();
	}

	@Override
	public void createShape()
	{
		shape.moveTo(A.x, A.y);
		shape.lineTo(B.x, B.y);
		shape.lineTo(C.x, C.y);
		if(getPolyClosingRule() == net.lanmerex.icebox.canvas2d.Model3D.Mode.CLOSED)
			shape.lineTo(A.x, A.y);
	}
	
	@Override
	public void calculateNormal()
	{
		normal = new Vector3f();
		
		// normal = crossproduct(BA, BC)
		Vector3f BA = new Vector3f(new Point3f(A.x - B.x, A.y - B.y, A.z - B.z));
		Vector3f BC = new Vector3f(new Point3f(C.x - B.x, C.y - B.y, C.z - B.z));
		normal.cross(BA, BC);
		
		normal.normalize();
	}
	
	@Override
	public float getArea()
	{
		// Uses x and y only, so this is the projected area: A(0,0), B(4,0), C(0,3) give 12 / 2 =
		// 6.
		return Math.abs((B.x - A.x) * (C.y - A.y) - (C.x - A.x) * (B.y - A.y)) / 2;
	}

}
