/*
 * Type filter for veneer tile sets: matches tests the type and get casts the object to it.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.lanmerex.utilities.TypeFilter;

public class VeneerTileSetInterfaceFilter implements TypeFilter<VeneerTileSetInterface>
{
	public boolean matches(Object object) {
		return object instanceof VeneerTileSetInterface;
	}

	/**
	 * Throws ClassCastException for a non-null object that fails matches, so check with matches
	 * first.
	 */
	public VeneerTileSetInterface get(Object entity) {
		return (VeneerTileSetInterface) entity;
	} 	
	
}
