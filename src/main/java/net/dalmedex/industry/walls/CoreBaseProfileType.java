/*
 * An enum declaring no constants, so it has no values.
 */
package net.dalmedex.industry.walls;

public enum CoreBaseProfileType
{
	;
}
