/*
 * Type filter that recognizes AbstractFrame instances and casts objects to that interface.
 */
package net.dalmedex.industry.walls;

import net.lanmerex.utilities.TypeFilter;

public class AbstractFrameFilter implements TypeFilter<AbstractFrame> {

	public boolean matches(Object object) {
		return object instanceof AbstractFrame;
	}

	/**
	 * Call only after matches returns true. Any other non-null object makes this cast throw
	 * ClassCastException, while null passes through unchanged.
	 */
	public AbstractFrame get(Object object) {
		return (AbstractFrame) object;
	}

}
