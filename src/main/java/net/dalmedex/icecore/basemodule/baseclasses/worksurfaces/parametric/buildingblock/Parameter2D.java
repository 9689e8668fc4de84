/*
 * Abstract base for the 2D parameters, each of which must paint itself. It supplies mirroring
 * across a RayParameter and a perpendicular helper. createNormalFromPoints returns p1->p2 rotated
 * 90° counterclockwise without normalizing, so its length equals the segment length. For example,
 * (0,0)->(3,0) gives (0,3,0), and callers normalize before scaling.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DDirectPaintable;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.utilities.MathUtilities;

public abstract class Parameter2D implements Ice2DDirectPaintable {

	public abstract void paint (Graphics2D g2d, Transform3D trans, Ice2DPaintableNode parameterNode);
	
	
	protected Point3f mirrorPoint (Point3f point, RayParameter mirrorRay) {
		
		return MathUtilities.mirrorPoint2D (point, mirrorRay.getOrigin(), mirrorRay.getDirection());
	}
	

	
	
	protected Vector3f createNormalFromPoints (Point3f p1, Point3f p2) {
		return new Vector3f (-(p2.y-p1.y), (p2.x-p1.x), 0);
	}
	
	protected Vector3d createNormalFromPoints (Point3d p1, Point3d p2) {
		return new Vector3d (-(p2.y-p1.y), (p2.x-p1.x), 0);
	}
	
}
