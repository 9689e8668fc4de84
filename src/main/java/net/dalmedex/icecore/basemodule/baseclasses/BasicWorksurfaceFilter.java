/*
 * Type filter that accepts only BasicWorksurface instances and casts them; get relies on matches
 * being checked first, since any other non-null object throws ClassCastException.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class BasicWorksurfaceFilter implements TypeFilter<BasicWorksurface> {

	@Override
	public boolean matches(Object object) {
		return object instanceof BasicWorksurface;
	}

	@Override
	public BasicWorksurface get(Object object) {
		return (BasicWorksurface) object;
	}

}
