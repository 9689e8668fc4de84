/*
 * Exposes a changed object and an accompanying value, each with its own generic type.
 */
package com.dalmedex.icebox.canvas2d.utilities;

public interface ChangeEvent<T, U> {
	public T getObject();
	public U getValues();
}
