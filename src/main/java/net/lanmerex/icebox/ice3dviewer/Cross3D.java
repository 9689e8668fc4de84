package net.lanmerex.icebox.ice3dviewer;

import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.geometry.GeomNioFloatData;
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

/**
 * This is a TransformGroup that represents the position of a 3D Cross which is three intersecting LineArrays, 
 * one for each axis.<br>
 * <br>
 * The LineArrays will only change length along their axis
 * The whole TransformGroup can be transformed for positioning.
 */

public class Cross3D extends TransformGroup {

	Transform3D crossTrans;
	
	/**
	 * Shared by every Cross3D, so one LineArray can back shapes in several crosses. Entries are
	 * only ever added, never removed.
	 */
	private static ArrayList<LineArray> lineArrayCache = new ArrayList<LineArray>();
	
	
	/**
	 * Returns a two-point line from the origin to `length` along axis 0 (x), 1 (y) or 2 (z). An
	 * equal cached line is reused. Synchronized because the cache is static.
	 */
	private static synchronized LineArray getNewOrExistingLineArray(int axisNumber, float length)
	{
		// search for existing lineArray that is the the right length for given axis
		
		 LineArray lineArray= null;
		 int i = 0;
		 while(i < lineArrayCache.size())
		 {			 
			 LineArray la = lineArrayCache.get(i);
			 
			 // The coordinate data is flat x,y,z per vertex, so `[axisNumber]` reads that axis of
			 // the first point. For example, a y line of length 3 holds (0,3,0),(0,0,0), so `[1]`
			 // is 3. That component is compared using exact float equality, and the other two
			 // components of the first point must be zero.
			 float[] data = ((GeomNioFloatData)la.getCoordinatesData()).getData();
			 float index = data[axisNumber];
			 if(index == length && data[(axisNumber + 1) % 3] == 0 && data[(axisNumber + 2) % 3] == 0) 
			 {
				lineArray = la;
				break;
			 }
			 i++;
		 }
		 if(lineArray == null)
		 {
			 Point3f[] points = new Point3f[] {new Point3f(0,0,0),new Point3f(0,0,0)};
			 // Any other axisNumber leaves both points at the origin, and that line is still
			 // cached.
			 switch (axisNumber)
			 {
			 case 0: points[0].x = length;break;
			 case 1: points[0].y = length;break;
			 case 2: points[0].z = length;break;
			 }
			 lineArray= new LineArray(points.length);
			 lineArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
			 lineArrayCache.add(lineArray);
		 }
		 return lineArray;
	}
	
	/**
	 * `position` translates the whole group, and `unitLengths` gives each arm's length. Arm
	 * colours are fixed: red for x, green for y, blue for z.
	 */
	public Cross3D(Vector3f position, Vector3f unitLengths, Colorf axisColor) {
		
		LineArray lineArrayx=getNewOrExistingLineArray(0, unitLengths.x);
		LineArray lineArrayy=getNewOrExistingLineArray(1, unitLengths.y);
		LineArray lineArrayz=getNewOrExistingLineArray(2, unitLengths.z);

		Appearance appearanceX = new Appearance();
        Appearance appearanceY = new Appearance();
        Appearance appearanceZ = new Appearance();
        {
            
            appearanceX.setPolygonAttributes(
                    Ice3dAppearance.getNewOrExistingPolygonAttributes(
                                              PolygonAttributes.POLYGON_LINE,
                                              PolygonAttributes.CULL_NONE, 0.0f ) );
            appearanceY.setPolygonAttributes(
                    Ice3dAppearance.getNewOrExistingPolygonAttributes(
                                              PolygonAttributes.POLYGON_LINE,
                                              PolygonAttributes.CULL_NONE, 0.0f ) );
            appearanceZ.setPolygonAttributes(
                    Ice3dAppearance.getNewOrExistingPolygonAttributes(
                                              PolygonAttributes.POLYGON_LINE,
                                              PolygonAttributes.CULL_NONE, 0.0f ) );
            
            RenderingAttributes renderingAttribs = Ice3dAppearance.getNewOrExistingRenderingAttributes(
                    false, true, 0f, TestFunction.ALWAYS );
            ColoringAttributes currentColor = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1f,0f,0f),ColoringAttributes.SHADE_FLAT);
            ColoringAttributes currentColorY = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0f,1f,0f),ColoringAttributes.SHADE_FLAT);
            ColoringAttributes currentColorZ = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0f,0f,1f),ColoringAttributes.SHADE_FLAT);

            // The width of 15 passed here is replaced by `setLineWidth(5)`. This one instance is
            // shared by all three appearances, so changing it changes every arm.
            LineAttributes lineAttribsLeft = new LineAttributes(15.0f, LineAttributes.PATTERN_SOLID, false);
            lineAttribsLeft.setLineWidth(5.0f);
           // One transparency attribute at 0.25 is shared by all three arms.
           TransparencyAttributes transAtt = 
        		Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.25f);

            appearanceX.setRenderingAttributes(renderingAttribs);
            appearanceX.setColoringAttributes(currentColor);
            appearanceX.setLineAttributes(lineAttribsLeft);
            appearanceX.setTransparencyAttributes(transAtt);

            appearanceY.setRenderingAttributes(renderingAttribs);
            appearanceY.setColoringAttributes(currentColorY);
            appearanceY.setLineAttributes(lineAttribsLeft);
            appearanceY.setTransparencyAttributes(transAtt);

            appearanceZ.setRenderingAttributes(renderingAttribs);
            appearanceZ.setColoringAttributes(currentColorZ);
            appearanceZ.setLineAttributes(lineAttribsLeft);
            appearanceZ.setTransparencyAttributes(transAtt);

        }
		
		// This geometry may be shared with other crosses through the cache, so editing its
		// coordinates would move their arms too.
		Shape3D crossXShape = new Shape3D(lineArrayx, appearanceX);
		Shape3D crossYShape = new Shape3D(lineArrayy, appearanceY);
		Shape3D crossZShape = new Shape3D(lineArrayz, appearanceZ);
		crossXShape.setName("Cross X");
		crossYShape.setName("Cross Y");
		crossZShape.setName("Cross Z");		
		
		// set the position based on the passed in  position in 3D space
		crossTrans = new Transform3D();
		// Only a translation is set. The cross is never rotated or scaled here.
		crossTrans.setTranslation(position);
		this.setTransform(crossTrans);
		this.addChild(crossXShape);
		this.addChild(crossYShape);
		this.addChild(crossZShape);
		
	}

}
