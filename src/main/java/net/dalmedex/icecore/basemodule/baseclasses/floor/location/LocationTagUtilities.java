package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;

public class LocationTagUtilities {
	/**
	 * Given a set of points projects the points to a plane defined by:
	 * on point p1 on the plane and a normal vector to the plane.
	 * Each point x is projected to p = x + sn(p1 - x) * n where
	 * sn(p1 - x) is the signed number of the dot product of n and the
	 * vecor p1 - x 
	 * @param points the points to project to the plane
	 * @param p1 a starting point on the plane
	 * @param normal the normal of the plane
	 * @return a set of points laying on the plane
	 */
	public static ArrayList<Point3f> projectPointsToPlane(ArrayList<Point3f> points, Point3f p1, Point3f normal){
		// A null argument gives an empty list, never null; the other list helpers here behave the
		// same way, except removeDuplicates.
		ArrayList<Point3f> planeCoords = new ArrayList<Point3f>();
		
		if(points != null && p1 != null && normal != null){
			for (Iterator iterator = points.iterator(); iterator.hasNext();) {
				Point3f thisPoint = (Point3f) iterator.next();
				planeCoords.add(MathUtilities.calculatePointNormalProjection2D(p1, normal, thisPoint));
			}
		}
		
		return planeCoords;
	}
	
	/**
	 * Given a set of points and a pair of spaces converts points from one space into
	 * points in the other space
	 * @param points the points to convert
	 * @param sourceSolution the original solution space for the points
	 * @param destinationSolution the destination solution space for the points
	 * @return a set of points in the destination solution space
	 */
	public static ArrayList<Point3f> converToSpace(ArrayList<Point3f> points, EntityObject sourceSolution, EntityObject destinationSolution){
		ArrayList<Point3f> newCoords = new ArrayList<Point3f>();
		
		if(points != null && sourceSolution != null && destinationSolution != null){
			for (Iterator iterator = points.iterator(); iterator.hasNext();) {
				Point3f thisPoint = (Point3f) iterator.next();
				newCoords.add(MathUtilities.convertSpaces(thisPoint, sourceSolution, destinationSolution));
			}
		}
		
		return newCoords;
	}
	
	/**
	 * Removes all points that have a negative component.
	 * @param planeCoords this is the input points
	 * @return the remining points
	 */
	public static ArrayList<Point3f> removeNagatives(ArrayList<Point3f> planeCoords){
		ArrayList<Point3f> newCoords = new ArrayList<Point3f>();
		if(planeCoords != null){
			for (Iterator iterator = planeCoords.iterator(); iterator.hasNext();) {
				Point3f thisPoint = (Point3f) iterator.next();
				if(MathUtilities.isGreaterThanOrEqualTo(thisPoint.x, 0.0f, 0.1f)
						&& MathUtilities.isGreaterThanOrEqualTo(thisPoint.y,0.0f, 0.1f)
						&& MathUtilities.isGreaterThanOrEqualTo(thisPoint.z, 0.0f, 0.1f)
						) {
					newCoords.add(thisPoint);
				}
			}
		}
		return newCoords;
	}
	
	/**
	 * Machine rounding error tends to give duplicate points, truncate all points to one decimal point 
	 * and remove all duplicates.
	 * @param planeCoords the points set to castrate
	 * @return the reduced set of points
	 */
	public static ArrayList<Point3f> removeDuplicates(ArrayList<Point3f> planeCoords){
		ArrayList<Point3f> newCoords = new ArrayList<Point3f>();
		
		HashMap<String, Point3f> tm = new HashMap<String,Point3f>();
		
		for (Iterator iterator = planeCoords.iterator(); iterator.hasNext();) {
			Point3f thisPoint = (Point3f) iterator.next();
			
			float x = MathUtilities.floatTrunc(thisPoint.x, 1);
			float y = MathUtilities.floatTrunc(thisPoint.y, 1);
			float z = MathUtilities.floatTrunc(thisPoint.z, 1);
			tm.put(x+""+y+""+z, thisPoint);
		}
		
		newCoords.addAll(tm.values());
		
		return newCoords;
	}
	
	
	/**
	 * Sorts an array of points by the distance from the specified reference point
	 * @param points the input points
	 * @param reference the point to measure the distances from
	 * @return a sorted set of points (first is closest, last is further)
	 */
	public static ArrayList<Point3f> sortByDistance(ArrayList<Point3f> points,Point3f reference){
		// The comparator treats distances within 0.01 as equal. The TreeMap then keeps one key per
		// distance, and its value is the last such point put. A null reference gives an empty
		// list.
		PointsComparatorData pcd = new PointsComparatorData(reference);
		
		//sorted tree map holding the points
		TreeMap<Point3f,Point3f> tm = new TreeMap<Point3f,Point3f>(pcd);
		//sorted output of the points
		ArrayList<Point3f> sorted = new ArrayList<Point3f>();
		
		//plop the points into the tree
		if(points != null && reference != null){
			for (Iterator iterator = points.iterator(); iterator.hasNext();) {
				Point3f thisPoint = (Point3f) iterator.next();
				tm.put(thisPoint, thisPoint);
			}
		}
		
		//grab the sorted points out, don't keep rebuilding the sorted set.
		sorted.addAll(tm.values());
		
		return sorted;
	}
	
	/**
	 * If this row has more cells in it than the alphabet (26), then the
	 * cell naming alorithm increases exponentially (26^n). The first 26 have no x prefix,
	 * prefix x^n than has 26^n more labels.
	 * 
	 * f(x) = sum(26^x) for x=0 to x=(n-1)
	 * 
	 * @param n the max index of the the row
	 * @return the label value for the first cell in the row (to be used with numericalTIA...)
	 */
	public static int getAlphabeticalTIAStartOffset(int n){
			// Adds powers of 26 while the next total stays below n. For example n=26 gives 1, n=30
			// gives 1+26=27, and n of 1 or less gives 0.
			int sum = 0;
			int x = 0;
			while (((sum + Math.pow(26, x))) < n){
				sum += (int)Math.pow(26, x++);
			}
			
			return sum;
	}
	
	/**
	 * Converts an index to its alphabetical label using radix 26 notation
	 * @param n the index to convert
	 * @return the alphabetical label for the index
	 */
	public static String getAlphabeticalTIAStandardLabel(int n){
		return MathUtilities.radix26(n);
	}
	
	/**
	 * Pads the x value with zeros relative to the y port
	 * @param x the x tile or grid dimension of the current tile
	 * @param y the y tile or grid dimension of the max tile
	 * @return a strin gpadded left with zeros to the correct length relative to the y
	 */
	public static String getNumericalTIAStandardLabel(int x,int y){
		String result = "";
		//increment it just to make it inclusive looking
		y++;
		if((x > 0) && (y > 0) && x <= y){
			String yString = y + "";
			String xString = x + "";
			
			int lengthDiff = yString.length() - xString.length();
			
			String prepend = "";
			for(int n=0;n<lengthDiff;n++){
				prepend += "0";
			}
			
			result = prepend + x;
		}else 
			System.err.println("Invalid indexes for Numerical label");
		
		return result;
	}
}
