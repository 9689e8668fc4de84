package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

/**
 * A GridPlane is a group which contains two Shape3Ds of grid lines.
 */
public class GridPlane extends Group 
{
	/**
	 * The corners are kept by reference. Changing them afterwards affects only a later
	 * createGeometry call.
	 */
	private Point3f cornerOne, cornerTwo;
	private float gridSize;
	private Colorf color;
	
	public GridPlane(Point3f one, Point3f two, float gridSize, Colorf color) 
	{
		cornerOne = one;
		cornerTwo = two;
		this.color = color;
		this.gridSize = gridSize;
		setName("GridPlane Group");
		createGeometry();
	}
	
	/**
	 * Construct two sets of lines, one per direction, which together create a grid.
	 */
	public void createGeometry()
	{
		Shape3D gridLines1, gridLines2;
		int count;
		
		float width	 = cornerTwo.x - cornerOne.x;
		float height = cornerTwo.y - cornerOne.y;

		// Each line set takes its count from its own side. For example, width 10 and gridSize 3 give
		// ceil(3.33) = 4 lines at offsets 0, 3, 6 and 9, so the far edge is not drawn. A zero
		// gridSize overflows the cast. A negative width gives a negative count, and array creation
		// then throws.
		int lineCount = (int) Math.ceil( width / gridSize );
		int lineCount2 = (int) Math.ceil( height / gridSize );
		// Two vertices per line.
		count = lineCount * 2;
		
		LineArray lines1Array = new LineArray( count );
		LineArray lines2Array = new LineArray( lineCount2 * 2 );

		Point3f pts1Array[] = new Point3f[count];
		Point3f pts2Array[] = new Point3f[lineCount2 * 2];

		int index = 0;
		
		for ( int i = 0 ; i < lineCount ; i ++ )
		{
			// Set 1 holds lines along z at increasing x. Set 2 holds lines along x at increasing
			// z.
			pts1Array[index++] 				=	new Point3f( cornerOne.x + i * gridSize, 0.0f, cornerOne.y );
			pts1Array[index++] 				=	new Point3f( cornerOne.x + i * gridSize, 0.0f, cornerTwo.y );
		}
		index = 0;
		for ( int i = 0 ; i < lineCount2 ; i ++ )
		{
			pts2Array[index++] 				=   new Point3f( cornerOne.x, 0.0f, cornerOne.y + i * gridSize );
			pts2Array[index++] 				=	new Point3f( cornerTwo.x, 0.0f, cornerOne.y + i * gridSize );
		}

		Appearance lineAppearance = new Appearance();
		
    {
        
        lineAppearance.setPolygonAttributes(
                Ice3dAppearance.getNewOrExistingPolygonAttributes(
                                          PolygonAttributes.POLYGON_LINE,
                                          PolygonAttributes.CULL_NONE, 0.0f ) );
        RenderingAttributes renderingAttribs = Ice3dAppearance.getNewOrExistingRenderingAttributes(
                true, true, 0f, RenderingAttributes.LESS_OR_EQUAL );
        ColoringAttributes currentColor = Ice3dAppearance.getNewOrExistingColoringAttributes(color,ColoringAttributes.FASTEST);
        LineAttributes lineAttribsLeft = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
        // Replaces the width of 3 passed to the constructor.
        lineAttribsLeft.setLineWidth(.1f);
        lineAppearance.setRenderingAttributes(renderingAttribs);
        lineAppearance.setColoringAttributes(currentColor);
        lineAppearance.setLineAttributes(lineAttribsLeft);
        
    }

		lines1Array.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts1Array));
		lines2Array.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts2Array));
		
		gridLines1 = new Shape3D(lines1Array, lineAppearance);
		gridLines2 = new Shape3D(lines2Array, lineAppearance);
		
		gridLines1.setName( "Grid lines 1" );
		gridLines2.setName("Grid lines 2" );
		
		this.addChild(gridLines1);
		this.addChild(gridLines2);
	}

}
