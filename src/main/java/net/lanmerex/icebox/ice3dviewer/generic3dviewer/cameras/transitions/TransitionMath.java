/*
 * Static helpers for blending two values at a time fraction. These are scalar lerp, quaternion
 * interpolation of 3x3 rotation matrices, and interpolation of whole transforms.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Quaternion4f;
import org.xith3d.scenegraph.Transform3D;

public class TransitionMath
{	
	/**
	 * Rotation is interpolated through quaternions and translation linearly, then combined with a
	 * scale of 1, so any scale in a or b is not carried into out.
	 */
	static public void slerpTransforms(Transform3D a, Transform3D b, Transform3D out, float time) {
		Quaternion4f qa = new Quaternion4f();
		Quaternion4f qb = new Quaternion4f();
		Quaternion4f outQuat = new Quaternion4f();
		
		Point3f pa = new Point3f(), pb = new Point3f(), outPoint = new Point3f();
		
		a.getTranslation(pa);
		b.getTranslation(pb);
		
		a.get(qa);
		b.get(qb);
		
		outQuat.interpolate(qa, qb, time);
		outPoint.interpolate(pa, pb, time);
		
		out.set(outQuat, outPoint, 1f);	
	}
	
	static public void slerpMatrices(Matrix3f a, Matrix3f b, Matrix3f out, float time) {
		Quaternion4f qa = new Quaternion4f();
		Quaternion4f qb = new Quaternion4f();
		Quaternion4f outQuat = new Quaternion4f();
		
		qa.set(a);
		qb.set(b);
		
		outQuat.interpolate(qa, qb, time);
		
		out.set(outQuat);	
	}
	
	
	/**
	 * time 0 gives a and time 1 gives b; values outside that range extrapolate.
	 */
	static public float lerp(float a, float b, float time) {
		return a * (1f - time) + b * time;
	}
}
