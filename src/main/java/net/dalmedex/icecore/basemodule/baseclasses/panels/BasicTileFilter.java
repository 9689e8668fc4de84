/*
 * Type filter that accepts only BasicTile instances, rejecting null, and casts accepted objects to
 * BasicTile.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.utilities.TypeFilter;

public class BasicTileFilter implements TypeFilter<BasicTile> {
	public boolean matches(Object source) {
		if(source instanceof BasicTile) {
			return true;
		}
		return false;
	}
	public BasicTile get(Object source) {
		return (BasicTile)source;
	}
}
