/*
 * Computes the center of a fixed-radius fillet arc tangent to two lines, a line and a circle, or
 * two circles, and then supplies that arc as paths, output arcs or BArc geometry. Each constructor
 * stores the radius before calling its calculate method, because every calculation offsets its
 * inputs by that radius. The resulting center is the shared state that all later methods read. The
 * line-based constructors can also move a line endpoint onto the fillet's tangent point, which
 * changes the caller's LineParameter. Path and output-arc methods wrap center and radius in a
 * temporary CircleParameter and delegate to it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputArcNode;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep.BArc;

public class FilletParameter extends Parameter2D {
	/**
	 * Starts at the origin. A calculation that returns early, or a two-circle case with fewer than
	 * two intersections, leaves it there.
	 */
	private Point3f center;
	private float radius;
	/**
	 * Only stored and returned here; getPath and getBArc take their own direction argument instead
	 * of reading this flag.
	 */
	private boolean isClockwisePath = false;
	

	public FilletParameter() {
		super();
		center = new Point3f();
	}
	
	
	public FilletParameter (LineParameter line1, LineParameter line2, float rad, boolean setTangentPoint) {
		this ();
		radius = rad;
		
		calculateFilletFromTwoLines (line1, line2, setTangentPoint);
	}
	
	public FilletParameter (LineParameter line, CircleParameter circle, float rad, Point3f referencePoint,
			                boolean otherSide, boolean insideCircle, boolean setTangentPoint) {
		this ();
		radius = rad;

		calculateFilletFromLineAndCircle (line, circle, otherSide, insideCircle, setTangentPoint, referencePoint);
	}
	
	
	
	public FilletParameter (CircleParameter circle1, CircleParameter circle2, float rad, Point3f referencePoint,
			boolean circle1Outside, boolean circle2Outside) {
        this ();
        radius = rad;

        calculateFilletFromTwoCircles (circle1, circle2, circle1Outside, circle2Outside, referencePoint);
	}
	
	
	public void paint (Graphics2D g2d, Transform3D trans, Ice2DPaintableNode parameterNode) {

	
		
	}

	public void setClockwisePath (boolean clockwise) {
		isClockwisePath = clockwise;
	}
	
	public boolean isClockwisePath () {
		return isClockwisePath;
	}
	
	
	/**
	 * Offsets each line by radius toward the other and intersects the two offset lines. Example:
	 * line1 (10,0)->(0,0), line2 (0,10)->(0,0), radius 2 gives offset lines y=2 and x=2, so the
	 * center is (2,2).
	 */
	protected void calculateFilletFromTwoLines (LineParameter line1, LineParameter line2, boolean setTangentPoints) {
		
		if (line1 == null || line1.getStartPoint() == null || line1.getEndPoint() == null
		      || line2 == null || line2.getStartPoint() == null || line2.getEndPoint() == null) {
			
			return;
		}
		

		Point3f cornerPoint = MathUtilities.getIntersectionPoint (line1.getStartPoint(), line1.getEndPoint(), 
				line2.getStartPoint(), line2.getEndPoint());
		if (cornerPoint == null) {
			return;
		}

		
		// Each line's far point is its end not lying on the corner (0.001 tolerance); the normals
		// and midVec are built from these far points.
		Point3f sp1 = line1.getStartPoint();
		Point3f sp2 = line2.getStartPoint();
		if (MathUtilities.isSamePoint (sp1, cornerPoint, 0.001f)) {
			sp1 = line1.getEndPoint();
		}
		if (MathUtilities.isSamePoint (sp2, cornerPoint, 0.001f)) {
			sp2 = line2.getEndPoint();
		}
		
		// midVec runs from line1's far point to line2's far point. It decides which side of each
		// line points into the wedge between them.
		Vector3f midVec = new Vector3f(sp2.x-sp1.x, sp2.y-sp1.y, 0.0f);
		
		// In the example, line1's raw normal is (0,-2), which points against midVec (-10,10), so
		// it is flipped to (0,2). Line2's normal (2,0) already points against midVec and is kept.
		Vector3f line1Offset = createNormalFromPoints (sp1, cornerPoint);
		Vector3f line2Offset = createNormalFromPoints (sp2, cornerPoint);
		line1Offset.normalize();
		line2Offset.normalize();
		line1Offset.scale(radius);
		line2Offset.scale(radius);
		
		if (line1Offset.dot(midVec) < 0) {
			line1Offset.scale(-1.0f);
		}
		if (line2Offset.dot(midVec) > 0) {
			line2Offset.scale(-1.0f);
		}

		Point3f offCP1 = new Point3f(cornerPoint);
		Point3f offSP1 = new Point3f(sp1);
		offCP1.add(line1Offset);
		offSP1.add(line1Offset);
		
		Point3f offCP2 = new Point3f(cornerPoint);
		Point3f offSP2 = new Point3f(sp2);
		offCP2.add(line2Offset);
		offSP2.add(line2Offset);
		
		
		// Each offset line lies at distance radius from its source line, so their crossing is at
		// distance radius from both lines.
		center = MathUtilities.getIntersectionPoint (offCP1, offSP1, offCP2, offSP2, true);
		
		// Trimming must follow the center assignment, because the tangent points are computed from
		// the new center.
		if (setTangentPoints) {
		    setLinePointToFilletTangentPoint (line1, cornerPoint);
		    setLinePointToFilletTangentPoint (line2, cornerPoint);
		}
	}
	
	
	
	
	/**
	 * The fillet center must lie on the line shifted by radius and on a circle concentric with the
	 * input circle. Example: circle (0,0) r=5, fillet radius 1 outside, line y=3 gives offset line
	 * y=4 and circle r=6, with candidates (±4.47,4).
	 */
	protected void calculateFilletFromLineAndCircle (LineParameter line, CircleParameter circle, boolean otherSide, 
			                                         boolean insideCircle, boolean setTangentPoint, Point3f referencePoint) {
		
		if (line == null || line.getStartPoint() == null || line.getEndPoint() == null
		      ||circle == null || circle.getCenter() == null) {
			
			return;
		}
		
		
		// The shift follows the normal of start->end (left of travel), or the opposite side when
		// otherSide is set.
		Vector3f lineNormal = createNormalFromPoints (line.getStartPoint(), line.getEndPoint());
		lineNormal.normalize();
		lineNormal.scale(radius);
		if (otherSide) {
			lineNormal.scale(-1);
		}
		
		Point3f midPoint1 = new Point3f(line.getStartPoint());
		Point3f midPoint2 = new Point3f(line.getEndPoint());
		midPoint1.add(lineNormal);
		midPoint2.add(lineNormal);
		
		// Tangent from outside means the centers are r+radius apart. From inside they are r-radius
		// apart.
		float newRadius = circle.getRadius()+radius;
		if (insideCircle) {
			newRadius = circle.getRadius()-radius;
		}
		CircleParameter newCircle = new CircleParameter(circle.getCenter(), newRadius);

		Vector3f startEndDir = new Vector3f(midPoint2.x-midPoint1.x, midPoint2.y-midPoint1.y, 0.0f);
		// All crossings of the offset line with the offset circle are candidates. The one nearest
		// referencePoint wins.
		ArrayList<Point3f> intersects = newCircle.getRayIntersections (midPoint1, startEndDir, CircleParameter.RAY_INTERSECTON_SOLUTION_TYPE.ALL_SOLUTION);
		
		float dist = Float.MAX_VALUE;
		Point3f centerPoint = null;
		Iterator<Point3f> inter = intersects.iterator();
		while (inter.hasNext()) {
			Point3f p = inter.next();
			
			float curDist = MathUtilities.calculate2DLength (referencePoint, p);   
			if (curDist < dist) {
				    dist = curDist;
				    centerPoint = p;
			}
		}
		
		// With no candidates, centerPoint stays null and center becomes null.
		center = centerPoint;

		// referencePoint serves as the corner here, so only a line endpoint lying within 0.001 of
		// it is moved.
		if (setTangentPoint) {
			setLinePointToFilletTangentPoint (line, referencePoint);
		}
	}
	
	
	/**
	 * Intersects two circles grown or shrunk by radius around the input centers, and keeps the
	 * crossing nearer referencePoint. No null check is made on the inputs.
	 */
	protected void calculateFilletFromTwoCircles (CircleParameter circle1, CircleParameter circle2,
			                          boolean circle1Outside, boolean circle2Outside, Point3f referencePoint) {
		
		float newRadius1 = circle1.getRadius()+radius;;
		float newRadius2 = circle2.getRadius()+radius;;
		
		// When a circleNOutside flag is true the offset radius is r-radius; when false it is
		// r+radius.
		if (circle1Outside) {
			newRadius1 = circle1.getRadius()-radius;
		}
		if (circle2Outside) {
			newRadius2 = circle2.getRadius()-radius;
		}
		
		CircleParameter newCircle1 = new CircleParameter (circle1.getCenter(), newRadius1);
		CircleParameter newCircle2 = new CircleParameter (circle2.getCenter(), newRadius2);
		
		Point3f intersects[] = calculateCircleIntersections (newCircle1, newCircle2);
		
		// A single tangent point or an empty result leaves center unchanged.
		if (intersects.length > 1) {
		    float dist1 = MathUtilities.calculate2DLength (referencePoint, intersects[0]);	
		    float dist2 = MathUtilities.calculate2DLength (referencePoint, intersects[1]);
		    
		    center = intersects[0];
		    if (dist2 < dist1) {
		    	center = intersects[1];
		    }
		}
		
	}
	

	
	
	
	/**
	 * Solves the intersection in a frame where circle1's center is the origin and circle2's center
	 * lies on the positive x axis, then maps the points back. Example: centers (0,0) and (8,0),
	 * both r=5, give d=8, a=4, h=3, so the points are (4,3) and (4,-3).
	 */
	protected Point3f[] calculateCircleIntersections (CircleParameter circle1, CircleParameter circle2) {
	    Point3d p1 = new Point3d(circle1.getCenter());
	    Point3d p2 = new Point3d(circle2.getCenter());	
	    

	    //first translate to make p1 the origin (this way we transform to a two circle setup of p1 and p2 on the xaxis
	    Point3d transPoint = new Point3d(p2);
	    transPoint.sub(p1);
	    Vector3d XVector = new Vector3d(transPoint);
	    Vector3d YVector = createNormalFromPoints (p1, p2);
	    XVector.normalize();
	    YVector.normalize();
	    

	    
	    // The rotation rows are the unit direction p1->p2 and its left normal, which map that
	    // direction onto +x.
	    Matrix4d translateMatrix = new Matrix4d();
	    translateMatrix.setIdentity();
	    translateMatrix.setTranslation(new Vector3d(-p1.x, -p1.y, 0.0));
	    Matrix4d rotateMatrix = new Matrix4d();
	    rotateMatrix.setIdentity();
	    rotateMatrix.m00 = XVector.x;
	    rotateMatrix.m01 = XVector.y;
	    rotateMatrix.m10 = YVector.x;
	    rotateMatrix.m11 = YVector.y;
	    Matrix4d m = new Matrix4d ();
	    m.setIdentity();
	    // m is identity*R*T, so points are translated first and rotated second.
	    m.mul(rotateMatrix);
	    m.mul(translateMatrix);
	    
	    m.transform(p1);
	    m.transform(p2);

	    //now apply trig functions to solve for the results
	    double r0 = circle1.getRadius();
	    double r1 = circle2.getRadius();
	    double d = p2.x;
	    // a is the x position of the line through both crossings, measured from circle1's center
	    // along the center line.
	    double a = (r0*r0 - r1*r1 + d*d) / (2*d);
	    // When the magnitude of a exceeds r0 the circles do not meet, and an empty array is returned.
	    if (r0 - Math.abs(a) < 0)
	    	return new Point3f[0];
	    
	    // h is the half-length of the common chord, from Pythagoras in circle1.
	    double h = Math.sqrt(r0*r0 - a*a);
	    
	    //create the results points
	    Point3d r1Pt = new Point3d(a, h, 0.0);
	    Point3d r2Pt = new Point3d(a, -h, 0.0);
	    
	    //rotate and translate result points back to the proper place
	    m.invert();
	    m.transform(r1Pt);
	    m.transform(r2Pt);

	    Point3f[] fReturn;
	    // An h within 0.001 of zero means the circles touch, and the single point is returned
	    // once.
	    if (MathUtilities.isSameDouble(h, 0.0, 0.001f)) {
	    	//tangent circles
	    	fReturn = new Point3f[1];
	    	fReturn[0] = new Point3f(r1Pt);
	    } else {
	    	//normal 2 intersection points
	    	fReturn = new Point3f[2];
	    	fReturn[0] = new Point3f(r1Pt);
	    	fReturn[1] = new Point3f(r2Pt);
	    }

	    return fReturn;
	}
	
	
	/**
	 * Replaces whichever endpoint of line coincides with cornerPoint (start checked first) with
	 * the fillet's tangent point on that line. If neither endpoint matches, nothing changes.
	 */
	public void setLinePointToFilletTangentPoint (LineParameter line, Point3f cornerPoint) {
	
		Point3f tangentPoint = getLineFilletTangentPoint (line);
		
		if (tangentPoint == null || cornerPoint == null) {
			return;
		}
		
		if (MathUtilities.isSamePoint (line.getStartPoint(), cornerPoint, 0.001f)) {
			line.setStartPoint(tangentPoint);
		}
		else if (MathUtilities.isSamePoint (line.getEndPoint(), cornerPoint, 0.001f)) {
			line.setEndPoint(tangentPoint);
		}
	}
	
	
	public Point3f getLineFilletTangentPoint (LineParameter line) {
		
		CircleParameter filletCircle = new CircleParameter(center, radius);
		Point3f tPoint = filletCircle.getLineCircleTangentPoint (line);
		
		return tPoint;
	}
	
	
	/**
	 * Projects from circle's center toward the fillet center by circle's radius. The point is
	 * returned only when the center distance shows real tangency. Example: circle (0,0) r=5 and
	 * fillet (6,0) r=1 give distance 6 = 5+1, so the result is (5,0).
	 */
	public Point3f getCircleFilletTangentPoint (CircleParameter circle) {
		
		Point3f tPoint = null;
		Vector3f sVec = new Vector3f(center.x - circle.getCenter().x, center.y - circle.getCenter().y, 0.0f);
		float dist = sVec.length();
		sVec.normalize();
		sVec.scale(circle.getRadius());
		
		tPoint = new Point3f(circle.getCenter().x, circle.getCenter().y, 0.0f);
		tPoint.add(sVec);
		
		// The first test covers outside tangency and the second inside tangency. Anything else
		// returns null.
		if (MathUtilities.isSameFloat (dist, radius + circle.getRadius(), 0.001f) ||
			MathUtilities.isSameFloat (dist, circle.getRadius() - radius, 0.001f)) {
			
			return tPoint;
		}
		else {
			return null;
		}
	}
	
	
	public ArrayList<Point3f> getPath (Point3f sp, Point3f ep, boolean clockWise, boolean largeArc, float tol) {
		
		CircleParameter filletCircle = new CircleParameter(center, radius);
		ArrayList<Point3f> path = filletCircle.getPath(sp, ep, clockWise, largeArc, tol);
		
		return path; 
	}
	
	
	public IceOutputArcNode getArc (Point3f sp, Point3f ep, Matrix4f trans) {
		
		CircleParameter filletCircle = new CircleParameter(center, radius);
		
		return filletCircle.getArc (sp, ep, trans);
	}
	
	
	public IceOutputArcNode getArc (Point3f sp, Point3f ep, Matrix4f trans, float textOffset) {
		
		CircleParameter filletCircle = new CircleParameter(center, radius);
		
		return filletCircle.getArc (sp, ep, trans, textOffset);
	}
	

	/**
	 * Only the center is reflected; radius and the clockwise flag are left as they are.
	 */
	public void mirror (RayParameter mirrorRay) {

		center = mirrorPoint (center, mirrorRay);
	}
	
	
	public BArc getBArc (Point3d startPoint, Point3d endPoint, boolean clockwise, boolean isLargeArc) {
		
		return new BArc (new Point3d(center), startPoint, endPoint, clockwise, isLargeArc);
	}

	/**
	 * Moves start and end radially by textOffset: outward when clockwise, toward the center
	 * otherwise. Example: center (0,0), start (3,0), offset 1, clockwise gives (4,0).
	 */
	public BArc getBArc (Point3d startPoint, Point3d endPoint, boolean clockwise, boolean isLargeArc, double textOffset) {
		Vector3d startDir = new Vector3d(startPoint.x-center.x, startPoint.y-center.y, 0.0);
		Vector3d endDir = new Vector3d(endPoint.x-center.x, endPoint.y-center.y, 0.0);
		
		startDir.normalize();
		endDir.normalize();
		
		if (!clockwise) {
			startDir.scale(-1.0);
			endDir.scale(-1.0);
		}
		return new BArc (new Point3d(center), 
				new Point3d(startPoint.x+startDir.x*textOffset, startPoint.y+startDir.y*textOffset, 0.0), 
				new Point3d(endPoint.x+endDir.x*textOffset, endPoint.y+endDir.y*textOffset, 0.0), clockwise, isLargeArc);
	}
	

}
