/*
 * Checks whether intersection arms point within the angle range their attribute allows, and if
 * not, attaches an invalid-intersection warning naming the intersection's current option and the
 * allowed range. Each arm's world rotation is converted from radians to degrees before the
 * comparison. One overload walks arms and attributes as parallel lists using the intersection's
 * own tolerance. The other checks a single arm with a fixed tolerance.
 */
package net.dalmedex.industry.walls.warnings;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;

public class WarningReason0052 extends WarningReason {

	private static final int WARNING_ID = 52;

	private static String shortDesc = "Invalid intersection";
	/**
	 * Sits between the option description and the two angle limits, so it begins with a space and
	 * ends just before the minimum angle.
	 */
	private static String longDesc = " is invalid for this condition. \nPlease ensure the wall rotations are between: ";

	private WarningReason0052(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return "Invalid intersection";
	}

	public static void addRequiredWarning(AbstractIntersection intersection,
		IntersectionArmAttribute[] intersectionAttributes,
		Vector<AbstractIntersectionArm> arms) 
	{
		startTimer(WARNING_ID);
		// Once set, later arms are skipped, so at most one warning is added per call even when
		// several arms are out of range.
		boolean invalidIntersection = false;
		float minAngle = 0.0f;
		float maxAngle = 0.0f;
		String currentOption = "";
		
		float armAngleTolerance = intersection.getArmAngleTolerance();
		
		int armCount = 0;
		// Arms and attributes are paired by index and the loop stops at the shorter of the two, so
		// extra entries in either are never checked.
		for(armCount = 0; armCount < arms.size() && armCount < intersectionAttributes.length; armCount++)
		{
			float worldRotation = (float) Math.toDegrees((arms.get(armCount).getWorldRotation())); 
			IntersectionArmAttribute attribute = intersectionAttributes[armCount];
		
			if( attribute != null &&
				invalidIntersection == false )
			{
				minAngle = attribute.getMinAngle();
				maxAngle = attribute.getMaxAngle();
				
				// The tolerance widens the range on both sides: with a maximum of 90 and a
				// tolerance of 1, a rotation of 91 gives 90, which passes, and 92 gives 91, which
				// warns.
				if( worldRotation - armAngleTolerance > maxAngle ||
					worldRotation + armAngleTolerance < minAngle )
				{
					invalidIntersection = true;
					
					String extendedDesc = intersection.getCurrentOption().getDescription() +
											longDesc + 
											minAngle + 
											" and " + 
											maxAngle + ".";
					
					WarningReason warn = new WarningReason0052(shortDesc, extendedDesc);
					intersection.addWarning(warn);
				}		
			}
		}	
		
		stopTimer(WARNING_ID);
	}
	
	public static void addRequiredWarning(GeneralIntersectionInterface intersection ,
			IntersectionArmAttribute intersectionAttribute, IntersectionArmInterface arm) 
		{

			float worldRotation = (float) Math.toDegrees(arm.getWorldRotation()); 
			float minAngle = intersectionAttribute.getMinAngle();
			float maxAngle = intersectionAttribute.getMaxAngle();
			
			// The same test with a fixed 1.001 degree tolerance instead of the intersection's own;
			// this overload makes no timer calls.
			if (worldRotation - (float)(1.001) > maxAngle || worldRotation + (float)(1.001) < minAngle)
			{
				String extendedDesc = intersection.getCurrentOption().getDescription() + longDesc + minAngle + " and "
						+ maxAngle + ".";
				
				WarningReason warn = new WarningReason0052(shortDesc, extendedDesc);
				((EntityObject) intersection).addWarning(warn);
			}
		}
}
