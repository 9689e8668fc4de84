/*
 * Builds a wireframe box from four top corners as a 24-vertex LineArray: 12 edges, each given by
 * its two endpoints. Vertices 0-7 ring the top, 8-15 ring the bottom and 16-23 join matching
 * corners. Heights come from the entity's z dimension. The top is raised by half of it and the
 * bottom lowered by all of it, so zDim 10 and a corner at z=0 give a top at 5, a bottom at -10 and
 * a box 15 tall.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

public class Ice3DAngledBoundingCube extends Shape3D {

	private TransformableEntity entity;

	/**
	 * Defaults the colour to yellow (1, 1, 0).
	 */
	public Ice3DAngledBoundingCube(Point3f[] upperCorners, TransformableEntity entity){
		this(upperCorners, new Colorf(1f,1f,0.f), entity);
	}
	/**
	 * Needs at least four corners in ring order (0-1-2-3) or indexing past the array throws. Only
	 * the first four are drawn, and the given points are copied rather than moved.
	 */
	public Ice3DAngledBoundingCube(Point3f[] upperCorners, Colorf color,TransformableEntity entity){
		this.entity = entity;
		Point3f coords[] = new Point3f[24];


		Point3f[] upperPts = new Point3f[upperCorners.length];
		Point3f[] lowerPts = new Point3f[upperCorners.length];

		for(int i = 0; i<upperCorners.length;++i){
			upperPts[i] = new Point3f(upperCorners[i]);
			upperPts[i].z+=entity.getZDimension()/2.f;
			lowerPts[i] = new Point3f(upperCorners[i]);
			lowerPts[i].z-=entity.getZDimension();
		}

		// Consecutive top corners, wrapping 3 back to 0, so each pair of entries is one edge.
		coords[0] = upperPts[0];
		coords[1] = upperPts[1];

		coords[2] = upperPts[1];
		coords[3] = upperPts[2];

		coords[4] = upperPts[2];
		coords[5] = upperPts[3];

		coords[6] = upperPts[3];
		coords[7] = upperPts[0];

		coords[8] = lowerPts[0];
		coords[9] = lowerPts[1];

		coords[10] = lowerPts[1];
		coords[11] = lowerPts[2];

		coords[12] = lowerPts[2];
		coords[13] = lowerPts[3];

		coords[14] = lowerPts[3];
		coords[15] = lowerPts[0];

		// Vertical edges pair bottom i with top i, which is why both arrays keep the same corner
		// order.
		coords[16] = lowerPts[0];
		coords[17] = upperPts[0];

		coords[18] = lowerPts[1];
		coords[19] = upperPts[1];

		coords[20] = lowerPts[2];
		coords[21] = upperPts[2];

		coords[22] = lowerPts[3];
		coords[23] = upperPts[3];

		LineArray la = new LineArray(24);
		la.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coords));

		Appearance app = new Appearance();


		PolygonAttributes polyAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0.f);

		RenderingAttributes renderingAttributesLook = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.f, TestFunction.ALWAYS);

		TransparencyAttributes transparencyAttributes = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.5f);
		// The width 3 passed here is replaced by 2 on the next line.
		LineAttributes lineAttr = new LineAttributes(3.f, LineAttributes.PATTERN_SOLID, false);
		lineAttr.setLineWidth(2.f);
		ColoringAttributes colorAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(color,ColoringAttributes.FASTEST);

		app.setPolygonAttributes(polyAttributes);
		app.setRenderingAttributes(renderingAttributesLook);
	    app.setColoringAttributes(colorAttributes);
		app.setLineAttributes(lineAttr);
		app.setTransparencyAttributes(transparencyAttributes);

		setGeometry(la);
		setAppearance(app);
	}
}
