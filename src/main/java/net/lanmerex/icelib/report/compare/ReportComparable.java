package net.lanmerex.icelib.report.compare;

/**
 * Declares no methods. requiredAttributes is one empty array shared by every implementer.
 */
public interface ReportComparable
{
	/**
	 * Attribute names which are required to be in the uuid but, are somehow not included
	 * when the uuid is compiled.
	 */
	public static final String[] requiredAttributes = {};
}
