/*
 * When a material entity fails validatePossibleOption and its validator entity is also a material,
 * the material gets a warning. The text names both materials by their Invalid_Warning_Description
 * attribute when both have one, and otherwise falls back to a generic message.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;

public class WarningReason0298 extends WarningReason {

	private static final int WARNING_ID = 298;

	@Override
	protected String getWarningName() {
		return "Invalid Material";
	}

	private WarningReason0298(String warningDescription) {
		super(warningDescription, warningDescription);
	}

	public static void addRequiredWarning(MaterialEntity material) {
		startTimer(WARNING_ID);

		if (!material.validatePossibleOption()) {
			EntityObject valEnt = material.getValidatorEntity();
			// A failing material with no validator, or with a validator that is not a
			// MaterialEntity, gets no warning at all.
			if (valEnt != null && valEnt instanceof MaterialEntity) {
				String valString = getPrimaryIndicator((MaterialEntity) valEnt);
				String invalidString = getPrimaryIndicator(material);
				String warningString = null;

				if (valString != null && invalidString != null) {
					// Example: an invalid description "Oak" with a validator description "Steel"
					// gives: Material "Oak" is not valid when "Steel" is chosen.
					warningString = "Material \"" + invalidString + "\" is not valid when \"" + valString + "\" is chosen";
				}
				else
				{
					warningString = "Chosen Material Is Invalid";
				}
				material.addWarning(new WarningReason0298(warningString));
			}
		}

		stopTimer(WARNING_ID);
	}

	private static String getPrimaryIndicator(MaterialEntity material) {
		return material.getAttributeValueAsString("Invalid_Warning_Description");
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
