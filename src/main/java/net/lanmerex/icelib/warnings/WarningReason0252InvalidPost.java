/*
 * Defines a warning that reports "Can't specify a valid option." when a typeable entity's own
 * attribute values differ from its current option's values for any of the first N priorities of
 * its current type. N comes from getNumOfProritiesNeedToCheckToShowWarning252. checkCriteria
 * returns a WarningNotification when the values differ and null otherwise. The warning is not
 * applied to parent transformables.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason0252InvalidPost extends WarningDefinition {
	private static int WARNING_ID = 252;

	@Override
	protected String getWarningName() {
		return "Invalid option";

	}

	private boolean needShowInvalidWarning(TypeableEntity entity) {
		int numOfProritiesNeedToCheckToShowWarning252 = entity.getNumOfProritiesNeedToCheckToShowWarning252();
		// A count of zero or less turns the check off.
		if (numOfProritiesNeedToCheckToShowWarning252 <= 0) {
			return false;
		}

		TypeObject currentType = entity.getCurrentType();
		if (currentType != null) {
			Priority[] priorityList = currentType.getPriorityList();
			// If the type lists fewer priorities than N, nothing is compared and the result is
			// false; for example, N = 3 with only two priorities gives no warning.
			if (priorityList != null && priorityList.length >= numOfProritiesNeedToCheckToShowWarning252) {
				for (int i = 0; i < numOfProritiesNeedToCheckToShowWarning252; i++) {
					Priority priority = priorityList[i];
					String attributeID = priority.getAttributeID();
					Attribute opAttr = entity.getCurrentOption().getAttributeObject(attributeID);
					Attribute selfAttr = entity.getAttributeObject(attributeID);
					// A priority whose attribute is missing on either side is skipped, and the
					// first mismatch returns true at once.
					if (opAttr != null && selfAttr != null) {
						if (!(selfAttr.equals(opAttr)))
							return true;
					}
				}
			}
		}

		return false;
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
	public boolean allowApplyWarningOnParentTransformable() {
		return false;
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity entity) {
		// The entity is cast with no type check, so a non-typeable entity would throw
		// ClassCastException here.
		TypeableEntity posttypeEntity = (TypeableEntity) entity;
		if (posttypeEntity != null && needShowInvalidWarning(posttypeEntity)) {

			String warningString = "Can't specify a valid option.";

			WarningNotification wNote = new WarningNotification(this, warningString, warningString);

			return wNote;
		}

		return null;
	}

}
