package com.dalmedex.icebox.icecore.reporttable.ui.views.multiselect;

import java.util.function.Function;

/**
 * One choice of a multi-select list: the object chosen, whether it is selected, and how it is
 * shown (by default its toString).
 */
public class MultiSelectValueWrapper {
	private final Object object;
	private boolean selected;
	private final Function<Object, String> describer;

	public MultiSelectValueWrapper(Object object, boolean selected) {
		this(object, selected, null);
	}

	public MultiSelectValueWrapper(Object object, boolean selected, Function<Object, String> describer) {
		this.object = object;
		this.selected = selected;
		this.describer = describer;
	}

	public Object getObject() {
		return object;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A copy with the same object and description.
	 */
	public MultiSelectValueWrapper copy() {
		return new MultiSelectValueWrapper(object, selected, describer);
	}

	@Override
	public String toString() {
		if (describer != null) {
			return describer.apply(object);
		}
		return (object == null) ? "" : object.toString();
	}
}
