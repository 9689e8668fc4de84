/*
 * Builds floor location labels from an object's position on a grid. At construction the grid
 * points are projected onto two planes, converted into the label manager's space, filtered and
 * sorted by distance, which gives one ordered list per plane. getIndex places an object in one of
 * those lists by projecting its reference point the same way. getLocationLabel joins the two
 * indices into a letter part and a zero-padded number part, and swaps the axes when the manager
 * reports flipped.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

import java.util.ArrayList;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;

public class GeneralLocationTagDelegate extends LocationTagDelegate {
	private ArrayList<Point3f> gridPoints = null;
	private LabelManagerInterface labelManager = null;
	/**
	 * Sorted nearest first after initialize. If initialize's checks fail, both lists stay empty,
	 * and getIndex then returns 1 (size + 1) for any object that passes its quadrant test.
	 */
	private ArrayList<Point3f> xPlaneCoords = new ArrayList<Point3f>();
	private ArrayList<Point3f> yPlaneCoords = new ArrayList<Point3f>();
	
	/**
	 * Plane selectors for getIndex. Any other value makes it return -1.
	 */
	public static final int X_PLANE = 1;
	public static final int Y_PLANE = -1;
	
	/**
	 * @param gridPoints the world coords of the grid pannel
	 * @param labelManager the entity managing location tags
	 */
	public GeneralLocationTagDelegate(ArrayList<Point3f> gridPoints,LabelManagerInterface labelManager){
		this.gridPoints = gridPoints;
		this.labelManager = labelManager;
		
		initialize();
	}
	
	
	public ArrayList<Point3f> getGridPoints() {
		return gridPoints;
	}


	/**
	 * Replaces only the stored list. The plane lists built in the constructor are not recomputed.
	 */
	public void setGridPoints(ArrayList<Point3f> gridPoints) {
		this.gridPoints = gridPoints;
	}


	public ArrayList<Point3f> getxPlaneCoords() {
		return xPlaneCoords;
	}


	public ArrayList<Point3f> getyPlaneCoords() {
		return yPlaneCoords;
	}


	/**
	 * Each pass returns a new list. Sorting comes last because removeDuplicates returns points in
	 * HashMap order, so the lists are ordered only after this step.
	 */
	private void initialize(){
		if(this.labelManager != null && this.gridPoints != null && this.gridPoints.size() > 0 && this.labelManager.getSolution() != null){
			//project the points to the two planes we know
			Point3f origin = this.labelManager.getBasePointWorldSpace();
			Point3f xPlaneLocation = this.labelManager.getPlaneXLocation();
			Point3f yPlaneLocation = this.labelManager.getPlaneYLocation();
			
			this.xPlaneCoords = LocationTagUtilities.projectPointsToPlane(this.gridPoints, origin, xPlaneLocation);
			this.yPlaneCoords = LocationTagUtilities.projectPointsToPlane(this.gridPoints, origin, yPlaneLocation);
			
			//remove any duplicate points made by this operation
			this.xPlaneCoords = LocationTagUtilities.removeDuplicates(this.xPlaneCoords);
			this.yPlaneCoords = LocationTagUtilities.removeDuplicates(this.yPlaneCoords);
			
			//convert the world points to the object's points (this is custom for the labelmanager)
			this.xPlaneCoords = LocationTagUtilities.converToSpace(xPlaneCoords, this.labelManager.getSolution(),(EntityObject)this.labelManager);
			this.yPlaneCoords = LocationTagUtilities.converToSpace(yPlaneCoords, this.labelManager.getSolution(),(EntityObject)this.labelManager);
			
			//remove all the points with a negative component
			this.xPlaneCoords = LocationTagUtilities.removeNagatives(xPlaneCoords);
			this.yPlaneCoords = LocationTagUtilities.removeNagatives(yPlaneCoords);
			
			//sort the remaining points
			this.xPlaneCoords = LocationTagUtilities.sortByDistance(this.xPlaneCoords, new Point3f());
			// The comparator treats distances within 0.01 of each other as equal, so the TreeMap
			// inside sortByDistance keeps one point per such distance.
			this.yPlaneCoords = LocationTagUtilities.sortByDistance(this.yPlaneCoords, new Point3f());
		}
	}
	
	@SuppressWarnings("unused")
	private void printPoints(ArrayList<Point3f> v){
		if(v != null){
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Point3f p = (Point3f) iterator.next();
				System.err.println(p);
			}
		}
	}
	
	/**
	 * Returns a 1-based position along the chosen plane, or -1 when the object, its reference
	 * point or its solution is null, the plane is unknown, or the projection has a component below
	 * zero beyond the 0.1 tolerance.
	 */
	public int getIndex(LocationTagable l,int plane){
		if(l != null && this.labelManager != null){
			Point3f origin = this.labelManager.getBasePointWorldSpace();
			Point3f xPlaneLocation = this.labelManager.getPlaneXLocation();
			Point3f yPlaneLocation = this.labelManager.getPlaneYLocation();
			
			Point3f labelableRef = l.getReferenceForLabeling();
			Solution labelableSpace = l.getSolution();
			
			
			if(labelableRef != null && labelableSpace != null){
				//get the projection of this objects reference point to the grid via a plane parrallel to the plane we are looking at
				//convert all the points to the same solution space
				Point3f origin2 = MathUtilities.convertSpaces(origin, this.labelManager.getSolution(), (EntityObject)this.labelManager);
				Point3f xPlaneLocation2 = MathUtilities.convertSpaces(xPlaneLocation, labelableSpace, (EntityObject)this.labelManager);
				Point3f yPlaneLocation2 = MathUtilities.convertSpaces(yPlaneLocation, labelableSpace, (EntityObject)this.labelManager);
				Point3f ref = MathUtilities.convertSpaces(labelableRef, labelableSpace, (EntityObject)this.labelManager);
				
				if(plane == X_PLANE){
					Point3f projection = MathUtilities.calculatePointNormalProjection2D(origin2, xPlaneLocation2, ref);
					//only look at the first quartant of the grid
					if(MathUtilities.isGreaterThanOrEqualTo(projection.x, 0.0f, 0.1f)
							&& MathUtilities.isGreaterThanOrEqualTo(projection.y, 0.0f, 0.1f)
							&& MathUtilities.isGreaterThanOrEqualTo(projection.z, 0.0f, 0.1f)){
						float distance = origin2.distance(projection);
						// The index is found by the first grid coordinate at least as far from the
						// origin as the projection, within a 0.01 tolerance. For example, with
						// coordinate distances 0, 2 and 4 and a projection at 3, the loop stops at
						// n = 2 and returns 3.
						for(int n=0;n<this.xPlaneCoords.size();n++){
							Point3f coord = this.xPlaneCoords.get(n);
							Point3f possibleCoord = new Point3f(coord.x,coord.y,coord.z);
							float possibleDistance = origin2.distance(possibleCoord);
							if(MathUtilities.isGreaterThanOrEqualTo(possibleDistance, distance, 0.01f)){
								return n + 1;
							}
						}
						
						// The projection lies beyond every grid coordinate. With the three
						// coordinates above and a projection at 5, this returns 4.
						return this.xPlaneCoords.size() + 1;
					}
				}else if(plane == Y_PLANE){
					Point3f projection = MathUtilities.calculatePointNormalProjection2D(origin2, yPlaneLocation2, ref);
					//only look at the first quartant of the grid
					if(MathUtilities.isGreaterThanOrEqualTo(projection.x, 0.0f, 0.1f)
							&& MathUtilities.isGreaterThanOrEqualTo(projection.y, 0.0f, 0.1f)
							&& MathUtilities.isGreaterThanOrEqualTo(projection.z, 0.0f, 0.1f)){
						float distance = origin2.distance(projection);
						for(int n=0;n<this.yPlaneCoords.size();n++){
							Point3f coord = this.yPlaneCoords.get(n);
							Point3f possibleCoord = new Point3f(coord.x,coord.y,coord.z);
							float possibleDistance = origin2.distance(possibleCoord);
							if(MathUtilities.isGreaterThanOrEqualTo(possibleDistance, distance, 0.01f)){
								return n + 1;
							}
						}
						
						return this.yPlaneCoords.size() + 1;
					}
				}
			}
			
		}
		
		return -1;
	}
	
	@Override
    public String getLocationLabel(LocationTagable t) {
		String name = "";
		
		if(this.labelManager != null){
			// Each call repeats the space conversions for its plane. If either call returns -1,
			// the number label comes back empty and an error is printed.
			int alpha = this.getIndex(t, X_PLANE);
			int num = this.getIndex(t, Y_PLANE);
			
			// The roles swap here: the Y-plane index and list drive the letters, and the X-plane
			// index and list drive the digits.
			if(this.labelManager.isFlipped()){
				name = LocationTagUtilities.getAlphabeticalTIAStandardLabel(
						num + LocationTagUtilities.getAlphabeticalTIAStartOffset(this.yPlaneCoords.size()) - 1)
						+ LocationTagUtilities.getNumericalTIAStandardLabel(alpha, this.xPlaneCoords.size());
			}else{
				// With 30 X-plane coordinates, the start offset is 1 + 26 = 27, so alpha 1 becomes
				// radix26(27). A num of 3 with 12 Y-plane coordinates pads against 13, which gives
				// "03".
				name = LocationTagUtilities.getAlphabeticalTIAStandardLabel(
						alpha + LocationTagUtilities.getAlphabeticalTIAStartOffset(this.xPlaneCoords.size()) - 1)
						+ LocationTagUtilities.getNumericalTIAStandardLabel(num, this.yPlaneCoords.size());
			}
		}
		
		
		
		// There is always a leading space, so a missing label manager yields " ".
		return " " + name;
	}
	
	
}
