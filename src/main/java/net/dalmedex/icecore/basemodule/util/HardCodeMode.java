/*
 * Lists three hard-code modes as plain constants with no data.
 */
package net.dalmedex.icecore.basemodule.util;

public enum HardCodeMode 
{
	userHardCode,
	systemHardCode,
	systemTemporayHardCode
	;
}
