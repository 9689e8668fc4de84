/*
 * Warns a storage unit when any TransformableTriggerUser among its children has a JC_Mounting_Type
 * of "None", and adds at most one warning per call. The children are gathered with
 * getChildrenByClass and checked one by one. Unlike the other checks shown, this method does not
 * call startTimer or stopTimer.
 */
package net.lanmerex.icelib.warnings;

import java.util.Collection;
import java.util.Iterator;

import net.dalmedex.icecore.basemodule.baseclasses.BasicParaStorage;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class WarningReason0342 extends WarningReason {

	private static final int WARNING_ID = 342;

	@Override
	protected String getWarningName() {
		return "Insufficient Support for Unit";
	}

	private WarningReason0342(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(BasicParaStorage storage) {

		Collection tlistener = storage.getChildrenByClass(TransformableTriggerUser.class, true, true);
		for (Iterator iterator = tlistener.iterator(); iterator.hasNext(); )
		{
			TransformableTriggerUser listener = (TransformableTriggerUser) iterator.next();
			// With null as the default, a child without the attribute gets null and is skipped;
			// the match against "None" is case-sensitive.
			String mType = listener.getAttributeValueAsString("JC_Mounting_Type", null);
			if (mType != null && mType.equals("None"))
			{
				storage.addWarning(new WarningReason0342("Insufficient Support for Unit"));
				// The loop stops at the first child with no support, so only one warning is added.
				break;
			}
		}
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
