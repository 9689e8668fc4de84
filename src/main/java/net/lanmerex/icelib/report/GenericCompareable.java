package net.lanmerex.icelib.report;

/**
 * This is for comparing the values of a Generic report.
 *
 */
public interface GenericCompareable {
	
	
}
