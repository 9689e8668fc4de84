/*
 * Holds ILineIntersection objects in a Vector, in the order added, and looks one up by position:
 * getIntersection scans them and returns the first whose point matches the given point in X and Y
 * within 0.03.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class ILineIntersectionCollection
{
	private Collection<ILineIntersection> iLineIntersections;
	public ILineIntersectionCollection()
	{
		iLineIntersections = new Vector<ILineIntersection>();
	}
	/**
	 * Z is ignored; returns null when nothing is near, and the earliest-added entry when several
	 * are.
	 */
	public ILineIntersection getIntersection(Point3f startPoint3f)
	{
		for (Iterator<ILineIntersection> iter = iLineIntersections.iterator(); iter.hasNext();)
		{
			ILineIntersection intersection = iter.next();
			if (MathUtilities.isSamePointXY(startPoint3f, intersection.getIntersectionPoint(), 0.03F))
				return intersection;
		}
		return null;
	}
	/**
	 * No duplicate or nearness check, so two entries may share one point.
	 */
	public void add(ILineIntersection intersection)
	{
		iLineIntersections.add(intersection);
	}
	/**
	 * Returns the live Vector, so changes through it alter this collection.
	 */
	public Collection<ILineIntersection> getILineIntersections()
	{
		return iLineIntersections;
	}
	@Override
	public String toString() 
	{
		String toReturn = "***************************** ILineIntersection Collection " + this.hashCode() + " **********************";
		for (Iterator<ILineIntersection> iter = iLineIntersections.iterator(); iter.hasNext();)
		{
			ILineIntersection intersection = iter.next();
			toReturn += "\n" + intersection.toString();
		}
		toReturn += "\n*************************************************************************************";
		return toReturn;
	}
	public void remove(ILineIntersection iLineIntersection)
	{
		iLineIntersections.remove(iLineIntersection);
	}
}
