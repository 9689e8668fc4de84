/*
 * Written as the Tag attribute of a ribbon item. IceCadRibbon uses ACITVE_DOCUMENT only for the
 * Link button.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

public enum RibbonCommandDocument {

	ICE_CAD_DOCUMENT,
	ACITVE_DOCUMENT;
	
}
