/*
 * Holds a source object and its values, set once in the constructor and returned as given by the
 * two getters.
 */
package com.dalmedex.icebox.canvas2d.utilities;

public class BasicChangeEvent<T, U> implements ChangeEvent<T, U> {

	private T object = null;
	private U values = null;
	
	public BasicChangeEvent(T object, U values) {
		this.object = object;
		this.values = values;
	}
	
	@Override
	public T getObject() {
		return object;
	}

	@Override
	public U getValues() {
		return values;
	}

}
