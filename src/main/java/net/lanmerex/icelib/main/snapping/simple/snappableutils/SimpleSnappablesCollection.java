/*
 * Groups an entity's snap rules into three separate lists for point, line and plane rules, and
 * each getter returns the live list so callers can change it. hasReparentSnappables scans the
 * point, line and plane rules in that order and stops at the first rule whose doReparent flag is
 * set.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class SimpleSnappablesCollection
{
	/**
	 * Backed by Vector, so each list keeps insertion order and accepts duplicates.
	 */
	private Collection<SimplePointToPointSnapRule> pointSnaps = new Vector<SimplePointToPointSnapRule>();
	private Collection<SimplePointToLineSnapRule> lineSnaps = new Vector<SimplePointToLineSnapRule>();
	private Collection<SimplePointToPlaneSnapRule> planeSnaps = new Vector<SimplePointToPlaneSnapRule>();
	
	public void addPointToPointSnapRule(SimplePointToPointSnapRule rule)
	{
		pointSnaps.add(rule);
	}
	
	public void addPointToLineSnapRule(SimplePointToLineSnapRule rule)
	{
		lineSnaps.add(rule);
	}
	
	public void addPointToPlaneSnapRule(SimplePointToPlaneSnapRule rule)
	{
		planeSnaps.add(rule);
	}
	
	public Collection<SimplePointToPointSnapRule> getPointSnaps()
	{
		return pointSnaps;
	}
	
	public Collection<SimplePointToLineSnapRule> getLineSnaps()
	{
		return lineSnaps;
	}
	
	public Collection<SimplePointToPlaneSnapRule> getPlaneSnaps()
	{
		return planeSnaps;
	}

	/**
	 * Returns false when all three lists are empty or no rule asks to reparent.
	 */
	public boolean hasReparentSnappables()
    {
		Iterator<SimplePointToPointSnapRule> itPt2Pt = pointSnaps.iterator();
		while(itPt2Pt.hasNext())
		{
			SimplePointToPointSnapRule rule = itPt2Pt.next();
			if(rule.doReparent)
				return true;
		}
		Iterator<SimplePointToLineSnapRule> itPt2L = lineSnaps.iterator();
		while(itPt2L.hasNext())
		{
			SimplePointToLineSnapRule rule = itPt2L.next();
			if(rule.doReparent)
				return true;
		}
		Iterator<SimplePointToPlaneSnapRule> itPt2P = planeSnaps.iterator();
		while(itPt2P.hasNext())
		{
			SimplePointToPlaneSnapRule rule = itPt2P.next();
			if(rule.doReparent)
				return true;
		}
		return false;
    }
}
