/*
 * Declares an interface with no members, so implementers need no methods.
 */
package net.dalmedex.catalogs.cableSystem.utils;

public interface PowerSource {
	
}
