/*
 * Rotates 3D points by an angle in degrees about an axis through a centre, using the unit
 * quaternion q = (cos(θ/2), axis·sin(θ/2)) and the product q·p·q*. x, y and z are recomputed only
 * in setAngle, so call setAngle after setAxis.
 */
package net.lanmerex.utilities;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class IvQuat {
	private float w, x, y, z, angle = 0;

	private Vector3f axis = new Vector3f();
	private Point3f centerOfRotation = new Point3f();

	
	public IvQuat(Vector3f axis, float angle) {
		this.axis = (Vector3f)axis.clone();
		this.axis.normalize();
		setAngle(angle);
	}
	
	public IvQuat(Vector3f axis, float angle, Point3f centerOfRotation) {
		this.axis = (Vector3f)axis.clone();
		this.axis.normalize();
		setAngle(angle);
		// Keeps the caller's Point3f itself, whereas setCenterOfRotation copies it.
		this.centerOfRotation = centerOfRotation;
	}

	public void setAxis(float x, float y, float z) {
		axis.x = x;
		axis.y = y;
		axis.z = z;
		axis.normalize();
	}

	public void setCenterOfRotation(Point3f p) {
		centerOfRotation.x = p.x;
		centerOfRotation.y = p.y;
		centerOfRotation.z = p.z;
	}

	public void setAngle(float angle) {
		this.angle = (float)Math.toRadians(angle);
		float sinA = (float) Math.sin(this.angle / 2);
		w = (float) Math.cos(this.angle / 2);
		x = axis.x * sinA;
		y = axis.y * sinA;
		z = axis.z * sinA;
	}

	public Point3f rotate(Point3f p) {
		p = new Point3f(p);
		p.sub(centerOfRotation);
		
		float[] q ={w,x,y,z};
		float[] qStar ={w,-x,-y,-z};
		// For unit q, the scalar 1 passes through unchanged and is dropped. For example, axis
		// (0,0,1) at 90° maps (1,0,0) to (0,1,0).
		float[] pIv = {1,p.x,p.y,p.z};
		
		pIv = mulQuats(mulQuats(q, pIv), qStar);		

		p = new Point3f(pIv[1], pIv[2], pIv[3]);		
		p.add(centerOfRotation);
		
		return p;
	}
	
	public float[] mulQuats(float[] q1, float[] q2){
		float w1 = q1[0];
		float x1 = q1[1];
		float y1 = q1[2];
		float z1 = q1[3];
		float w2 = q2[0];
		float x2 = q2[1];
		float y2 = q2[2];
		float z2 = q2[3];
		float[] res = {w1*w2-x1*x2-y1*y2-z1*z2, w1*x2+w2*x1+y1*z2-z1*y2, w1*y2+y1*w2+z1*x2-x1*z2, w1*z2+z1*w2+x1*y2-y1*x2};
		return res;
	}


}
