/*
 * Snaps the direction between two points to a nearby angle. calculateSnap first tries the angles
 * added through addSnapAngle, each together with its opposite at plus pi. It then tries multiples
 * of the step angle from 0 up to 2 pi. It returns the first match within MIN_ANGLE, or null when
 * none fits.
 */
package net.lanmerex.icelib.main;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

public class OrthoSnapper
{
	/**
	 * Tolerance in radians for matching a rotation to a snap angle.
	 */
	static final float MIN_ANGLE = 0.05f;

	private float snapAngle;
	private List<Float> specificAngleSnaps = new ArrayList<Float>();

	public OrthoSnapper(float snapAngle)
	{
		this.snapAngle = snapAngle;
	}

	public Point3f getSnapPoint(Point3f origin, Point3f target, float distanceToSnap)
	{
		return MathUtilities.calculateNextPoint(distanceToSnap,
			MathUtilities.calculateLength(origin, target), origin);
	}

	public Float calculateSnap(Point3f min, Point3f max)
	{
		// The rotation is normalized before comparing so it can match the 0 to 2 pi candidates.
		float rot = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(min, max));
		for (Float snap : specificAngleSnaps)
		{
			if (Rotation.isSameRotation(rot, snap, MIN_ANGLE))
				return snap;
			else
			if (Rotation.isSameRotation(rot, snap + (float) Math.PI, MIN_ANGLE))
				return snap + (float) Math.PI;
		}

		// snapAngle must be positive for this loop to end. Example: with a step of pi/2, a line at
		// 1.60 lies within 0.05 of 1.5708 and snaps to it.
		for (float snap = 0; snap < 2 * Math.PI; snap += snapAngle)
		{
			if (Rotation.isSameRotation(rot, snap, MIN_ANGLE))
				return snap;
		}
		return null;
	}

	public void addSnapAngle(float angle)
	{
		specificAngleSnaps.add(angle);
	}
}
