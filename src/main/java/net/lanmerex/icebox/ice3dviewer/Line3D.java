/*
 * Builds one coloured line segment as a transform group holding a single line shape. The two
 * endpoints go into a two-vertex line array. The colour comes from an emissive material, while the
 * polygon, rendering and coloring attributes come from the Ice3dAppearance pools. The group starts
 * with an identity transform, so the line sits at its given coordinates until setLineTransform
 * moves it. getLineTransform converts the group's current transform back to the javax type.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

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

public class Line3D extends TransformGroup {
	Transform3D		lineTrans;
	
	public Line3D (Vector3f begin, Vector3f end, Colorf color) {
		// The endpoints are copied into new points, so later changes to begin or end do not move
		// the line.
		Point3f[] points = {new Point3f(begin.x, begin.y, begin.z),
				new Point3f(end.x, end.y, end.z)};
		LineArray			linePts = new LineArray(points.length);
		Appearance			appearance;
		PolygonAttributes	polyAtts;
		RenderingAttributes	renderAtts;
		ColoringAttributes	colorAtts;
		LineAttributes		lineAtts;
		Material			material;
		Shape3D				line;
		
		linePts.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
		
		appearance = new Appearance();
		
		polyAtts = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.0f);
		appearance.setPolygonAttributes(polyAtts);
		renderAtts = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0.0f, TestFunction.LESS_OR_EQUAL);
		colorAtts = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.0f, 0.0f, 0.0f), ColoringAttributes.NICEST);
		
		lineAtts = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
		// The width passed to the constructor above is replaced here by 0.1.
		lineAtts.setLineWidth(0.1f);
		
		material = new Material(false);
		// The colour argument is used only as the material's emissive colour.
		material.setEmissiveColor(color);
		
		appearance.setRenderingAttributes(renderAtts);
		appearance.setColoringAttributes(colorAtts);
		appearance.setLineAttributes(lineAtts);
		appearance.setMaterial(material);

		
		line = new Shape3D(linePts, appearance);
		line.setName("Line");
		
		lineTrans = new Transform3D();
		lineTrans.setIdentity();
		
		
		this.setTransform(lineTrans);
		
		this.addChild(line);
	}
	
	public void setLineTransform (Transform3D transform) {
		// Replaces the identity set in the constructor. The transform moves the whole line, while
		// the stored endpoints stay as built.
		this.setTransform(transform);
	}
	
	public Transform3D getLineTransform() {
		return MathLibraryConversions.toJavaTransform3D(this.getTransform());
	}
}
