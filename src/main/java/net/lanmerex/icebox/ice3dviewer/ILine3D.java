/*
 * Draws one coloured, solid line segment between two points as a Shape3D under an identity
 * transform. Points arrive in a z-up frame and are stored as (x, z, -y) for the scene graph; a
 * point (1,2,3) becomes (1,3,-2). update rewrites the same LineArray in place, so one instance can
 * follow moving endpoints.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class ILine3D extends TransformGroup {

	/**
	 * Set to identity in the constructor and not changed afterwards in this class.
	 */
	private Transform3D lineTrans;
	private LineArray myCoords;
 	public ILine3D(Point3f p1, Point3f p2, Colorf color){
		/*
		 * geometry building
		 */
		Point3f lineCoords[] = new Point3f[] {
			new Point3f(p1.x, p1.z,-p1.y),
			new Point3f(p2.x, p2.z,-p2.y)
		};
		myCoords = new LineArray(lineCoords.length);
		// setCoordinates(0, ...) writes both converted endpoints starting at vertex 0.
		myCoords.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(lineCoords));
	
		/*
		 * Appearance
		 */
		Appearance app = new Appearance();
		

		PolygonAttributes polyAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.f);

		RenderingAttributes renderingAttributesLook = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.f, TestFunction.LESS_OR_EQUAL);

		ColoringAttributes colorAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(color,ColoringAttributes.NICEST);

		// The constructor width and the setLineWidth call both give 3.
		LineAttributes lineAttr = new LineAttributes(3.f, LineAttributes.PATTERN_SOLID, false);
		lineAttr.setLineWidth(3.f);
		
		Material mat = new Material(false);
		mat.setEmissiveColor(color);
		
		TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(.25f);

		app.setPolygonAttributes(polyAttributes);
		app.setRenderingAttributes(renderingAttributesLook);
		app.setColoringAttributes(colorAttributes);
		app.setLineAttributes(lineAttr);
		app.setTransparencyAttributes(ta);

		Shape3D lineShape = new Shape3D(myCoords,app);
		lineShape.setName("Line");
		
		/*
		 * Transform
		 */
		
		lineTrans = new Transform3D();
		lineTrans.setIdentity();
		setTransform(lineTrans);
		addChild(lineShape);


	}
	/**
	 * Must use the same (x, z, -y) mapping as the constructor, or the moved line would be drawn in
	 * a different frame.
	 */
	public void update(Point3f p1, Point3f p2){

		final Point3f lineCoords[] = new Point3f[] {
				new Point3f(p1.x, p1.z,-p1.y),
				new Point3f(p2.x, p2.z,-p2.y)
			};
		myCoords.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(lineCoords));
	}
}
