package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputArcNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFCircle;
import net.lanmerex.utilities.IvQuat;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep.BArc;

/**
 * Circle in the XY plane, with a cached polyline of the full circle used for painting.
 */
public class CircleParameter extends Parameter2D {
	public static float PATH_ANGULAR_STEP = 1; // In degrees
	private Point3f center;
	private float radius;
	
	private float[] circleCoords;
	private static Point3f drawPoint1 = new Point3f();
	private static Point3f drawPoint2 = new Point3f();
	private int paintSize = 0;
	
	private boolean isClockwisePath = false;

	// This property defines how the path should be generated when an arc is 
	// requested between two points where a clear defined path doesn't exist.
	// In a circle, this generally refers in the arc function returning a path
	// for a shorter length between two points, or a longer distance
	private boolean shorterPath = true;
	
	/**
	 * Leaves radius at 0 and circleCoords unset. Call calculate() after setting the center and
	 * radius, before painting.
	 */
	public CircleParameter(){
		center = new Point3f();
	}
	
	public CircleParameter(Point3f center, float radius){
		this.center = center;
		this.radius = radius;
		calculate();
	}

	public CircleParameter(Point3f p1, Point3f p2, Point3f p3){
		// When calculating a circle from 3 points, we must find out if there is an intersection point
		calculateCircleFromThreePoints(p1, p2, p3);
		calculate();
	}
	
	public CircleParameter(CircleParameter circle, Point3f paramPoint, float offset, boolean isClockwiseCurvature){
		calculateCircleFromCirclePointAndOffset(circle, paramPoint, offset, isClockwiseCurvature);
		calculate();
	}
	
	/**
	 * Must be rerun after any change to center or radius; the setters and mirror() do not call it.
	 */
	public void calculate(){
		// Break the full circle into line segments used for painting
		circleCoords = DXFCircle.circleToLineSegs(0, 360, new float[]{center.x, center.y, radius});
		// Each paint iteration reads four entries starting at i, two consecutive (x, y) pairs, so
		// the loop bound stays four short of the array length.
		paintSize = circleCoords.length - 4;
	}
	
	/**
	 * Builds the arc by repeated rotation. The point count is set by 360/angularStep, not by the
	 * arc length, so angularStep 1 gives 360 points and a 90 degree arc gets 0.25 degree spacing.
	 * endPoint itself is never added; the last point is one increment short of it. angularStep is
	 * expected to lie in (0, 360].
	 */
	public ArrayList<Point3f> getPath(Point3f startPoint, Point3f endPoint, final boolean shorterPath, final boolean counterClockwise, float angularStep){
		ArrayList<Point3f> path = new ArrayList<Point3f>();
		int steps = (int)(360/angularStep);
		
		Vector3f axis = new Vector3f(0, 0, -1f);
		float angle;
		if(startPoint != null && endPoint != null){
			if(shorterPath){
				// Create vectors pointing from the center to both points
				Vector3f v1 = new Vector3f(startPoint.x - center.x, startPoint.y - center.y, 0);
				Vector3f v2 = new Vector3f(endPoint.x - center.x, endPoint.y - center.y, 0);
				
				v1.normalize();
				v2.normalize();
						
				// acos returns a value in [0, PI], so this branch covers at most half a circle.
				angle = (float) Math.acos(v1.dot(v2));
			
				IvQuat rotation = null;
				
				if(!shorterPath)
					angle = (float) Math.PI*2 - angle;
				if(counterClockwise){
					angle /= steps;
					rotation = new IvQuat(axis, (float)Math.toDegrees(angle), center);
				}else{
					angle /= steps;
					rotation = new IvQuat(axis, -(float)Math.toDegrees(angle), center);
				}
				path.add(new Point3f(startPoint));
				Point3f rotationPoint = new Point3f(startPoint);
				for(int i = 0; i < steps - 1; i++){
					rotationPoint  = rotation.rotate(rotationPoint);
		       		path.add(rotationPoint);
				}
			}else{
				// Split the longer path at its midpoint and build both halves with half the step
				Point3f midPoint = MathUtilities.calculateMidpointOnCircle2D(center, startPoint, endPoint, false);
				path.addAll(getPath(startPoint, midPoint, true, counterClockwise, angularStep/2));
				path.addAll(getPath(midPoint, endPoint, true, counterClockwise, angularStep/2));
			}
		}else{ // Assume we are trying to get full path around the arc
			// The full circle starts at the leftmost point (center.x - radius) and rotates about
			// the -Z axis.
			angle = (float) Math.toDegrees((Math.PI * 2)/steps);
			IvQuat rotation = new IvQuat(axis, angle, center);
			Point3f rotationPoint = new Point3f(center);
			rotationPoint.x-=radius;
			path.add(rotationPoint);
			for(int i = 0; i < steps - 1; i++){
				rotationPoint = rotation.rotate(rotationPoint);
       			path.add(rotationPoint);
			}
		}

		return path;
	}
	
	/**
	 * Works on copies, so the caller's points and this circle's center are not moved. Angles are
	 * measured after the transform. offset widens the radius, for example 10 + 2 gives an arc of
	 * radius 12.
	 */
	public IceOutputArcNode getArc(Point3f startPoint, Point3f endPoint, Matrix4f modelMatrix, float offset){
		Point3f centerCopy = new Point3f(center);
		Point3f startPointCopy = new Point3f(startPoint);
		Point3f endPointCopy = new Point3f(endPoint);
		
		modelMatrix.transform(centerCopy);
		modelMatrix.transform(startPointCopy);
		modelMatrix.transform(endPointCopy);

		float startAngle = MathUtilities.calculateRotation(centerCopy, startPointCopy);
		float endAngle = MathUtilities.calculateRotation(centerCopy, endPointCopy);
		
		// z is cleared only after both angles have been computed from the transformed points.
		centerCopy.z = 0; // Bring it to the world
		return new IceOutputArcNode(centerCopy, radius + offset, startAngle, endAngle);
	}
	
	public IceOutputArcNode getArc(Point3f startPoint, Point3f endPoint, Matrix4f modelMatrix){
		return getArc(startPoint, endPoint, modelMatrix, 0f);
	}
	
	@Override
	public void paint(Graphics2D g2d, Transform3D projection, Ice2DPaintableNode dtNode) {
		if(IceApp.ANTIALIAS_2D)
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setColor(Color.LIGHT_GRAY);
		Matrix4f entMat = dtNode.getEntity().getEntWorldSpaceMatrix();
		Matrix4f modelMat = dtNode.getPseudoTranslateMatrix();
		for(int i = 0; i < paintSize; i+=2){
			drawPoint1.x = circleCoords[i];
			drawPoint1.y = circleCoords[i+1];
			drawPoint2.x = circleCoords[i+2];
			drawPoint2.y = circleCoords[i+3];
			// The polygon object is 2D, so set z = 0;
			drawPoint1.z = 0;
			drawPoint2.z = 0;
			modelMat.transform(drawPoint1);
			modelMat.transform(drawPoint2);
			
			entMat.transform(drawPoint1);
			entMat.transform(drawPoint2);

			projection.transform(drawPoint1);
			projection.transform(drawPoint2);
			
			g2d.drawLine((int)drawPoint1.x, (int)drawPoint1.y, (int)drawPoint2.x, (int)drawPoint2.y);
		}
		if(IceApp.ANTIALIAS_2D)
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	
	/**
	 * Returns null unless the circles are tangent. External tangency uses a tolerance of .02 and
	 * internal tangency .001. The touch point lies on the line through both centers, at the larger
	 * circle's radius.
	 */
	public Point3f touch(CircleParameter circle){
		Point3f otherCenter = circle.getCenter();
		// First, get the distance between both centers
		Point3f touchPoint = null;
		float separationDistance = otherCenter.distance(center);
		float externalRadiusSum = circle.radius + radius;
		float internalRadiusDifference = Math.abs(radius - circle.radius);  
		
		// Determine if the circles touch
		if(MathUtilities.isSameFloat(separationDistance, externalRadiusSum, .02f)){
			Vector3f circleDirection = new Vector3f(otherCenter.x - center.x, otherCenter.y - center.y, otherCenter.z - center.z);
			circleDirection.normalize();
			touchPoint = new Point3f(center.x + radius * circleDirection.x, center.y + radius * circleDirection.y, 0); 
		}else if(MathUtilities.isSameFloat(separationDistance, internalRadiusDifference, .001f)){
			// Determine which circle is the larger:
			CircleParameter smallCircle = circle;
			CircleParameter largeCircle = this;
			if(circle.getRadius() > radius){
				smallCircle = this;
				largeCircle = circle;
			}
			Vector3f circleDirection = new Vector3f(smallCircle.getCenter().x - largeCircle.getCenter().x, smallCircle.getCenter().y - largeCircle.getCenter().y, 0);
			circleDirection.normalize();
			circleDirection.scale(largeCircle.getRadius());
			touchPoint = new Point3f(largeCircle.getCenter().x  + circleDirection.x, largeCircle.getCenter().y + circleDirection.y, 0);
		}
		return touchPoint;
	}
	
	/**
	 * Points are taken on the whole line. t is not limited to t >= 0, so hits behind rayStart are
	 * included. The result is empty for a near-zero direction or a negative discriminant, and
	 * holds one point for a tangent. Returned points have z = 0.
	 */
	public ArrayList<Point3f> getRayIntersections(Point3f rayStart, Vector3f rayDirection, RAY_INTERSECTON_SOLUTION_TYPE type){

		
		// Worked out deriving the quadratic. a1 and a2 defines the ray equation where:
		// a1 = a1(t), a2 = a2(t)
		// And solving the circle equation, we get
		// a  =  dx^2 + dy^2
		// b  =  2*(dx*x + dy*y) - 2*(cx*dx + cy*dy)
		// c  =  x^2 + y^2 - 2*(cx*x + cy*y) + cx^2 + cy^2 - r^2
		float a = rayDirection.x * rayDirection.x + rayDirection.y * rayDirection.y;
		float b = 2 * (rayDirection.x * rayStart.x) + 
					2 * (rayDirection.y * rayStart.y) - 
					2 * (center.x * rayDirection.x)   -
					2 * (center.y * rayDirection.y);
		float c = rayStart.x * rayStart.x + rayStart.y * rayStart.y - 
				2 * (center.x * rayStart.x) -
				2 * (center.y * rayStart.y) +
				 center.x * center.x +
				 center.y * center.y -
				 radius * radius;
		float t1 = 0;
		float t2 = 0;
		ArrayList<Point3f> intersectionPoints = new ArrayList<Point3f>();
		if(!MathUtilities.isSameFloat(a, 0, 0.00001f) && b*b - 4*a*c >= 0){
			t1 = (-b + (float) Math.sqrt(b*b - 4*a*c))/(2*a);
			t2 = (-b - (float) Math.sqrt(b*b - 4*a*c))/(2*a);
			intersectionPoints.add(new Point3f(rayStart.x + t1*rayDirection.x, rayStart.y + t1*rayDirection.y, 0));
			if(!MathUtilities.isSameFloat(t1, t2, 0.00001f))
				intersectionPoints.add(new Point3f(rayStart.x + t2*rayDirection.x, rayStart.y + t2*rayDirection.y, 0));
		}
		// Only ordering changes here; both points are kept. With ALL_SOLUTION the root with +sqrt
		// comes first.
		if(intersectionPoints.size() == 2 && type != RAY_INTERSECTON_SOLUTION_TYPE.ALL_SOLUTION){
			Point3f p1 = intersectionPoints.get(0);
			Point3f p2 = intersectionPoints.get(1);
			
			float distanceToP1 = p1.distance(rayStart);
			float distanceToP2 = p2.distance(rayStart);
			intersectionPoints.clear();
			if(type == RAY_INTERSECTON_SOLUTION_TYPE.CLOSER_TO_ORIGIN){
				// Get the closer point first
				if(distanceToP1 < distanceToP2){
					intersectionPoints.add(p1);
					intersectionPoints.add(p2);
				}else{
					intersectionPoints.add(p2);
					intersectionPoints.add(p1);
				}
			}else if(type == RAY_INTERSECTON_SOLUTION_TYPE.FURTHER_FROM_ORIGIN){
				if(distanceToP1 > distanceToP2){
					intersectionPoints.add(p1);
					intersectionPoints.add(p2);
				}else{
					intersectionPoints.add(p2);
					intersectionPoints.add(p1);
				}
			}
			
		}
		return intersectionPoints;
	}

	public enum RAY_INTERSECTON_SOLUTION_TYPE{
		ALL_SOLUTION,
		CLOSER_TO_ORIGIN,
		FURTHER_FROM_ORIGIN
	}
	
	/**
	 * Returns the stored point itself, so changing it moves this circle.
	 */
	public Point3f getCenter(){
		return center;
	}
	
	public void setCenter(Point3f center){
		this.center = center;
	}
	public float getRadius(){
		return radius;
	}
	
	public void setRadius(float radius){
		this.radius = radius;
	}
	
	public void setClockwisePath(boolean isClockwisePath){
		this.isClockwisePath = isClockwisePath;
	}
	public boolean isClockwisePath(){
		return isClockwisePath;
	}
	
	public void setShorterPath(boolean shorterPath){
		this.shorterPath = shorterPath;
	}
	public boolean getShorterPath(){
		return shorterPath;
	}

	/**
	 * Overwrites center and radius. The radius is the distance from the new center to p1.
	 */
	protected void calculateCircleFromThreePoints(Point3f p1, Point3f p2, Point3f p3){
		// The center lies on the intersection of the perpendicular bisectors of the chords p1-p2 and p2-p3
		Point3f midPoint1 = new Point3f((p2.x + p1.x)/2, (p2.y + p1.y)/2, 0);
		Point3f midPoint2 = new Point3f((p3.x + p2.x)/2, (p3.y + p2.y)/2, 0);
		
		// Slopes of the chords (infinite for vertical chords)
		float slope1 = Float.POSITIVE_INFINITY;
		float slope2 = Float.POSITIVE_INFINITY;
		// A vertical chord keeps slope infinity. -(1/infinity) is then -0.0, which gives a
		// horizontal bisector.
		if(p2.x - p1.x != 0)
			slope1 = (p2.y - p1.y)/(p2.x - p1.x);
		if(p3.x - p2.x != 0)
			slope2 = (p3.y - p2.y)/(p3.x - p2.x);
		
		// Slopes of the perpendicular bisectors
		float perpendicularSlope1;
		// A horizontal chord has a vertical bisector, so the second bisector point is offset in y,
		// not x.
		if(slope1 == 0)
			perpendicularSlope1 = Float.POSITIVE_INFINITY;
		else
			perpendicularSlope1 = -(1/slope1);
		float perpendicularSlope2;
		if(slope2 == 0)
			perpendicularSlope2 = Float.POSITIVE_INFINITY;
		else
			perpendicularSlope2 = -(1/slope2);
		
		// Second point on each bisector
		Point3f bisectorPoint1 = new Point3f();
		Point3f bisectorPoint2 = new Point3f();
		if(perpendicularSlope1 == Float.POSITIVE_INFINITY){
			bisectorPoint1.x = midPoint1.x;
			bisectorPoint1.y = midPoint1.y + 1;
		}else{
			bisectorPoint1.x = midPoint1.x + 1;
			bisectorPoint1.y = midPoint1.y + perpendicularSlope1;
		}
		if(perpendicularSlope2 == Float.POSITIVE_INFINITY){
			bisectorPoint2.x = midPoint2.x;
			bisectorPoint2.y = midPoint2.y + 1;
		}else{
			bisectorPoint2.x = midPoint2.x + 1;
			bisectorPoint2.y = midPoint2.y + perpendicularSlope2;
		}
		
		center = MathUtilities.getIntersectionPoint(midPoint1, bisectorPoint1, midPoint2, bisectorPoint2, true);

		radius = MathUtilities.calculate2DLength(center, p1);
	}
	
	/**
	 * Overwrites center and radius from the reference circle, which is left unchanged. The
	 * counter-clockwise case uses the linear root -A/B. The clockwise case uses the smaller root
	 * of k1^2*R^2 + B*R + A = 0.
	 */
	protected void calculateCircleFromCirclePointAndOffset(CircleParameter parameterReferenceCircle, Point3f parameterReferenceCirclePoint, float offset, boolean isClockwiseCurvature){
		
		// All points converted to local coordinate system
		float r = parameterReferenceCircle.getRadius();
		// Variables:
		// r = radius of the reference circle
		// c = distance between circle center and the offset we are finding for
		// t = distance between the circle point and the circle center along the other axis
		
		Point3f circleCenter = parameterReferenceCircle.getCenter();
		Point3f circlePoint = parameterReferenceCirclePoint;

		float c = r - offset;
		float t = -(circleCenter.y - circlePoint.y);
		if(isClockwiseCurvature){
			c = offset + circlePoint.y - circleCenter.y;
			t = circleCenter.x - circlePoint.x;
		}
		
		float a0 = r*r - c*c;
		float a1 = 2*(r - c);
		if(isClockwiseCurvature)
			a1 = -a1;
		
		// Coefficients of the equation solved for the new radius
		float k0 = t*t + a0 + offset*offset;
		float k1 = a1 - 2*offset;
		float k2 = -2*t;
		
		float A = k0*k0 - k2*k2*a0;   // Constant coefficient
		float B = 2*k1*k0 - k2*k2*a1; // Linear coefficient
		
		float newRadius = -(A / B);
		if(isClockwiseCurvature){
			// Clockwise solution of the quadratic
			newRadius = (-B - (float) Math.sqrt(B*B - 4*k1*k1*A))/(2*k1*k1);
		}
		
		float newDimension1 = t - (float)Math.sqrt(a1*newRadius + a0);
				
		radius = newRadius;

		if(isClockwiseCurvature){
			center = new Point3f(circlePoint.x + newDimension1, circlePoint.y - (radius - offset), 0);
		}else{
			center = new Point3f(circlePoint.x + (radius - offset), circlePoint.y - newDimension1, 0);
		}
	} 
	
	/**
	 * Only the center moves; radius and the painted segments stay as they were.
	 */
	public void mirror(RayParameter mirrorRay){
		center = mirrorPoint(center, mirrorRay);
	}

	/**
	 * The normal is flipped to point from the center toward the line, then scaled to the radius.
	 * The point is returned only when isPointOnLine accepts it; otherwise, or for a null line, the
	 * result is null.
	 */
	public Point3f getLineCircleTangentPoint(LineParameter parallelLine){
		Point3f touchPoint = null;
		
		if(parallelLine != null){
			Vector3f lineNormal = createNormalFromPoints(parallelLine.getStartPoint(), parallelLine.getEndPoint());
			Vector3f testVector = new Vector3f(center.x - parallelLine.getStartPoint().x, center.y - parallelLine.getStartPoint().y, 0);

			// If the testVector matches the same direction as the normal, inverse the direction of the normal
			if(lineNormal.dot(testVector) > 0)
				lineNormal.scale(-1);
			lineNormal.normalize();
			lineNormal.scale(radius);
			Point3f checkPoint = new Point3f(center);
			checkPoint.add(lineNormal);
			// Get the point of intersection:
			if(MathUtilities.isPointOnLine(parallelLine.getStartPoint(), parallelLine.getEndPoint(), checkPoint))
				touchPoint = checkPoint;
		}
		return touchPoint;
	}
	
	public BArc getBArc(Point3d startPoint, Point3d endPoint, boolean shorterPath, boolean clockwise){
		return new BArc(new Point3d(center.x, center.y, center.z), startPoint, endPoint, shorterPath, clockwise);
	}
	
	/**
	 * Endpoints are moved radially by offset, outward for the shorter path and inward otherwise.
	 * The center is unchanged, so the arc then lies on radius plus or minus offset.
	 */
	public BArc getBArc(Point3d startPoint, Point3d endPoint, boolean shorterPath, boolean clockwise, double offset){
		Vector3d v1 = new Vector3d(startPoint.x - center.x, startPoint.y - center.y, 0);
		Vector3d v2 = new Vector3d(endPoint.x - center.x, endPoint.y - center.y, 0);
		
		v1.normalize();
		v2.normalize();
		
		if(!shorterPath){
			v1.scale(-1);
			v2.scale(-1);
		}
		return new BArc(new Point3d(center.x, center.y, center.z), new Point3d(startPoint.x + v1.x*offset, startPoint.y + v1.y * offset, 0), new Point3d(endPoint.x + v2.x*offset, endPoint.y + v2.y * offset, 0), shorterPath, clockwise);
	}
	
	/**
	 * Same sampling as the instance getPath, but a longer path uses 2*PI minus the angle directly,
	 * without splitting at the midpoint, so it keeps the full step count.
	 */
	public static ArrayList<Point3f> getPath(Point3f center, float radius, Point3f startPoint, Point3f endPoint, final boolean shorterPath, final boolean counterClockwise, float angularStep){
		ArrayList<Point3f> path = new ArrayList<Point3f>();
		int steps = (int)(360/angularStep);
		
		Vector3f axis = new Vector3f(0, 0, -1f);
		float angle;
		if(startPoint != null && endPoint != null){
			// Create vectors pointing from the center to both points
			Vector3f v1 = new Vector3f(startPoint.x - center.x, startPoint.y - center.y, 0);
			Vector3f v2 = new Vector3f(endPoint.x - center.x, endPoint.y - center.y, 0);
			
			v1.normalize();
			v2.normalize();
					
			angle = (float) Math.acos(v1.dot(v2));
		
			IvQuat rotation = null;
			
			if(!shorterPath)
				angle = (float) Math.PI*2 - angle;
			if(counterClockwise){
				angle /= steps;
				rotation = new IvQuat(axis, (float)Math.toDegrees(angle), center);
			}else{
				angle /= steps;
				rotation = new IvQuat(axis, -(float)Math.toDegrees(angle), center);
			}
			path.add(new Point3f(startPoint));
			Point3f rotationPoint = new Point3f(startPoint);
			for(int i = 0; i < steps - 1; i++){
				rotationPoint  = rotation.rotate(rotationPoint);
	       		path.add(rotationPoint);
			}
		}else{ // Assume we are trying to get full path around the arc
			angle = (float) Math.toDegrees((Math.PI * 2)/steps);
			IvQuat rotation = new IvQuat(axis, angle, center);
			Point3f rotationPoint = new Point3f(center);
			rotationPoint.x-=radius;
			path.add(rotationPoint);
			for(int i = 0; i < steps - 1; i++){
				rotationPoint = rotation.rotate(rotationPoint);
       			path.add(rotationPoint);
			}
		}

		return path;
	}
}
