/*
 * A trigger whose shape is the segment between two fixed points. It answers the geometry tests
 * with MathUtilities helpers and leaves ID and rotation handling to Trigger. A static per-user
 * cache of TriggerResult lists sits beside the instances, and clearCubeCache empties it for all
 * users.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.MathUtilities;

public class TriggerLine extends Trigger
{
	/**
	 * The cache is static, so every TriggerLine shares it. It is keyed by user object, and each
	 * list holds results that are looked up by trigger ID.
	 */
	private static Map<TriggerUser, List<TriggerResult>> resultCache = new HashMap<TriggerUser, List<TriggerResult>>();

	private Point3f startPoint;
	private Point3f endPoint;

	public TriggerLine(String triggerID, Float rotation, Point3f startPoint, Point3f endPoint, TriggerUser entity)
	{
		super(triggerID, rotation, entity);
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	private Point3f getStartPoint()
	{
		return startPoint;
	}

	private Point3f getEndPoint()
	{
		return endPoint;
	}

	@Override
	public boolean matchesLine(Point3f linePoint1, Point3f linePoint2, boolean rotationSensitive, TriggerUser entity)
	{
		// When rotation sensitive and both ends share XY within 0.1, the trigger is a vertical or
		// zero-length segment. It is then treated as a point that must lie on the queried line
		// within 0.01. Otherwise the two segments must intersect.
		if (rotationSensitive && MathUtilities.isSamePointXY(getStartPoint(), getEndPoint(), 0.1F))
		{
			return MathUtilities.isPointOnLine(linePoint1, linePoint2, getStartPoint(), rotationSensitive, 0.01F);
		}
		else
		{
			return MathUtilities.getWallIntersectionPoint(linePoint1, linePoint2, getStartPoint(), getEndPoint()) != null;
		}
	}

	public static void clearCubeCache()
	{
		resultCache.clear();
	}

	private static TriggerResult getResult(TriggerUser user, String triggerID)
	{
		TriggerResult result = null;
		// A linear scan returns the first result whose ID equals triggerID, or null if the user
		// has no results.
		List<TriggerResult> userResults = resultCache.get(user);
		if (userResults != null)
		{
			for (TriggerResult triggerResult : userResults)
			{
				if (triggerResult.getTriggerId().equals(triggerID))
				{
					result = triggerResult;
					break;
				}
			}
		}
		return result;
	}

	private static void setResult(TriggerUser user, String triggerID, boolean result)
	{
		List<TriggerResult> userResults = resultCache.get(user);
		if (userResults == null)
		{
			userResults = new LinkedList<TriggerResult>();
			resultCache.put(user, userResults);
		}
		TriggerResult triggerResult = new TriggerResult(result, triggerID);
		// The first entry equal to the new one is dropped before appending, so repeated calls do
		// not pile up duplicates under TriggerResult's equality.
		if (userResults.contains(triggerResult)) userResults.remove(triggerResult);
		userResults.add(triggerResult);
	}

	@Override
	public boolean matchesPoint(Point3f testPoint, boolean rotationSensitive)
	{
		// The tolerance widens to 0.25 in rotation-sensitive mode and is 0.01 otherwise.
		return MathUtilities.isPointOnLine(getStartPoint(), getEndPoint(), testPoint, rotationSensitive, rotationSensitive ? 0.25F : 0.01F);
	}

	@Override
	public boolean matchesCube(BoundingCube boundingCube, boolean rotationSensitive)
	{
		return boundingCube.intersectsLine(getStartPoint(), getEndPoint());
	}

	@Override
	public boolean equalsTrigger(TriggerInterface trigger)
	{
		if (!(trigger instanceof TriggerLine)) return false;
		TriggerLine line = (TriggerLine) trigger;
		// Endpoints must match within 0.01 in order, so a line with its start and end swapped is
		// not equal.
		if (!MathUtilities.isSamePoint(this.startPoint, line.startPoint, 0.01F)) return false;
		if (!MathUtilities.isSamePoint(this.endPoint, line.endPoint, 0.01F)) return false;
		return super.equalsTrigger(trigger);
	}

	@Override
	public String toString()
	{
		return getID() + "\t@" + getStartPoint() + "," + getEndPoint() + super.toString();
	}
}
