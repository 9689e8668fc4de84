/*
 * Holds a 2D segment as two owned points. It converts the segment to plain or offset output lines
 * and to BLine geometry, and builds tangent lines between two circles. Constructors and setters
 * copy coordinates into the existing point objects, while getters hand out those same objects. A
 * point taken from getStartPoint therefore follows later setStartPoint calls, until mirror
 * reassigns the fields.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock;

import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputLineNode;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep.BLine;

public class LineParameter extends Parameter2D {
	private Point3f sp;
	private Point3f ep;
	
	
	public LineParameter (){
		sp = new Point3f();
		ep = new Point3f();
	}
	
	
	public LineParameter (Point3f s, Point3f e) {
		this ();
		sp.set(s);
		ep.set(e);
	}
	
	public ArrayList<Point3f> getPath (Point3f s, Point3f e ) {
		
		
		
		return null;
	}
	
	
	
	public IceOutputLineNode getOutputLine (Matrix4f transform) {
		
		IceOutputLineNode line = new IceOutputLineNode (new Point3f(sp), new Point3f(ep), transform);
		
		return line;
	}
	
	
	/**
	 * Adds offset to the start->end rotation and moves both endpoints textOffset along that
	 * heading, so the copy stays parallel to the original.
	 */
	public IceOutputLineNode getOffsetOutputLine (Matrix4f transform, float textOffset, float offset) {
		
	    float rotation = MathUtilities.calculateRotation (sp, ep);
		rotation += offset;
		
		
		Point3f newsp = MathUtilities.calculateNextPoint (rotation, textOffset, sp);
		Point3f newep = MathUtilities.calculateNextPoint (rotation, textOffset, ep);
		
		IceOutputLineNode line = new IceOutputLineNode (newsp, newep, transform);
		
		return line;
	}
	
	

	
	
	public void paint (Graphics2D g2d, Transform3D trans, Ice2DPaintableNode parameterNode) {

	}


	public void setStartPoint (Point3f s){
		sp.set(s);
	}
	
	public void setEndPoint (Point3f e) {
		ep.set(e);
	}
	
	
	public Point3f getStartPoint () {
		return sp;
	}
	
	public Point3f getEndPoint () {
		return ep;
	}
	
	
	public void mirror (RayParameter mirrorRay) {
		sp = mirrorPoint (sp, mirrorRay);
		ep = mirrorPoint (ep, mirrorRay);
	}
	
	
/**
 * Returns a tangent line between the two circles; tangentType 1 and 4 give the
 * outer tangents, 2 and 3 the inner ones. Returns a zero-length line when one
 * circle lies inside the other.
 */
public static LineParameter tangentLine (CircleParameter c1, CircleParameter c2, int tangentType) {
  float rad1 = c1.getRadius();
  float rad2 = c2.getRadius();
  float diffRad = rad2 - rad1;
  Point3f p1 = c1.getCenter();
  Point3f p2 = c2.getCenter();

  float distSquared = p1.distanceSquared(p2);

  // A center distance no greater than the radius difference means one circle contains the other,
  // so no tangent exists. The zero-length line lies at the origin.
  if (distSquared <= (diffRad*diffRad))  {
    return new LineParameter(new Point3f(), new Point3f());
  }

  // After the swap, the returned line always starts on the smaller circle (c1 when radii are
  // equal).
  if (diffRad < 0) {
    //makes (rad2-rad1) >= 0
    diffRad = -diffRad;
    //switch circles so that circle "2" has the bigger radius
    float spareRad = rad1;
    rad1 = rad2;
    rad2 = spareRad;
    Point3f spareP = p1;
    p1 = p2;
    p2 = spareP;
  }


  Point3f x = new Point3f();
  Point3f y = new Point3f();

  float radsum = rad2+rad1;
  float dist = (float)Math.sqrt(distSquared);
  float angle = MathUtilities.normalizeRotation(MathUtilities.calculateRotation (p1, p2));

  // Outer tangents use s = asin(diff/dist). Example: radii 1 and 3 at distance 10 give s ≈ 0.201.
  // Both touch points share one heading from their centers.
  if (tangentType == 1 || tangentType == 4) {
  //use diffRad (rad2 - rad1)
	  float s = (float)Math.asin(diffRad/dist);
	  if (tangentType == 1) {
	  //outside tangents ; s>0
      angle = (float)(angle + (s + Math.PI/2));
	  } else {
	  //outside tangents ; s<0
	      angle = (float)(angle - (s + Math.PI/2));
	  }
	  x = MathUtilities.calculateNextPoint (angle, rad1, p1);
	  y = MathUtilities.calculateNextPoint (angle, rad2, p2);
  }

  // Inner tangents exist only when the circles are apart. Example: radsum 4 at distance 10 gives s
  // = acos(0.4) ≈ 1.159. The touch points face opposite headings.
  if (dist > radsum && (tangentType == 2 || tangentType == 3)) {
    //use radsum  (rad2 + rad1)
	  float s = (float)Math.acos(radsum/dist);
	  float x1a;
	  if (tangentType == 2) {
	  //inside tangents
		  x1a = angle + s;
	  } else {
	  //inside tangents
		  x1a = angle - s;
	  }
	  x = MathUtilities.calculateNextPoint (x1a, rad1, p1);
	  y = MathUtilities.calculateNextPoint (x1a + (float)Math.PI, rad2, p2);
  }


  // Overlapping circles with type 2 or 3, or any type outside 1-4, leave x and y at the origin.
  return new LineParameter(x, y);
}




	public BLine getBLine () {
		
		return new BLine(
				    new Point3d(sp.x, sp.y, sp.z),
				    new Point3d(ep.x, ep.y, ep.z));
	}
	
	
	/**
	 * Shifts both endpoints by textOffset along the unit normal of start->end. Unlike getBLine(),
	 * z is dropped to 0.
	 */
	public BLine getBLine (double textOffset) {

        Vector3d normal = MathUtilities.calculateNormalFromPointsD(new Point3d(sp.x, sp.y, 0.0),
        		                                        new Point3d(ep.x, ep.y, 0.0));
        normal.normalize();
        Point3d newSP = new Point3d(sp.x+normal.x*textOffset, sp.y+normal.y*textOffset, 0.0);
        Point3d newEP = new Point3d(ep.x+normal.x*textOffset, ep.y+normal.y*textOffset, 0.0);

        return new BLine (newSP, newEP);
	}
}
