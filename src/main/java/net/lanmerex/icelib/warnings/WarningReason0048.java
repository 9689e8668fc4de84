/*
 * Builds warning 48, "Invalid intersection", and attaches it to an intersection through four
 * addRequiredWarning overloads that each decide differently whether the intersection is invalid.
 * Every overload starts its detailed text with the current option's description, so each needs
 * getCurrentOption() to return an option. A static helper tests a single arm against an
 * attribute's allowable segment types and invalid ceiling conditions.
 */
package net.lanmerex.icelib.warnings;

import java.util.Vector;

import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;

public class WarningReason0048 extends WarningReason {
	private static final int WARNING_ID = 48;
	private static String shortDesc = "Invalid intersection";
	/**
	 * The leading space keeps this suffix apart from the option description it is appended to.
	 */
	private static String longDesc = " is invalid for the segment types."; 
	
	private WarningReason0048(String problem, String fix) {
		super(fix, problem);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
	
	protected String getWarningName() {
		return "Invalid intersection";
	}
	
	/**
	 * Pairs arms and attributes by index and stops at the shorter of the two, so with 3 arms and 2
	 * attributes only indices 0 and 1 are checked; a null attribute skips its arm.
	 */
	public static void addRequiredWarning(AbstractIntersection inter, IntersectionArmAttribute[] segmentValueArray,
			Vector<AbstractIntersectionArm> arms) {
		startTimer(WARNING_ID);
		boolean isOneOfsegTypesIsFree = false;
		AbstractIntersectionArm tempArms = null;
		IntersectionArmAttribute tempValue = null;

		String options = "";
		for (int i = 0; i < arms.size() && i < segmentValueArray.length; i++) {
			// Once one arm fails, this flag makes the remaining iterations do nothing, so at most
			// one warning is added per call.
			if (isOneOfsegTypesIsFree == false) {
				tempArms = arms.get(i);
				tempValue = segmentValueArray[i];
				if (tempValue != null
						&& (!tempArms.isAllowableSegment(tempValue) || !tempArms
								.isAllowableCeilingCondition(tempValue))) {
					String longDesc2 = inter.getCurrentOption().getDescription() + longDesc;
					inter.addWarning(new WarningReason0048(
							shortDesc, longDesc2));
					isOneOfsegTypesIsFree = true;
				}
			}
		}
		stopTimer(WARNING_ID);
	}

	/**
	 * Five or more connecting walls raise the warning; four or fewer add nothing.
	 */
	public static void addRequiredWarning(AbstractIntersection inter, int numConnectingWalls) {
		if (numConnectingWalls >= 5) {
			String longDesc2 = inter.getCurrentOption().getDescription() + " intersection has too many connecting walls";
			inter.addWarning(new WarningReason0048(shortDesc, longDesc2));
		}
	}
	
	/**
	 * Returns true only when the attribute is non-null, lists the arm's segment type, and does not
	 * list the arm's ceiling description as invalid.
	 */
	public static boolean isAllowableSegment(IntersectionArmAttribute allowableSegments, AbstractIntersectionArm arm){
		
		if(allowableSegments != null
				&& allowableSegments.getAllowableSegments().contains(arm.getSegmentType())
				&& !allowableSegments.getInvalidCeilingConditions().contains(arm.getCeilingTypeDescription())){	
			return true;
		}
		
		return false;
	}
	
	public static void addRequiredWarning(BasicIntersection inter, IntersectionArmAttribute allowableSegments, IntersectionArmInterface aai){
		
		// The arm itself judges its validity against the given attribute.
		if(!aai.isAllowableSegment(allowableSegments)){
			String longDesc2 = inter.getCurrentOption().getDescription() + longDesc;
			inter.addWarning(new WarningReason0048(shortDesc, longDesc2));
		}
	}

	/**
	 * Adds the warning with no check, for callers that have already judged the intersection
	 * invalid.
	 */
	public static void addRequiredWarning(BasicIntersection inter) {
		String longDesc2 = inter.getCurrentOption().getDescription() + longDesc;
		inter.addWarning(new WarningReason0048(shortDesc, longDesc2));	
	}
}
