/*
 * Keeps one optional Boolean for the profile; null marks it unset, so isSet, reset and the empty
 * text from getValueAsString all turn on that null.
 */
package net.ice.profiling.items;

/**
 * Records a yes/no fact; the last value added wins.
 */
public class BooleanProfileItem extends ProfileItem {

	private Boolean value = null;

	public BooleanProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (value instanceof Boolean) {
			this.value = (Boolean) value;
		} else if (value instanceof String) {
			// Boolean.valueOf gives true only for "true" in any letter case, so other text, such
			// as "yes", records false rather than failing.
			this.value = Boolean.valueOf((String) value);
		} else {
			throw wrongValue(this, value);
		}
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	public void reset() {
		value = null;
	}

	@Override
	public String getValueAsString() {
		return (value == null) ? "" : value.toString();
	}

	@Override
	public void setValueFromString(String value) {
		this.value = (value == null || value.isEmpty()) ? null : Boolean.valueOf(value);
	}
}
