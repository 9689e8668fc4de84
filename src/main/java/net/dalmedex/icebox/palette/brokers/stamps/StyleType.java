/*
 * Lists two style kinds, sheet style and frame style; they carry no data.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

public enum StyleType {
	SHEETSTYLE, FRAMESTYLE;
}
