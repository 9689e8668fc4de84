/*
 * Builds a flat, mostly transparent rectangle from four corners as two triangles, textured with a
 * cube map through reflection-map coordinate generation. getBothSides assembles two such 1-by-1
 * panes 1.5 units apart along Z into a new group.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

import java.io.IOException;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TexCoordGeneration;

public class RectangularPolygon extends Shape3D {

	private IndexedTriangleArray geomArray;

	/**
	 * Leaves the shape with no geometry or appearance.
	 */
	public RectangularPolygon() {
	}

	public RectangularPolygon(
			Point3f bottomLeft,  Point3f bottomRight,
			Point3f topRight,  Point3f topLeft) {

        // Two triangles listed vertex by vertex: bottomLeft, bottomRight, topRight, then
        // bottomLeft, topRight, topLeft, each counter-clockwise when the corners lie as named
        // facing +Z.
        Point3f[] coordinates = new Point3f[] {
                new Point3f(bottomLeft.x,  bottomLeft.y,  bottomLeft.z),
                new Point3f(bottomRight.x, bottomRight.y, bottomRight.z),
                new Point3f(topRight.x,  topRight.y,  topRight.z),
                new Point3f(bottomLeft.x,  bottomLeft.y,  bottomLeft.z),
                new Point3f(topRight.x,  topRight.y,  topRight.z),
                new Point3f(topLeft.x, topLeft.y, topLeft.z)
        };

        // Every vertex gets the +Z normal whatever plane the corners actually lie in.
        Vector3f[] normals = new Vector3f[] {
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, 1.0f),
                new Vector3f(0.0f, 0.0f, 1.0f)
        };

        PolygonAttributes myPA = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0f);

        geomArray = new IndexedTriangleArray(coordinates.length, coordinates.length);
        geomArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coordinates));
        
        // The index list is the identity, so vertex i is used once as the i-th triangle corner.
        geomArray.setIndex(new int[] {0, 1, 2, 3, 4, 5});
        geomArray.setValidIndexCount(6);

        geomArray.setNormals(0, MathLibraryConversions.toXithArrayVector3f(normals));

        Appearance a = new Appearance();
        a.setPolygonAttributes(myPA);
        // If fetching the cube map throws IOException, the trace is printed and geometry and
        // appearance are never set, leaving an empty shape.
        try {
        	a.setTextureUnit(0,
        		Ice3dAppearance.getNewOrExistingTextureUnit(
        				ImagePool.getImagePool().getCubeMap(),
        				null,
        				new TexCoordGeneration(TexCoordGeneration.REFLECTION_MAP, TexCoordGeneration.TEXTURE_COORDINATE_3)));

        	this.setGeometry(geomArray);
        	this.setAppearance(a);
        	// Applied after geometry and appearance are attached to this shape, so the 0.9
        	// transparency setting lands on the shape itself.
        	Utility3D.traverseSetTransparency(this, 0.9f);
        } catch (IOException e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Uses no state of this instance; each call builds new panes.
	 */
	public Group getBothSides() {
		Group group = new Group();
		// With edgeChop at 0 every corner sits at x of plus or minus 0.5, giving unsheared
		// squares.
		float edgeChop = 0.0f;

		RectangularPolygon side1 = 
			new RectangularPolygon(
				new Point3f(-0.5f-edgeChop,-0.5f,-0.75f),
				new Point3f(0.5f-edgeChop,-0.5f,-0.75f),
				new Point3f(0.5f+edgeChop,0.5f,-0.75f),
				new Point3f(-0.5f+edgeChop,0.5f,-0.75f)
			);
		
		// side2 has the same corner winding as side1, so both panes face +Z, one at z = -0.75 and
		// one at z = 0.75.
		RectangularPolygon side2 =
			new RectangularPolygon(
				new Point3f(-0.5f+edgeChop,-0.5f,0.75f),
				new Point3f(0.5f+edgeChop,-0.5f,0.75f),
				new Point3f(0.5f-edgeChop,0.5f,0.75f),
				new Point3f(-0.5f-edgeChop,0.5f,0.75f)
			);

		group.addChild(side1);
		group.addChild(side2);
		
		return group;
	}
}
