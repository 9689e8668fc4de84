package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.vecmath.Point3d;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep.BLine;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep.BRepObject;

public class NotchEdge
{

	/**
	 * Kept in insertion order and sorted only in getTrimSegments.
	 */
	private ArrayList<Point3d> trimMarks = new ArrayList<Point3d>();
	private Point3d sp;
	private Point3d ep;

	public NotchEdge(Point3d spIn, Point3d epIn)
	{
		this.sp = spIn;
		this.ep = epIn;
	}//c'tor

	public ArrayList<NotchEdge> getSplits()
	{
		return null;
	}//getSplits()

	/**
	 * The mark is not checked against the edge line.
	 */
	public void markTrim(Point3d getTrimMark)
	{
		trimMarks.add(getTrimMark);
	}//markTrim()
	
	public Point3d getMidPoint()
	{
		return MathUtilities.calculateMidpointD(this.sp, this.ep);
	}//getMidPoint()

	/**
	 * @return the ep
	 */
	public Point3d getEp()
	{
		return ep;
	}

	/**
	 * @param ep the ep to set
	 */
	public void setEp(Point3d ep)
	{
		this.ep = ep;
	}

	/**
	 * @return the sp
	 */
	public Point3d getSp()
	{
		return sp;
	}

	/**
	 * @param sp the sp to set
	 */
	public void setSp(Point3d sp)
	{
		this.sp = sp;
	}

	/**
	 * Points are ordered by straight-line distance from sp. For sp (0,0), ep (10,0) and marks 7
	 * and 3, the points are sp, 3, 7, ep. A mark at the same distance as another point replaces
	 * it. A mark at distance 0 replaces sp, and one at ep's distance is replaced by ep.
	 */
	public ArrayList<BRepObject> getTrimSegments()
	{

		//build map of trim points keyed by their distance from the start point.
		TreeMap<Double, Point3d> trimMap = new TreeMap<Double, Point3d>();
		//set the start point as the first in the map
		trimMap.put(0.0, this.sp);
		//place all marks into the map.
		for (Point3d cutPoint : trimMarks)
		{
			trimMap.put(this.sp.distance(cutPoint), cutPoint);
		}
		//place the end point into the map
		trimMap.put(this.sp.distance(this.ep), this.ep);


		//return for bline creation
		return BLine.getBLines(new ArrayList<Point3d>(trimMap.values()));

	}//getTrimSegments()

}//NotchEdge
