/*
 * A ray given as an origin and a direction. Both are copied in by the constructor, while the
 * getters return the live objects. Mirror methods use it as the reflection axis, passing both
 * values to MathUtilities.mirrorPoint2D.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;

public class RayParameter extends Parameter2D {
	private Point3f origin = null;
	private Vector3f direction = null;
	
	
	public RayParameter () {
		origin = new Point3f();
		direction = new Vector3f();
	}
	
	
	public RayParameter (Point3f o, Vector3f dir) {
		this ();
		
		origin.set(o);
		direction.set(dir);
	}
	
	
	public void paint (Graphics2D g2d, Transform3D trans, Ice2DPaintableNode parameterNode) {

		
	}
	

	 public Point3f getOrigin () {
		 return origin;
	 }
	 
	 
	 public Vector3f getDirection () {
		 return direction;
	 }
	 
	
}
