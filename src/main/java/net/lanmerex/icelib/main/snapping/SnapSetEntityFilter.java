/*
 * Tests whether an object is a SnapSetEntity and casts it to that type for TypeFilter callers.
 */
package net.lanmerex.icelib.main.snapping;

import net.lanmerex.utilities.TypeFilter;

public class SnapSetEntityFilter implements TypeFilter<SnapSetEntity> {
	public boolean matches(Object object) {
		return object instanceof SnapSetEntity;
	}
	
	public SnapSetEntity get(Object obj) {
		// No check here: an object that fails matches throws ClassCastException, while null passes
		// through as null.
		return (SnapSetEntity)obj;
	}
}
