package net.dalmedex.tools.newimport.icedwgwrappers;

/**
 * Constants are declared here so they can be used from other classes
 */
public class IceAcDbConstants {
	/** A name of DWG model space block record */
	public static String MODEL_SPACE_BLOCK_NAME_1 = "*Model_Space";
	/**
	 * The two names differ only in case. A block name equal to either one is model space; the
	 * paper space prefixes work the same way.
	 */
	public static String MODEL_SPACE_BLOCK_NAME_2 = "*MODEL_SPACE";
	/** A name prefix of DWG paper space block records */
	public static String PAPER_SPACE_BLOCK_NAME_PREFIX_1 = "*Paper_Space";
	public static String PAPER_SPACE_BLOCK_NAME_PREFIX_2 = "*PAPER_SPACE";

}
