/*
 * Defines an INFOWARN-level warning for typeable entities whose catalog source is anything other
 * than LOAD. checkCriteria returns null when the source is LOAD. Otherwise it returns a
 * notification that names the part by its SKU when the SKU can be used, or a generic
 * finish-or-option message when it cannot.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.CatalogSource;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason0339 extends WarningDefinition {

	private static final int WARNING_ID = 339;

	private static String PART_DESCRIPTION = "belongs to a catalog that is not installed or is expired";

	private static String FINISH_DESCRIPTION = "Finish or option belongs to a catalog that is not installed or is expired";


	@Override
	public WarningLevel getWarningLevel() {
		return INFOWARN;
	}

	@Override
	public int getWarningNumber() {
		return WARNING_ID;
	}

	@Override
	protected String getWarningName() {
		return "Unloaded or expired catalog";
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity entity) {

		TypeableEntity typeable = (TypeableEntity) entity;
		if (typeable.getCatalogSource() != CatalogSource.LOAD) {
			String warningString = FINISH_DESCRIPTION;
			String sku = typeable.getSKU();
			// A null SKU, an empty one, or "TBD" in any case keeps FINISH_DESCRIPTION; for
			// example, SKU A-100 gives "Part A-100" followed directly by PART_DESCRIPTION.
			if (sku != null && !sku.isEmpty() && !typeable.getSKU().equalsIgnoreCase("TBD"))
				warningString = "Part " + typeable.getSKU() + PART_DESCRIPTION;

			return new WarningNotification(this, warningString, warningString);
		}

		return null;
	}

}
