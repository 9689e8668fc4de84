/*
 * Warns when the number of non-null arm attributes passed in differs from the number of arms the
 * intersection actually has. The long text of the warning is the intersection's current-option
 * description followed by longDesc, and the short text is the fixed shortDesc.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;

public class WarningReason0278InvalidIntersectionArmVector extends WarningReason {

	private static final int WARNING_ID = 278;

	@Override
	protected String getWarningName() {
		return "Invalid intersection";
	}

	private static String shortDesc = "Invalid intersection, number of arms are not correct.";

	private static String longDesc = " is invalid for this condition. \nPlease ensure number of arms are correct. ";

	private WarningReason0278InvalidIntersectionArmVector(String shortDesc, String longDesc) {
		super(longDesc, shortDesc);
	}

	public static void addRequiredWarning(GeneralIntersectionInterface sif, IntersectionArmAttribute[] myArmVector) {
		startTimer(WARNING_ID);
		if (sif != null && myArmVector != null && myArmVector.length > 0) {
			int pCount = 0;
			for (IntersectionArmAttribute arm : myArmVector) {
				if (arm != null) pCount++;
			}
			// An array holding only nulls (pCount 0) is treated as having no data and is skipped.
			// Example: three non-null attributes against an arm vector of four adds the warning,
			// while four against four does not.
			if (pCount != 0 && pCount != sif.getArmVector().size()) {
				String cId = sif.getCurrentOption().getDescription();
				String warningStr = cId + longDesc;

				// The intersection is cast to EntityObject to reach addWarning, so it must also be
				// an EntityObject.
				EntityObject eO = (EntityObject) sif;
				eO.addWarning(new WarningReason0278InvalidIntersectionArmVector(shortDesc, warningStr));
			}
		}
		stopTimer(WARNING_ID);
	}

	@Override
	public WarningLevel getWarningLevel() {
		return UNDEFINED;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}
}
