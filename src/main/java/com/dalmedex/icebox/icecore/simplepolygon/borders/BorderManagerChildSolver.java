/*
 * Brings a border manager's borders in line with its polygon on each solve. It finds the polygon
 * through the PolygonHostAspect of the manager's parent. It takes the map entry for the manager's
 * polygon ID or, when that ID is null, the first key the map iterates. It then asks the manager to
 * create or rebuild borders whose count does not match the polygon's point count. After the base
 * solve, every border child recomputes its geometric center, bounding cube, named scales and
 * transform matrix.
 */
package com.dalmedex.icebox.icecore.simplepolygon.borders;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.utilities.MathUtilities;

public class BorderManagerChildSolver extends ChildSolver{
	private BasicPolygonBorderManager manager;
	/**
	 * Set during each solve; null when no polygon was found.
	 */
	private SimplePolygon polygonToUse;
	
	public BorderManagerChildSolver(BasicPolygonBorderManager manager) {
		super(manager);
		this.manager = manager;
	}
	
	@Override
	protected void solve() {
		//Gathering pointers for various operations
		IceEntity parent = NodeAspectUtilities.getParent(manager);
		
		// Cleared first, so getPolygonToUse returns null after a solve that finds no parent, host
		// aspect, map or polygon.
		polygonToUse = null;
		LinkedList<Point3d> worldSpaceTransformedPoints = null;
		int pointsSize = 0;
		
		if(parent != null) {
			PolygonHostAspect hostAspect = parent.findAspect(PolygonHostAspect.class);
			if(hostAspect != null) {
				Map<String, SimplePolygon> polyMap = hostAspect.getPolygonMap();
				//No polygon, no problem!
				if(polyMap != null) {
					String polygonSide = manager.getPolygonID();
					
					if(polygonSide == null) {
						// With no ID, the choice follows the map's iteration order, and an empty
						// map leaves polygonToUse null.
						Iterator<String> iter = polyMap.keySet().iterator();
						if(iter.hasNext()) {
							polygonToUse = polyMap.get(iter.next());
						}
					} else {
						polygonToUse = polyMap.get(polygonSide);
					}
					
					if(polygonToUse != null) {
						worldSpaceTransformedPoints = polygonToUse.getTransformedPolyData();
						pointsSize = worldSpaceTransformedPoints.size();
						
						List<PolygonBorder> currentBorderList = getChildrenBorders();
						//Validate Borders
						solveBorders(polygonToUse, worldSpaceTransformedPoints, pointsSize, currentBorderList, polygonToUse.getThickness());
					}
				}
			}
		}
		
		//Solve super
		super.solve();
		
		// Children are listed again here because solveBorders may have destroyed and replaced
		// them.
		validateBorders(polygonToUse, worldSpaceTransformedPoints, pointsSize, getChildrenBorders());
		
		// This covers every border child, including borders created earlier in this solve.
		for(IceEntity childEnt : NodeAspectUtilities.getChildren(manager)) {
		    if(childEnt instanceof PolygonBorder) {
		        ((PolygonBorder) childEnt).calculateGeometricCenter();
		        ((PolygonBorder) childEnt).calculateBoundingCube();
		        ((PolygonBorder) childEnt).calculateNamedScales();
		        ((PolygonBorder) childEnt).calculateASETransformMatrix();
		    }
		}
	}

	protected void validateBorders(SimplePolygon polygonToUse2, LinkedList<Point3d> worldSpaceTransformedPoints2, int xyPointSizeDiff, List<PolygonBorder> childrenBorders) {
		//if polygon is removed but previous borders still exist.

	}

	protected void solveBorders(SimplePolygon polygonToUse, LinkedList<Point3d> worldSpaceTransformedPoints, int pointsSize, List<PolygonBorder> currentBorderList, float thickness) {
		// There are three cases. If borders exist but their count differs from the point count,
		// all are rebuilt. If there are no borders and at least one point, borders are created.
		// Otherwise nothing changes. Example: 4 borders and 5 points trigger a rebuild that yields
		// 5 borders, one per edge.
		if(currentBorderList.size() > 0 && currentBorderList.size() != pointsSize) {
			manager.manageIncorrectBorderCount(pointsSize, currentBorderList, worldSpaceTransformedPoints, thickness);
		} else if(currentBorderList.size() == 0 && pointsSize > 0) {
			manager.createBorders(pointsSize, worldSpaceTransformedPoints, thickness);
		}
	}
	
	/**
	 * Collects PolygonBorder children in child order and skips any other child type.
	 */
	private List<PolygonBorder> getChildrenBorders() {
		List<PolygonBorder> borderList = new ArrayList<PolygonBorder>();
		for(IceEntity child : NodeAspectUtilities.getChildren(manager)) {
			if(child instanceof PolygonBorder) {
				PolygonBorder border = (PolygonBorder) child;
				borderList.add(border);
			}
		}
		return borderList;
	}

	public BasicPolygonBorderManager getManager() {
		return manager;
	}
	
	public SimplePolygon getPolygonToUse() {
		return polygonToUse;
	}

	/**
	 * Returns the first border whose anchor matches the point within the .001 tolerance given to
	 * isSamePoint, or null if none does.
	 */
	protected PolygonBorder getBorderByLocation(Point3d point, List<PolygonBorder> currentBorderList) {
		//compares anchor and point in the XY plane only
		for(PolygonBorder border : currentBorderList) {
			Point3f anchorLoc = border.getAnchorLocation();
			Point3f compAnchor = new Point3f(anchorLoc.x, anchorLoc.y, 0);
			Point3f comparePoint = new Point3f((float)point.x, (float)point.y, 0);
			
			if(MathUtilities.isSamePoint(compAnchor, comparePoint, .001f)) {
				return border;
			}
		}
		return null;
	}
}
