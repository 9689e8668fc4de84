/*
 * Callback receiving a ChangeEvent whose object and value types match the listener's own.
 */
package com.dalmedex.icebox.canvas2d.utilities;

public interface ChangeListener<T, U> {
	public void stateChanged(ChangeEvent<T, U> event);
}
