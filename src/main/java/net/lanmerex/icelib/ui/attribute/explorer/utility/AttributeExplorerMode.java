package net.lanmerex.icelib.ui.attribute.explorer.utility;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class only hosts the AE_MODES enum.
 */
public abstract class AttributeExplorerMode {
	public static enum AE_MODES {

		PROPERTY_EDITOR() {
			public String getTitle() {return "Properties";}

			public String toString() {return getTitle();}

			// Each call reads the image from disk, relative to the working directory. A missing or
			// unreadable file surfaces as an IOException.
			public Icon getIcon() throws IOException {return new ImageIcon(ImageIO.read(new File("resources/ice2dicons/properties.png")));}
		},
		FINISH_EDITOR() {
			public String getTitle() {return "Finishes";}

			public String toString() {return getTitle();}

			public Icon getIcon() throws IOException {return new ImageIcon(ImageIO.read(new File("resources/ice2dicons/finish_icon.png")));}

		},
		DISCOUNT_EDITOR() {
			public String getTitle() {return "Discounts";}

			public String toString() {return getTitle();}

			// This mode has no icon, so callers of getIcon() must handle null.
			public Icon getIcon() throws IOException {return null;}

		},
		FREIGHT() {
			public String getTitle() {return "Freight";}

			public Icon getIcon() throws IOException {return new ImageIcon(ImageIO.read(new File("resources/ice2dicons/freight.png")));}

			public String toString() {return getTitle();}

		},
		INSTALL() {
			public String getTitle() {return "Install";}

			public Icon getIcon() throws IOException  {return new ImageIcon(ImageIO.read(new File("resources/ice2dicons/install.png")));}

			public String toString() {return getTitle();}

		};

		public abstract String getTitle();

		public abstract Icon getIcon()  throws IOException;

		/**
		 * Convenience method that will map an integer to its corresponding AE_MODE value.
		 * <p>
		 * The integer values are one more than the ordinals of their related ENUMS.
		 * For example, PROPERTY_EDITOR has a value of 1, FINISH_EDITOR has
		 * a value of 2, etc.
		 * @param value
		 * @return
		 * @throws IllegalArgumentException IllegalArgumentException will be thrown if the integer is out of range of any of the possibilities.
		 */
		public static AE_MODES getAEMode(int value) throws IllegalArgumentException{
			// The numbering is hard-coded, not derived from ordinal(). Reordering or adding
			// constants means updating this chain, e.g. 5 must stay INSTALL.
			if (value == 1) {
				return AE_MODES.PROPERTY_EDITOR;
			} else if (value == 2) {
				return AE_MODES.FINISH_EDITOR;
			} else if (value == 3) {
				return AE_MODES.DISCOUNT_EDITOR;
			}else if (value == 4) {
				return AE_MODES.FREIGHT;
			}else if (value == 5) {
				return AE_MODES.INSTALL;
			}
			throw new IllegalArgumentException("Value: " + value + " is not a legal AE_MODE value.");

		}

		/**
		 * Convenience method that will map a String to its corresponding AE_MODE value.
		 * Throws an IllegalArgumentException if there is no matching title.  All possibilities
		 * of the title are those names returned by the getTitle() method of the values of this enum.
		 * @param title
		 * @return
		 * @throws IllegalArgumentException if the title does not match any of the 'legal' possible values of getTitle()
		 */
		public static AE_MODES getAEMode(String title) throws IllegalArgumentException {
			// The title match is exact and case-sensitive: "Properties" gives PROPERTY_EDITOR and
			// "properties" throws. A null title also throws. Titles must stay unique, or the first
			// declared constant wins.
			for (AE_MODES mode: AE_MODES.values()) {
				if (mode.getTitle().equals(title)) {
					return mode;
				}
			}
			throw new IllegalArgumentException("Title: " + title + " is not a legal AE_MODE title.");
		}

	}

}
