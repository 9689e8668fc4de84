/*
 * Builds a cube-shaped wireframe lattice sized from the largest extent of the box between two
 * corners, made of three sets of square outlines drawn as line-mode quads. The constructor calls
 * createBoundingGrid, which adds three Shape3D children sharing one appearance in the given color.
 * Only the differences between the corners are used: the cube is centered on x and z at the origin
 * and spans y from 0 upward.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class BoundingGrid extends Group
{
	public BoundingGrid(Point3f p1, Point3f p2, float gridsize, Colorf a)
	{
		this.createBoundingGrid(p1, p2, gridsize, a);
	}
	
	/**
	 * Per-axis absolute difference, so the order of the two corners does not matter.
	 */
	private Point3f findBoxSize(Point3f p1, Point3f p2)
	{
		Point3f size = new Point3f();
		size.x = Math.abs(p2.x-p1.x);
		size.y = Math.abs(p2.y-p1.y);
		size.z = Math.abs(p2.z-p1.z);
		
		return size;
	}
	
	public void createBoundingGrid(Point3f corner1, Point3f corner2, float gridsize, Colorf gridColor)
	{
		Point3f sizevect = findBoxSize(corner1, corner2);
		
		/*Half extents of the box:*/
		float xsize = sizevect.x/2.0f;
		float ysize = sizevect.y/2.0f;
		float zsize = sizevect.z/2.0f;
		
		int numGridLines = 0;
		float longest = 0.0f;
		
		// Picks the largest extent; on ties the later axis wins, e.g. x = y = 4 and z = 2 fails 4
		// > 4, then 4 > 2 selects y.
		if(xsize > ysize)
		{
			if(xsize > zsize)
				longest = sizevect.x;
			else
				longest = sizevect.z;
		}
		else
		{
			if(ysize > zsize)
				longest = sizevect.y;
			else
				longest = sizevect.z;
		}
		
		try
		{
			// Rounds up so the grid covers the longest side: longest 10 with gridsize 3 gives 4
			// steps. Float division does not throw; a zero gridsize gives Infinity or NaN, which
			// the int cast turns into Integer.MAX_VALUE or 0.
			numGridLines = (int)Math.ceil(longest/gridsize);
		}catch(Exception e){
			System.out.println("Automatically Generated Exception Log(BoundingGrid.java,79)[" + e.getClass() + "]: " + e.getMessage());
			System.out.println("Number of grid lines is too large");
		}
		
		// The cube edge, which can exceed the longest extent: 4 steps of 3 give 12 against an
		// extent of 10.
		float totalSize = numGridLines * gridsize; 
		/*Define an array of polygons*/
		Point3f p[];
		// numGridLines steps give numGridLines + 1 outlines per direction, each one quad of four
		// vertices; 4 steps give 5 quads and 20 vertices per array.
		int numQuads = 4 * (numGridLines+1);//Each quad has four verticies.
		
		p = new Point3f[numQuads];
		/*Define a second array of polygons
		 * These lines are 90 degrees from p*/
		
		Point3f p2[];
		
		p2 = new Point3f[numQuads];
		
		/*Define a third array of polygons
		 * These lines are 90 degrees from p1 and p2*/
		
		Point3f p3[];
		
		p3 = new Point3f[numQuads];
		
		
		//Initialize The points for main lines.
		for(int i = 0; i < numQuads; i+=4)
		{
			// i/4 is the quad index k, so outline k sits at offset gridsize * k: p holds
			// horizontal squares at height k * gridsize, p2 vertical squares at x = -totalSize/2 +
			// k * gridsize, and p3 vertical squares at z = -totalSize/2 + k * gridsize. With k
			// from 0 to numGridLines the offsets span the full edge.
			p[i] = new Point3f(totalSize/2.0f,gridsize*(i/4), totalSize/2.0f);
			p[i+1] = new Point3f(-totalSize/2, gridsize*(i/4), totalSize/2.0f);
			p[i+2] = new Point3f(-totalSize/2,gridsize*(i/4), -totalSize/2.0f);
			p[i+3] = new Point3f(totalSize/2.0f, gridsize*(i/4), -totalSize/2.0f);
			
			p2[i] = new Point3f(-totalSize/2.0f + (gridsize*(i/4)), 0, totalSize/2.0f);
			p2[i+1] = new Point3f(-totalSize/2.0f + (gridsize*(i/4)), 0, -totalSize/2.0f);
			p2[i+2] = new Point3f(-totalSize/2.0f + (gridsize*(i/4)), totalSize, -totalSize/2.0f);
			p2[i+3] = new Point3f(-totalSize/2.0f + (gridsize*(i/4)), totalSize, totalSize/2.0f);
			
			p3[i] = new Point3f(totalSize/2.0f, 0, -totalSize/2.0f + (gridsize*(i/4)));
			p3[i+1] = new Point3f(-totalSize/2.0f, 0, -totalSize/2.0f + (gridsize*(i/4)));
			p3[i+2] = new Point3f(-totalSize/2.0f, totalSize,-totalSize/2.0f + (gridsize*(i/4)));
			p3[i+3] = new Point3f(totalSize/2.0f, totalSize, -totalSize/2.0f + (gridsize*(i/4)));
		}
		
		/*Now that the points are ready to go, go and create some quads*/
		QuadArray t, t2, t3;
		t = new QuadArray(p.length);
		t2 = new QuadArray(p2.length);
		t3 = new QuadArray(p3.length);
		
		t.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(p));
		t2.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(p2));
		t3.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(p3));
		
		Material mat = new Material(false);
		mat.setEmissiveColor(gridColor);
		
		Appearance appear = new Appearance();
		// POLYGON_LINE draws only the quad edges, so each quad appears as a square outline;
		// CULL_NONE keeps the outlines visible from either side.
		appear.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0));
		RenderingAttributes renderAttribs = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0, RenderingAttributes.LESS_OR_EQUAL);
		ColoringAttributes coloringAttribs = Ice3dAppearance.getNewOrExistingColoringAttributes(gridColor, ColoringAttributes.FASTEST);
		
		// The width of 3 given here is replaced by 0.1 on the next line.
		LineAttributes lineAttribs = new LineAttributes(3,LineAttributes.PATTERN_SOLID, false);
		
		lineAttribs.setLineWidth(0.1f);
		
		appear.setRenderingAttributes(renderAttribs);
		appear.setColoringAttributes(coloringAttribs);
		
		appear.setLineAttributes(lineAttribs);
		
		// All three shapes share one Appearance, so changing it later changes every set of lines
		// at once.
		Shape3D q1 = new Shape3D( t, appear);
		Shape3D q2 = new Shape3D( t2,appear);
		Shape3D q3 = new Shape3D( t3,appear);
		
		this.addChild(q1);
		this.addChild(q2);
		this.addChild(q3);
	}
}
