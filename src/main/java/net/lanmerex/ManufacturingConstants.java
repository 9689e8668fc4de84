/*
 * Defines eight lowercase string constants; as static final literals they are inlined into the
 * code that uses them, so changing one requires recompiling its callers.
 */
package net.lanmerex;

public class ManufacturingConstants {
	public static final String MILLWORK = "millwork";
	public static final String LANMEREX_MILLWORK = "lanmerex millwork";
	public static final String SMI = "smi";
	public static final String SAT = "sat";
	public static final String DMF = "dmf";
	public static final String LANMEREX = "lanmerex";
	public static final String SIMO = "simo";
	public static final String DML = "dml";

}
