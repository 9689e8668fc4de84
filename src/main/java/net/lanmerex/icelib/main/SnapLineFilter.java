/*
 * Lets type-filtering code pick SnapLine instances out of mixed collections and cast them.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class SnapLineFilter implements TypeFilter<SnapLine> {
	public boolean matches(Object object) {
		return object instanceof SnapLine;
	}

	public SnapLine get(Object object) {
		return (SnapLine) object;
	}
}
