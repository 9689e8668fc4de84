/*
 * Moves a custom per-square-foot cost from the old attribute key to the new one: the old value's
 * text is converted by SQFTCostAttribute.parseSQFTDollarsToPerInchFloat, stored as the new value's
 * text, and the old attribute is removed.
 */
package net.lanmerex.icelib.main.custom.upgraders;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.SQFTCostAttribute;

public class CustomCostAttributeUpgrader
{
	public static void upgradeCustomCost(EntityObject entityObject)
	{
		Attribute oldAttribute = entityObject.getAttributeObject("Cost_CustomCostingUsers_PerSqFoot");
		Attribute newAttribute = entityObject.getAttributeObject("Cost_Custom_SQFT_Cost");

		// Both attributes must exist; otherwise the entity is left unchanged.
		if (oldAttribute != null && newAttribute != null)
		{
			float parsedFloat = SQFTCostAttribute.parseSQFTDollarsToPerInchFloat(oldAttribute.getValueAsString());
			newAttribute.setCurrentValueAsString(String.valueOf(parsedFloat));
			entityObject.removeAttribute(oldAttribute.getKey());
		}
	}
}
