package net.lanmerex.icelib.ui.attribute.explorer.utility;

import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES;

/**
 * This interface only hosts the INHERITANCE enum.
 */
public interface InheritanceTypes {

	/**
	 * The ways a value can be inherited across entities. A type can be gathered
	 * via getInheritance from a combo box (using a string).
	 */
	public enum INHERITANCE {
		SELECTED_ENTITIES_ONLY() {

			public String getName() {return "Selected Items";}

			public boolean isAvailable(final AE_MODES mode) {return true;}

			public String toString() {return getName();}

		},SAME_ENTITIES(){

			public String getName() {return "Same Attributes";}

			// In DISCOUNT_EDITOR the choices are Selected, All and Catalog Items. In every other
			// mode they are Selected, Same and All Items.
			public boolean isAvailable(final AE_MODES mode) {
				if (mode == AE_MODES.DISCOUNT_EDITOR) {
					return false;
				} else {
					return true;
				}
			}

			public String toString() {return getName();}

		},ALL_ENTITIES() {

			public String getName() {return "All Items";}

			public boolean isAvailable(final AE_MODES mode) {return true;}

			public String toString() {return getName();}

		},CATALOG_ENTITIES() {

			public String getName() {return "Catalog Items";}

			public boolean isAvailable(final AE_MODES mode) {
				if (mode == AE_MODES.DISCOUNT_EDITOR) {
					return true;
				} else {
					return false;
				}
			}

			public String toString() {return getName();}

		};

		//The description that will be presented as an option to the end user
		public abstract String		getName();

		//If this option is available in the given editor mode
		public abstract boolean	isAvailable(AE_MODES mode);

		/**
		 * Convenience method that, given the description of the desired INHERITANCE, will return the type or
		 * null if no such match could be found
		 * @param description
		 * @return
		 */
		public static INHERITANCE getInheritance(String description) {

			INHERITANCE rVal = null;

			// The match is exact on the display name. An unknown or null description returns null
			// instead of throwing, unlike AE_MODES.getAEMode.
			for (INHERITANCE i: INHERITANCE.values()) {
				if (i.getName().equals(description)) {
					rVal = i;
					break;
				}
			}

			return rVal;
		}

		/**
		 * Every name is listed in declaration order, ignoring isAvailable. Callers must filter by
		 * mode themselves.
		 */
		public static String[] getPossibleValues() {
			INHERITANCE[] values = INHERITANCE.values();
			String[] rValues = new String[values.length];

			for (int i = 0; i < rValues.length; ++i) {
				rValues[i] = values[i].getName();
			}

			return rValues;
		}

	}
}
