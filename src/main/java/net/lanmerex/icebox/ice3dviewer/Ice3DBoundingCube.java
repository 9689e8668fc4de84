/*
 * Draws a BoundingCube as a wireframe box of 12 edges in a 24-vertex LineArray, in a chosen colour
 * and line thickness (default yellow, 2). Vertices 0-7 ring the upper face, 8-15 the lower face
 * and 16-23 join each lower corner to the upper corner with the same index. The shape's bounds are
 * then set to the same BoundingCube.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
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

public class Ice3DBoundingCube extends Shape3D {

	private static final float DEFAULT_THICKNESS = (float) 2.;

	/**
	 * Defaults the colour to yellow (1, 1, 0) and the thickness to DEFAULT_THICKNESS.
	 */
	public Ice3DBoundingCube(BoundingCube bounds){
		this(bounds, new Colorf(1f,1f,0.f));
	}

	public Ice3DBoundingCube(BoundingCube bounds, Colorf color){
		this(bounds, color, DEFAULT_THICKNESS);
	}
	/**
	 * Both corner arrays must hold at least four points, in the same ring order, so that index i
	 * on the upper face sits above index i on the lower face. Fewer points throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Ice3DBoundingCube(BoundingCube bounds, Colorf color, float thickness){


        Point3f coords[] = new Point3f[24];

	       // The corner arrays are used as returned. Neighbouring coords entries share the same
	       // Point3f objects; for example, coords[1] and coords[2] are both upperPts[1].
	       final Point3f[] upperPts = bounds.getUpperCorners();
	       final Point3f[] lowerPts = bounds.getLowerCorners();

               // Each pair of entries is one edge: 0-1, 1-2, 2-3, then 3-0 closes the upper ring.
               coords[0]  = upperPts[0];
               coords[1]  = upperPts[1];

               coords[2]  = upperPts[1];
               coords[3]  = upperPts[2];

               coords[4]  = upperPts[2];
               coords[5]  = upperPts[3];

               coords[6]  = upperPts[3];
               coords[7]  = upperPts[0];

               coords[8]  = lowerPts[0];
               coords[9]  = lowerPts[1];

               coords[10] = lowerPts[1];
               coords[11] = lowerPts[2];

               coords[12] = lowerPts[2];
               coords[13] = lowerPts[3];

               coords[14] = lowerPts[3];
               coords[15] = lowerPts[0];

               // Vertical edges: lower i to upper i for i from 0 to 3.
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
		// The thickness is given both to the constructor and to setLineWidth, so a thickness of 2
		// draws 2-pixel edges.
		LineAttributes lineAttr = new LineAttributes(thickness, LineAttributes.PATTERN_SOLID, false);
		lineAttr.setLineWidth(thickness);
		ColoringAttributes colorAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(color,ColoringAttributes.FASTEST);

		app.setPolygonAttributes(polyAttributes);
		app.setRenderingAttributes(renderingAttributesLook);
	    app.setColoringAttributes(colorAttributes);
		app.setLineAttributes(lineAttr);
		app.setTransparencyAttributes(transparencyAttributes);

		setGeometry(la);
		setAppearance(app);

		// Ties the shape's bounds to the same BoundingCube that supplied the corners.
		setBounds(bounds);
	}


}
