package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.points.MeshPoint3d;
import com.dalmedex.polyhedron.points.MeshPointVector;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.appviews.AppView;
import net.lanmerex.utilities.MathUtilities;

/**
 * Static helpers for polygon point lists: area, plane, 2D outline, parsing, point clean-up and
 * checking that loose lines close into one flat loop.
 */
public class PolyUtils {

	/**
	 * Call to get the correct area value.  Simple algorithm that will ensure that
	 * you get the correct value when all points are coplanar.  Be aware of
	 * concave polys, or self-intersecting.
	 */
	public static double calculateSurfaceAreaOfPolygon(List<Point3d> vPoly)
	{
		int iStart = 0;
		double dArea = 0.0;

		// normal of the polygon's plane
		Plane3d plane = calculatePlaneAndNormalUsingNewellsMethod(vPoly);
		Vector3d vNormal = plane.getNormal();
		
		Point3d point1 = new Point3d(vPoly.get(iStart));
		++iStart;
		int iSize = vPoly.size();			//Limit for local var

		for (int vertex = 1 ; vertex < iSize - 1 ; ++vertex, ++iStart)
		{
			Point3d point2 = new Point3d(vPoly.get(iStart % iSize));		//Wrap around the vector
			Point3d point3 = new Point3d(vPoly.get((iStart + 1) % iSize));
			
			Vector3d vv0 = new Vector3d(point2);
			vv0.x -= point1.x;
			vv0.y -= point1.y;
			vv0.z -= point1.z;
			
			Vector3d vv1 = new Vector3d(point3);
			vv1.x -= point2.x;
			vv1.y -= point2.y;
			vv1.z -= point2.z;
			
			Vector3d crossProduct = new Vector3d();
			// (p2-p1) x (p3-p2) equals (p2-p1) x (p3-p1), so its length is twice the triangle
			// area. Unit square: two triangles of 1 each give 2, halved to 1.
			crossProduct.cross(vv0, vv1);
			
			
			double dCross = crossProduct.length();
			double dot = crossProduct.dot(vNormal);
			
			// A triangle turning against the plane normal is a reflex part and reduces the total.
			if (dot < 0.0)
			{
				dCross = -dCross;
			}
			
			dArea += dCross;
		}
		return dArea / 2.0;
	}
	
	/**
	 * The plane passes through the first point; null is returned when no Newell normal is found.
	 */
	public static Plane3d calculatePlaneAndNormalUsingNewellsMethod(List<Point3d> vpoly){
		//Convert list of 3d points to polyPoints
		MeshPointVector polyPoints = new MeshPointVector();
		for (Point3d point3d : vpoly) {
			polyPoints.add(new MeshPoint3d(point3d));
		}

		Plane3d plane = null;
        Vector3d normal = PolyhedronPlaneUtilities.calculatePolygonNormalUsingNewellsMethod( polyPoints );
        if ( normal != null ){
            plane = PolyhedronPlaneUtilities.getPlane((Point3d) polyPoints.get(0), normal);
		}

        return plane;
	}

	/**
	 * Uses only x and y, so z is dropped. Segments are joined into one continuous path. An empty
	 * list gives an empty path.
	 */
	public static Shape getShape2D(List<Point3d> vertices, boolean doNotClose){

		GeneralPath shape = new GeneralPath();
		if(vertices.size() > 0){
			for (int i = 0; i < vertices.size() - 1; i++) {
				Point3d point1 = vertices.get(i);
				Point3d point2 = vertices.get(i+1);
				Line2D line = new Line2D.Double(point1.x, point1.y, point2.x, point2.y);
				shape.append(line, true);
			}

			// The last-to-first segment is added unless doNotClose is set.
			if(!doNotClose){
				//Add last segment, to close shape
				Point3d point1 = vertices.get(vertices.size() - 1);
				Point3d point2 = vertices.get(0);
				Line2D line = new Line2D.Double(point1.x, point1.y, point2.x, point2.y);
				shape.append(line, true);
			}
		}
		return shape;

	}
	
	/**
	 * Reads plan points keyed "1", "2", ... and stops at the first missing key. Later keys are
	 * never read.
	 */
	public static SimplePolygon parsePolyData(String polyData, AppView av)
	{
		LinkedList<Point3d> list = new LinkedList<Point3d>();
		
		int i = 1;
		Point3f point = av.getPlanInteractor().getPoint(i+"");
		if(point != null)
		{
			list.add(new Point3d(point));
			i++;
			point = av.getPlanInteractor().getPoint(i+"");
			if(point != null)
			{
				list.add(new Point3d(point));
				i++;
				point = av.getPlanInteractor().getPoint(i+"");
				if(point != null)
				{
					list.add(new Point3d(point));
					i++;
					boolean getMore = true;
					while(getMore)
					{
						point = av.getPlanInteractor().getPoint(i+"");
						if(point == null)
						{
							getMore = false;
						}
						else
						{
							list.add(new Point3d(point));
							i++;
						}
					}
				}
			}
		}
		
		
		// Returns null before polyData is parsed, so a bad transform string is never reached here.
		if(list.size() < 3)
		{
			return null;
		}
		SimplePolygon poly = new SimplePolygon();
		poly.setPolyData(list);
		// Six ';' fields: tX;tY;tZ;rX;rY;rZ, with angles in radians. Fewer fields or a non-numeric
		// one throws.
		String[] transforms = polyData.split(";");
		float tX = Float.parseFloat(transforms[0]);
		float tY = Float.parseFloat(transforms[1]);
		float tZ = Float.parseFloat(transforms[2]);
		float rX = Float.parseFloat(transforms[3]);
		float rY = Float.parseFloat(transforms[4]);
		float rZ = Float.parseFloat(transforms[5]);
		Matrix4d polyTransform = new Matrix4d();
		Matrix4d tTra = new Matrix4d();
		Matrix4d tRorX = new Matrix4d();
		Matrix4d tRorY = new Matrix4d();
		Matrix4d tRorZ = new Matrix4d();
		polyTransform.setIdentity();
		tTra.setIdentity();
		tRorX.setIdentity();
		tRorY.setIdentity();
		tRorZ.setIdentity();
		tRorZ.rotZ(rZ);
		tRorY.rotY(rY);
		tRorX.rotX(rX);
		tTra.setTranslation(new Vector3d((double)tX,(double)tY,(double)tZ));
		// Result is T*Rx*Ry*Rz: a point turns about Z, then Y, then X, then moves.
		// "0;0;5;0;0;1.5708" turns a quarter about Z, then lifts by 5.
		polyTransform.mul(tTra);
		polyTransform.mul(tRorX);
		polyTransform.mul(tRorY);
		polyTransform.mul(tRorZ);
		poly.setPolyTransform(polyTransform);
		poly.setColor(Color.BLACK);
		poly.setLayerName("Polygon");
		return poly;
	
	}	
	
	/**
	 * Duplicates go first, so the collinear test never sees two coincident neighbours.
	 */
	public static void filterDuplicateAndRedundantPoints(List<Point3f> points) {
		//Remove any duplicate points
		removeDuplicatePoints(points);

		//Remove any redundant points (or that's on the same line)
		removeRedundantPoints(points);
	}

	//Remove any redundant points (or that's on the same line)
	public static void removeRedundantPoints(List<Point3f> points) {

		if(points.size() > 3){

			boolean done = false;

			for (int i = 0; i < points.size() && !done; i++)
			{
				Point3f point0 = points.get(i);
				Point3f point1 = null;
				int j = i+1;
				boolean sameLine = false;
				while(!sameLine && !done){
					if(j != points.size()){
						Point3f point2 = points.get(j);
						if(point1 == null){
							point1 = point2;
							j++;
						}else{
							//Verify that it is not on the same line
							boolean isParallel = MathUtilities.isParallel(
									point0, point1,  // line 1
									point1, point2,  // line 2
									0.001F);
							if (isParallel == true){
								//Actually remove the mid point
								points.remove(j-1);
								//Set new point 1, and check if next is in line as well
								point1 = point2;

							}else{
								//The next point gave a new line, exit loop
								sameLine = true;			//Terminate loop, and advance i to mid point
							}

						}
					}else{
						// The walk has reached the end; test whether the last point lies on the
						// line through to point 0.
						Point3f point2 = points.get(0);	
						//verify if that is on the same line as point 0 and 1
						boolean isParallel = MathUtilities.isParallel(
								point0, point1,  // line 1
								point1, point2,  // line 2
								0.001F);
						if (isParallel == true){
							//Actually remove the mid point
							points.remove(j-1);
						}
						// Stops the whole pass, not just this i.
						done = true;			//Exit loop, wrapped around to the first point
					}
				}
			}

		}
	}
	
	//Remove any duplicate points
	public static void removeDuplicatePoints(List<Point3f> points) {

		if(points.size() > 1){

			for (int i = 0; i < points.size(); i++){
				Point3f point1 = points.get(i);

				for (int j = points.size() - 1; j > i; j--){
					Point3f point2 = points.get(j);
					boolean samePoint = MathUtilities.isSamePoint(point1, point2, 0.001F);
					if(samePoint){
						points.remove(j);
					}

				}
			}
		}

	}
	
	
	
	
	/**
	 * Returns the loop's vertices, or null unless every line is used, the chain closes on the
	 * first line's start, no lines cross and all share one height. Lines AB, BC, CA give [B, C,
	 * A].
	 */
	public static List<Point3f> doLinesFormEnclosedShape(List<Point3f[]> lines) {

		if(lines != null && !lines.isEmpty()){

			List<Point3f> vertices = new ArrayList<Point3f>();
			List<Point3f[]> lineListToUse = new ArrayList<Point3f[]>();
			// Works on a copy, so the caller's list keeps all its lines.
			lineListToUse.addAll(lines);

			Point3f[] startLine = lineListToUse.remove(0);
			Point3f startPoint = startLine[1];
			Point3f actualStart = startLine[0];

			// Walk along touching lines, starting from the end of the first line
			Point3f point = startPoint;
			while(point != null){
				startPoint = point;
				vertices.add(new Point3f(startPoint));
				point = findTouchingLine(lineListToUse, startPoint);
			}

			// These checks use the full input, not the lines left over from the walk.
			if(lineListToUse.isEmpty() && MathUtilities.isSamePoint(startPoint, actualStart, 0.001F) && !anyLinesIntersect(lines) &&
					!linesAtDifferentHeights(lines)){
				return vertices;
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * The reference height is the z of the first line's start. Every endpoint must lie within
	 * 0.001 of it.
	 */
	public static boolean linesAtDifferentHeights(List<Point3f[]> lines) {

		boolean result = false;
		if(lines != null && !lines.isEmpty()){
			Float height = null;
			for (Point3f[] line : lines) {
				Point3f point = line[0];
				if(height == null){
					height = point.z;
				}
				Point3f endPoint = line[1];
				if(!pointsSameHeight(height, point, endPoint)){
					return true;
				}
			}
		}

		return result;
	}
	
	public static boolean pointsSameHeight(float height, Point3f point, Point3f endPoint){
		return (MathUtilities.isSameFloat(height, point.z, 0.001F) && MathUtilities.isSameFloat(height, endPoint.z, 0.001F));
	}


	/**
	 * Every ordered pair is tested, including a line with itself. Pairs that share any endpoint
	 * are skipped, so neighbouring edges meeting at a vertex never count.
	 */
	public static boolean anyLinesIntersect(List<Point3f[]> lines) {

		if(lines != null && !lines.isEmpty()){

			//iterate through lines and find intersect
			for (Point3f[] line1 : lines) {
				Point3f point1 = line1[0];
				Point3f point2 = line1[1];
				for (Point3f[] line2 : lines) {
					Point3f point3 = line2[0];
					Point3f point4 = line2[1];
					//Only check if different start or end points, and that they are not pointing to the same point
					if(!(MathUtilities.isSamePoint(point1, point3, 0.001F)) && !(MathUtilities.isSamePoint(point2, point4, 0.001F))
							&& !(MathUtilities.isSamePoint(point1, point4, 0.001F)) && !(MathUtilities.isSamePoint(point3, point2, 0.001F))){

						Point3f intersectionPoint = MathUtilities.getIntersectionPoint(point1, point2, point3, point4, false);
						if(intersectionPoint != null){
							return true;
						}
					}

				}
			}

		}
		return false;
	}



	/**
	 * Takes the first line with either end at the point and returns its other end. It removes that
	 * line from lineSet. At a vertex with several lines, list order decides.
	 */
	private static Point3f findTouchingLine(List<Point3f[]> lineSet,
											Point3f prevEndPointIn) {

		Point3f nextEndpoint = null;

		int count = 0;
		int indexToRemove = 0;

		for (Point3f[] line : lineSet) {
			Point3f line1Start = line[0];
			Point3f line1End = line[1];

			if(MathUtilities.isSamePoint(prevEndPointIn, line1Start, 0.001F)){
				nextEndpoint = line1End;
				indexToRemove  = count;
				break;
			}else if(MathUtilities.isSamePoint(prevEndPointIn, line1End, 0.001F)){
				nextEndpoint = line1Start;
				indexToRemove  = count;
				break;
			}

			count++;

		}

		if(nextEndpoint != null && !lineSet.isEmpty()){
			lineSet.remove(indexToRemove);
		}


		return nextEndpoint;
	}

}
