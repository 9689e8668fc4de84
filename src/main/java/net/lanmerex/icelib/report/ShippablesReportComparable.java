/*
 * Holds only an empty requiredAttributes constant, which is implicitly public static final.
 */
package net.lanmerex.icelib.report;

public interface ShippablesReportComparable
{

	public static final String[]	requiredAttributes	= new String[] {};

}
