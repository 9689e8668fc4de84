package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;

/**
 * Shape3D to draw a single colored rectangle
 *
 */
public class ColoredRectangle extends Shape3D {
	
	/**
	 * Rectangle in 3D with no color specification so it inherits whatever color/lighting is in the environment
	 * corners given in order (p1,p2,p3,p4)
	 */
	public ColoredRectangle(Point3f p1, Point3f p2, Point3f p3, Point3f p4) {
		this(p1,p2,p3,p4,null);
	}
	
	/**
	 * Rectangle in 3D colored
	 * corners given in order (p1,p2,p3,p4)
	 */
	public ColoredRectangle(Point3f p1, Point3f p2, Point3f p3, Point3f p4, Colorf color) {
		Appearance ap = new Appearance() ;
		// With a null color no material is set, so the rectangle takes the surrounding color and
		// lighting.
		if(color!=null) {
			Material mat = new Material(false) ;
			mat.setEmissiveColor(color); 
	   		ap.setMaterial(mat);
		}
		// CULL_NONE draws both faces, so the corner winding order does not hide the rectangle.
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);
		// Fresh points, so later changes to the caller's points do not alter this geometry.
		Point3f[] iceCoordsArray = new Point3f[] {
				new Point3f(p1.x,p1.y,p1.z),
				new Point3f(p2.x,p2.y,p2.z),
				new Point3f(p3.x,p3.y,p3.z),
				new Point3f(p4.x,p4.y,p4.z)
		};
		// Four vertices form a single quad, in the order p1, p2, p3, p4.
		QuadArray quadArray = new QuadArray(iceCoordsArray.length);
		quadArray.setCoordinates(0,MathLibraryConversions.toXithArrayPoint3f(iceCoordsArray)); 
		setGeometry(quadArray);
		setAppearance(ap);
	}

}
