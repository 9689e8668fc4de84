/*
 * Implemented by stamps that report the StyleType they represent.
 */
package net.dalmedex.icebox.palette.brokers.stamps;

public interface ISFStamp {
	public StyleType getStyleType();
}
