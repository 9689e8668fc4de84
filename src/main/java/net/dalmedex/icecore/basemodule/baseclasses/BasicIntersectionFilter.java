/*
 * A type filter that accepts BasicIntersection instances and casts matching objects to that type.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class BasicIntersectionFilter implements TypeFilter<BasicIntersection> {
	
	public BasicIntersection get(Object o) {
		return (BasicIntersection) o;
	}

	public boolean matches(Object o) {
		return (o instanceof BasicIntersection);
	}

}
