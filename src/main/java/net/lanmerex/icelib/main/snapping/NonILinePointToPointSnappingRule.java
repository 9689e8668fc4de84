/*
 * Snaps an entity to a snap point on another entity. With rotate false, processRule passes all the
 * work to the superclass. With rotate true, it builds the transform itself: getSnapRotation gives
 * the rotation, and the shift carries the snapper entity's midpoint onto the snappee entity's
 * midpoint. Both paths read the best entities picked in an earlier scoring pass.
 */
package net.lanmerex.icelib.main.snapping;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;

public class NonILinePointToPointSnappingRule extends
		BasicILinePointToPointSnappingRule
{
	public boolean	rotate	= false;

	public NonILinePointToPointSnappingRule(String mySnapKey,
			String otherSnapKey, boolean rotate)
	{
		super(mySnapKey, otherSnapKey, rotate);

		// This constructor fixes priority at 10, while the others take priority as an argument.
		this.setPriority(10);
		this.rotate = rotate;
	}

	public NonILinePointToPointSnappingRule(String mySnapKey,
			String otherSnapKey, boolean rotate, String description,
			int priority)
	{
		super(mySnapKey, otherSnapKey, rotate, description, priority);
		this.rotate = rotate;
	}

	public NonILinePointToPointSnappingRule(SnapKey mySnapKey,
			SnapKey otherSnapKey, boolean rotate, String description,
			int priority)
	{
		super(mySnapKey, otherSnapKey, rotate, description, priority);
		this.rotate = rotate;
	}

	@Override
	public SnapTransformData processRule(SnapTransformData d)
	{
		if (d == null)
			d = new SnapTransformData();

		// With rotate on, both the rotation and the shift are computed here.
		if (rotate)
		{
			d.setSnapRotation(getSnapRotation());
			d.setBestSnappeeEnt(bestSnappeeSnapEntity);
			d.setBestSnapperEnt(bestSnapperSnapEntity);

			// since the non-line snap point is represents a marker for the
			// actual
			// non-iline then this rule is different from the rule of the
			// superclass,
			// the snapping will be relative to the mid points of the 2 snapping
			// entities.

			float xSnapAmount = (bestSnappeeSnapEntity.getWorldMidPoint3f().x - bestSnapperSnapEntity
					.getWorldMidPoint3f().x);
			float ySnapAmount = (bestSnappeeSnapEntity.getWorldMidPoint3f().y - bestSnapperSnapEntity
					.getWorldMidPoint3f().y);

			d.setSnapPoint(bestSnapperSnapEntity.getWorldMidPoint3f());
			d.setSnapShiftX(xSnapAmount);
			d.setSnapShiftY(ySnapAmount);
		}
		else
		{
			d = super.processRule(d);
		}

		return d;
	}

	private float getSnapRotation()
	{

		float snapperRotation = ((TransformableEntity) bestSnapperSnapEntity
				.getOwner()).getRotationWorldSpace();
		float snappeeRotation = ((TransformableEntity) bestSnappeeSnapEntity
				.getOwner()).getRotationWorldSpace();
		// The local rotation of a NonILineSnapPoint is stored in degrees and is turned into
		// radians before being added to the owner's world rotation.
		if (bestSnappeeSnapEntity instanceof NonILineSnapPoint)
		{
			snappeeRotation += MathUtilities
					.convertDegreesIntoRadians(((NonILineSnapPoint) bestSnappeeSnapEntity)
							.getLocalRotation());

			// When the snapper's owner is a BasicILine, the line is turned by PI if the snappee
			// midpoint is nearer its end than its start. The line then meets the snappee from its
			// other side.
			if (bestSnapperSnapEntity.getOwner() instanceof BasicILine)
			{
				Point3f startPoint3f = null;
				Point3f endPoint3f = null;
				BasicILine snapperLine = (BasicILine) bestSnapperSnapEntity.getOwner();
				
				startPoint3f = snapperLine.getStartPoint3f();
				endPoint3f = snapperLine.getEndPoint3f();
				
				Point3f snappeeCentroid = bestSnappeeSnapEntity.getWorldMidPoint3f();
				
				float distToStart = snappeeCentroid.distance(startPoint3f);
				float distToEnd = snappeeCentroid.distance(endPoint3f);
				
				if (distToEnd < distToStart)
				{
					snapperRotation += (float) Math.PI;
				}
				
				
			}

		}
		// The result is the angle needed to turn the snapper so its rotation matches the
		// snappee's.
		return  (snappeeRotation - snapperRotation);
	}
}
