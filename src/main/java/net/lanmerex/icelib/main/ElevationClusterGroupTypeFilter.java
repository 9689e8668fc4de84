/*
 * Type filter that recognizes ElevationClusterGroup instances with instanceof and casts matching
 * objects to that type.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class ElevationClusterGroupTypeFilter implements TypeFilter<ElevationClusterGroup> {

	public boolean matches(Object obj) {
		return obj instanceof ElevationClusterGroup;
	}

	public ElevationClusterGroup get(Object obj) {
		return (ElevationClusterGroup)obj;
	}

}
