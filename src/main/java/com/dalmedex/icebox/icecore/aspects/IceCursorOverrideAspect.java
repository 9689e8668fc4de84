package com.dalmedex.icebox.icecore.aspects;

import java.awt.Cursor;

/**
 * Aspect defining that the entity with this interface can
 * override the cursor when selected.
 */
public interface IceCursorOverrideAspect extends IceAspect {
	/**
	 * Returns the cursor set to override the default cursor when it hovers over.
	 * @return	the object supplying the overriding cursor.
	 */
	public Cursor getCursor();
}
