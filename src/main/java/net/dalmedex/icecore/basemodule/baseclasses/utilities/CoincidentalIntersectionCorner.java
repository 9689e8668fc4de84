/*
 * Finds, for each pair of neighbouring arms around an intersection, the corner points of the two
 * arms that lie nearest the inside of the angle between them. getCoincidentalArmPoints walks the
 * arms in list order, wrapping from the last arm back to the first. For each pair whose angle
 * stays below about pi, findCoincedentalPointsForArms takes the two pulled-back width corners of
 * each arm, four candidates in all. It measures each candidate's summed distance to both arms' far
 * end points and keeps every candidate that matches the smallest sum. Each kept point becomes one
 * corner object paired with its two arms.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;

/**
 * Holds two neighbouring arms and one world-space corner point chosen for that pair.
 */
public class CoincidentalIntersectionCorner{
	
	private IntersectionArmInterface arm1 = null;
	private IntersectionArmInterface arm2 = null;
	private Point3f coincendentalPoint = null;
	
	public CoincidentalIntersectionCorner(IntersectionArmInterface arm1, IntersectionArmInterface arm2, Point3f coincendentalPoint)
	{
		this.arm1 = arm1;
		this.arm2 = arm2;
		this.coincendentalPoint = coincendentalPoint;
	}
	
	public IntersectionArmInterface getArm1()
	{
		return arm1;
	}
	
	public IntersectionArmInterface getArm2()
	{
		return arm2;
	}
	
	public Point3f getCoincendentalPoint()
	{
		return coincendentalPoint;
	}
	
	public static List<CoincidentalIntersectionCorner> getCoincidentalArmPoints(BasicIntersection intersection){
		Point3f intersectionPoint = intersection.getBasePointWorldSpace();
		
		// Appending the first arm again closes the ring, so arms A, B, C give the pairs AB, BC and
		// CA; a single arm A gives the pair AA, and a null or empty list gives no pairs.
		Vector armList = intersection.getArmVector();
		List<IntersectionArmInterface> armTriples = new ArrayList<IntersectionArmInterface>();
		if(armList != null && armList.size() > 0){
			armTriples.addAll(armList);
			armTriples.add((IntersectionArmInterface) armList.get(0));
		}
		List<CoincidentalIntersectionCorner> coincidentalPointsList = new ArrayList<CoincidentalIntersectionCorner>();
		for(int i = 0; i + 1 < armTriples.size(); i++){
			IntersectionArmInterface arm1 = armTriples.get(i);
			IntersectionArmInterface arm2 = armTriples.get(i+1);
			
			Rotation arm1Rotation = new Rotation(arm1.getWorldRotation());
			Rotation arm2Rotation = new Rotation(arm2.getWorldRotation());
			
			// Pairs whose rotation from arm1 to arm2, as computed by Rotation.minus, reaches pi
			// minus .001 or more are skipped, so straight or reflex angles produce no corner.
			float rotation = arm2Rotation.minus(arm1Rotation).getRotation();
			if(rotation <= Math.PI - .001f)
			{
				findCoincedentalPointsForArms(intersectionPoint, coincidentalPointsList, arm1, arm2);
			}
		}
		return coincidentalPointsList;
	}
	
	private static void findCoincedentalPointsForArms(Point3f intersectionPoint, List<CoincidentalIntersectionCorner> coincidentalPointsList, IntersectionArmInterface arm1,
			IntersectionArmInterface arm2) {
	
		List<Point3f> closestPointsToIntersection = getCornerPointsClosestToIntersection(arm1, arm2, intersectionPoint);
		Point3f arm1EndCapPoint = getArmEndPointWorldSpace(arm1, intersectionPoint);
		Point3f arm2EndCapPoint = getArmEndPointWorldSpace(arm2, intersectionPoint);
		
		// The minimum is found first and the filter runs second, so ties within .001 keep several
		// candidates; a symmetric pair can therefore add more than one corner for the same arms.
		float sumDistanceToArmEndCaps = findClosestDistanceToArmEnds(closestPointsToIntersection, arm1EndCapPoint, arm2EndCapPoint);
		
		List<Point3f> closestPoints = findClosestPoints(sumDistanceToArmEndCaps, closestPointsToIntersection, arm1EndCapPoint, arm2EndCapPoint);
		
		for(Point3f point : closestPoints){
			coincidentalPointsList.add(new CoincidentalIntersectionCorner(arm1,arm2,point));
		}
	}

	public static Point3f getArmEndPointWorldSpace(IntersectionArmInterface arm,
			Point3f intersectionPoint) {
		// An arm whose segment has no BasicILine parent has its end point collapse onto the
		// intersection point.
		BasicILine arm1ILine = arm.getSegment().getParent(BasicILine.class);
		
		if(arm1ILine != null){
			Matrix4f arm1WorldMatrix = arm.getArmWorldSpaceMatrix(intersectionPoint);
			
			// The far end is taken at x = line length in the arm's local space, so the arm
			// matrix's x axis runs along the arm.
			Point3f arm1EndCapPoint = new Point3f(arm1ILine.getLength(), 0.f, 0.f);
			arm1WorldMatrix.transform(arm1EndCapPoint);
			
			return arm1EndCapPoint;
		}
		return intersectionPoint;
	}

	public static List<Point3f> getCornerPointsClosestToIntersection(
			IntersectionArmInterface arm1, IntersectionArmInterface arm2,
			Point3f intersectionPoint) {
		
		List<Point3f> arm1Corners = getCornerPointsClosetToIntersection(arm1, intersectionPoint);
		List<Point3f> arm2Corners = getCornerPointsClosetToIntersection(arm2, intersectionPoint);
		
		List<Point3f> pointList = new ArrayList<Point3f>();
		pointList.addAll(arm1Corners);
		pointList.addAll(arm2Corners);
		
		return pointList;
	}

	public static List<Point3f> findClosestPoints(float sumDistanceToArmEndCaps, List<Point3f> closestPointsToIntersection, Point3f arm1EndCapPoint, Point3f arm2EndCapPoint) {
		List<Point3f> closestPoints = new ArrayList<Point3f>();
		
		for(Point3f point : closestPointsToIntersection){
			float distance1 = point.distance(arm1EndCapPoint);
			float distance2 = point.distance(arm2EndCapPoint);
			
			float totalDistance = distance1 + distance2;
			
			// The 0.001 tolerance lets float rounding in the distance sums still count as equal to
			// the minimum.
			if(MathUtilities.isSameFloat(sumDistanceToArmEndCaps, totalDistance, .001f)){
				closestPoints.add(point);
			}
		}
		
		return closestPoints;
	}

	public static float findClosestDistanceToArmEnds(
			List<Point3f> closestPointsToIntersection, Point3f arm1EndCapPoint,
			Point3f arm2EndCapPoint) {
		// An empty candidate list leaves Float.MAX_VALUE as the result.
		float sumDistanceToArmEndCaps = Float.MAX_VALUE;
		
		for(Point3f startPoint : closestPointsToIntersection){
			float arm1Distance = startPoint.distance(arm1EndCapPoint);
			float arm2Distance = startPoint.distance(arm2EndCapPoint);
			
			float newDistance = arm1Distance + arm2Distance;
			
			if(newDistance < sumDistanceToArmEndCaps){
				sumDistanceToArmEndCaps = newDistance;
			}
		}
		return sumDistanceToArmEndCaps;
	}
	
	public static List<Point3f> getCornerPointsClosetToIntersection(IntersectionArmInterface arm, Point3f intersectionPoint){
		List<Point3f> cornerPoints = new ArrayList<Point3f>();
		float depth = arm.getSegment().getPanelDepthForPanels();
		float pullBack = arm.getPullBack();
		// The corners sit at x = pullBack across the arm's full depth; for example, depth 0.6 and
		// pull-back 2 give (2, 0.3, 0) and (2, -0.3, 0) before the transform.
		Point3f corner1 = new Point3f(pullBack,depth/2,0);
		Point3f corner2 = new Point3f(pullBack,-depth/2,0);
		Matrix4f armMatrix = arm.getArmWorldSpaceMatrix(intersectionPoint);
		
		// transform rewrites each point in place, which turns the local corners into world
		// coordinates.
		armMatrix.transform(corner1);
		armMatrix.transform(corner2);
		
		cornerPoints.add(corner1);
		cornerPoints.add(corner2);
		
		return cornerPoints;
	}
}
